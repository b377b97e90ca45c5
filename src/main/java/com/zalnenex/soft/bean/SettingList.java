/*
 * Carries settings: order-receiving and service type codes, car type, plate number, an
 * apply_modify string and a list of ServiceEntity rows. Each row is a per-date schedule entry with
 * morning and afternoon time values and two status ints. The outer class and ServiceEntity can
 * both be sent through a Parcel, where each Parcel constructor must read values in the order
 * writeToParcel wrote them. Both can also be saved with Java serialization. The outer parcel hands
 * the list to ServiceEntity.CREATOR, so the nested layout is part of the outer one.
 */
package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class SettingList implements Serializable, Parcelable {

    public int order_receiving_type;
    public int service_type;
    public String car_type;
    public String plate_number;
    public String apply_modify;
    public List<ServiceEntity> service;

    public int getOrder_receiving_type() {
        return order_receiving_type;
    }

    public void setOrder_receiving_type(int order_receiving_type) {
        this.order_receiving_type = order_receiving_type;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getApply_modify() {
        return apply_modify;
    }

    public void setApply_modify(String apply_modify) {
        this.apply_modify = apply_modify;
    }

    public List<ServiceEntity> getService() {
        return service;
    }

    public void setService(List<ServiceEntity> service) {
        this.service = service;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is two ints, three strings, then the typed list. The Parcel constructor reads
        // them back in this order, so inserting a field in only one of the two places would shift
        // every later read.
        dest.writeInt(this.order_receiving_type);
        dest.writeInt(this.service_type);
        dest.writeString(this.car_type);
        dest.writeString(this.plate_number);
        dest.writeString(this.apply_modify);
        // writeTypedList calls each ServiceEntity's writeToParcel in turn. A null list is written
        // as a marker and comes back null, not empty.
        dest.writeTypedList(this.service);
    }

    public SettingList() {
    }

    protected SettingList(Parcel in) {
        this.order_receiving_type = in.readInt();
        this.service_type = in.readInt();
        this.car_type = in.readString();
        this.plate_number = in.readString();
        this.apply_modify = in.readString();
        // createTypedArrayList builds a new ArrayList, so after unparcelling, the service list is
        // a separate copy and not the sender's list object.
        this.service = in.createTypedArrayList(ServiceEntity.CREATOR);
    }

    /**
     * The unqualified Creator resolves to Parcelable.Creator because the class implements
     * Parcelable.
     */
    public static final Creator<SettingList> CREATOR = new Creator<SettingList>() {
        @Override
        public SettingList createFromParcel(Parcel source) {
            return new SettingList(source);
        }

        @Override
        public SettingList[] newArray(int size) {
            return new SettingList[size];
        }
    };

    /**
     * Static nested, so entries can be built and unparcelled without an enclosing SettingList,
     * which the creator below relies on.
     */
    public static class ServiceEntity implements Serializable, Parcelable {

        public int stime;
        public int etime;
        public int date;
        public int section;
        public int am_stime;
        public int am_etime;
        public int pm_stime;
        public int pm_etime;
        public int can_change;
        public int has_set;
        public String date_format;
        public String week;

        public int getStime() {
            return stime;
        }

        public void setStime(int stime) {
            this.stime = stime;
        }

        public int getEtime() {
            return etime;
        }

        public void setEtime(int etime) {
            this.etime = etime;
        }

        public int getDate() {
            return date;
        }

        public void setDate(int date) {
            this.date = date;
        }

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public int getAm_stime() {
            return am_stime;
        }

        public void setAm_stime(int am_stime) {
            this.am_stime = am_stime;
        }

        public int getAm_etime() {
            return am_etime;
        }

        public void setAm_etime(int am_etime) {
            this.am_etime = am_etime;
        }

        public int getPm_stime() {
            return pm_stime;
        }

        public void setPm_stime(int pm_stime) {
            this.pm_stime = pm_stime;
        }

        public int getPm_etime() {
            return pm_etime;
        }

        public void setPm_etime(int pm_etime) {
            this.pm_etime = pm_etime;
        }

        public int getCan_change() {
            return can_change;
        }

        public void setCan_change(int can_change) {
            this.can_change = can_change;
        }

        public int getHas_set() {
            return has_set;
        }

        public void setHas_set(int has_set) {
            this.has_set = has_set;
        }

        public String getDate_format() {
            return date_format;
        }

        public void setDate_format(String date_format) {
            this.date_format = date_format;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is eight ints, from date through has_set, then the date_format and week
            // strings. The constructor below reads the same sequence.
            dest.writeInt(this.date);
            dest.writeInt(this.section);
            dest.writeInt(this.am_stime);
            dest.writeInt(this.am_etime);
            dest.writeInt(this.pm_stime);
            dest.writeInt(this.pm_etime);
            dest.writeInt(this.can_change);
            dest.writeInt(this.has_set);
            dest.writeString(this.date_format);
            dest.writeString(this.week);
        }

        public ServiceEntity() {
        }

        protected ServiceEntity(Parcel in) {
            this.date = in.readInt();
            this.section = in.readInt();
            this.am_stime = in.readInt();
            this.am_etime = in.readInt();
            this.pm_stime = in.readInt();
            this.pm_etime = in.readInt();
            this.can_change = in.readInt();
            this.has_set = in.readInt();
            this.date_format = in.readString();
            this.week = in.readString();
        }

        /**
         * Used by SettingList's Parcel constructor through createTypedArrayList, and also when a
         * single entry is parcelled.
         */
        public static final Creator<ServiceEntity> CREATOR = new Creator<ServiceEntity>() {
            @Override
            public ServiceEntity createFromParcel(Parcel source) {
                return new ServiceEntity(source);
            }

            @Override
            public ServiceEntity[] newArray(int size) {
                return new ServiceEntity[size];
            }
        };
    }
}
