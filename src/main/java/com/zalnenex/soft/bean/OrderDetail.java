package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order detail reply. coach_detail is the coach shown on the order (User with age,
 * teach_age, driving_age and userid filled), user is the customer (mobile is dialed), and order
 * holds the amounts and order number. service_term is in hours and service_start is epoch
 * milliseconds. Parcel writes and reads must stay in the same order.
 */
public class OrderDetail implements Parcelable {

    public int order_id;
    public int status;
    public User coach_detail;
    public User user;
    public OrderInfoEntity order;
    public String service_hotline;
    public int service_term;
    public long service_start;

    public User getCoach_detail() {
        return coach_detail;
    }

    public User getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order_id);
        dest.writeInt(this.status);
        dest.writeParcelable(this.coach_detail, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.order, flags);
        dest.writeString(this.service_hotline);
        dest.writeInt(this.service_term);
        dest.writeLong(this.service_start);
    }

    public OrderDetail() {
    }

    protected OrderDetail(Parcel in) {
        this.order_id = in.readInt();
        this.status = in.readInt();
        this.coach_detail = in.readParcelable(User.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.order = in.readParcelable(OrderInfoEntity.class.getClassLoader());
        this.service_hotline = in.readString();
        this.service_term = in.readInt();
        this.service_start = in.readLong();
    }

    public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel source) {
            return new OrderDetail(source);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    /**
     * The "order" object of the detail: the coach's share, the total and the order number.
     */
    public static class OrderInfoEntity implements Parcelable {

        public String coach_amount;
        public String total_amount;
        public String order_no;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.coach_amount);
            dest.writeString(this.total_amount);
            dest.writeString(this.order_no);
        }

        public OrderInfoEntity() {
        }

        protected OrderInfoEntity(Parcel in) {
            this.coach_amount = in.readString();
            this.total_amount = in.readString();
            this.order_no = in.readString();
        }

        public static final Parcelable.Creator<OrderInfoEntity> CREATOR = new Parcelable.Creator<OrderInfoEntity>() {
            @Override
            public OrderInfoEntity createFromParcel(Parcel source) {
                return new OrderInfoEntity(source);
            }

            @Override
            public OrderInfoEntity[] newArray(int size) {
                return new OrderInfoEntity[size];
            }
        };
    }
}
