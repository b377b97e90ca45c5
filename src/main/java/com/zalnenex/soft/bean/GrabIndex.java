/*
 * Holds a work-status snapshot: a status and order-receiving settings, morning and afternoon start
 * and end values, a general start and end, two prices, an order count and a list of OrderEntity
 * items. Instances travel as Parcelables or through Java serialization. clone builds a deep copy
 * by serializing into a byte array and reading it back. The parcel constructor must read values in
 * exactly the sequence writeToParcel writes them.
 */
package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.core.library.ExceptionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class GrabIndex implements Serializable, Parcelable {

    public int work_status;
    public int order_receiving_type;
    public int service_type;
    public String car_info;
    public int am_stime;
    public int am_etime;
    public int pm_stime;
    public int pm_etime;
    public int stime;
    public int etime;
    public int basic_price;
    public int with_car_price;
    public int order_num;
    /**
     * Can be null. writeTypedList and createTypedArrayList carry a null list across a parcel as
     * null rather than as an empty list.
     */
    public List<OrderEntity> order;

    public int getWork_status() {
        return work_status;
    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    public int getOrder_receiving_type() {
        return order_receiving_type;
    }

    public void setOrder_receiving_type(int order_receiving_type) {
        this.order_receiving_type = order_receiving_type;
    }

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

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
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

    public int getBasic_price() {
        return basic_price;
    }

    public void setBasic_price(int basic_price) {
        this.basic_price = basic_price;
    }

    public int getWith_car_price() {
        return with_car_price;
    }

    public void setWith_car_price(int with_car_price) {
        this.with_car_price = with_car_price;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public List<OrderEntity> getOrder() {
        return order;
    }

    public void setOrder(List<OrderEntity> order) {
        this.order = order;
    }

    /**
     * Makes a deep copy through serialization. This object and everything it reaches, including
     * the order list, is written to an in-memory stream and read back as new objects, so the copy
     * does not share the list with this instance. Any exception, for example a
     * NotSerializableException from a list element, is passed to ExceptionManager and null is
     * returned instead of throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        GrabIndex obj = null;
        try {
            //序列化，写到流里
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(this);
            //序列化，从流里读出
            ByteArrayInputStream byteIn = new ByteArrayInputStream(
                    byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            obj = (GrabIndex) in.readObject();
            // Only the byte-array streams are closed. Everything here lives in memory, so no file
            // or socket handle stays open.
            IOUtils.closeQuietly(byteOut);
            IOUtils.closeQuietly(byteIn);
        } catch (Exception e) {
            ExceptionManager.PrintException(e);
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is three ints, the car_info string, nine ints, then the typed list. The
        // Parcel constructor below mirrors this one for one, and adding a field in only one place
        // shifts every later read.
        dest.writeInt(this.work_status);
        dest.writeInt(this.order_receiving_type);
        dest.writeInt(this.service_type);
        dest.writeString(this.car_info);
        dest.writeInt(this.am_stime);
        dest.writeInt(this.am_etime);
        dest.writeInt(this.pm_stime);
        dest.writeInt(this.pm_etime);
        dest.writeInt(this.stime);
        dest.writeInt(this.etime);
        dest.writeInt(this.basic_price);
        dest.writeInt(this.with_car_price);
        dest.writeInt(this.order_num);
        dest.writeTypedList(this.order);
    }

    public GrabIndex() {
    }

    protected GrabIndex(Parcel in) {
        this.work_status = in.readInt();
        this.order_receiving_type = in.readInt();
        this.service_type = in.readInt();
        this.car_info = in.readString();
        this.am_stime = in.readInt();
        this.am_etime = in.readInt();
        this.pm_stime = in.readInt();
        this.pm_etime = in.readInt();
        this.stime = in.readInt();
        this.etime = in.readInt();
        this.basic_price = in.readInt();
        this.with_car_price = in.readInt();
        this.order_num = in.readInt();
        // Rebuilds the list through OrderEntity's creator, so the list lines up only if
        // OrderEntity reads its own parcel data in the order it writes it.
        this.order = in.createTypedArrayList(OrderEntity.CREATOR);
    }

    /**
     * Parcel and Intent extras look up this static field by name to recreate GrabIndex objects and
     * arrays of them.
     */
    public static final Parcelable.Creator<GrabIndex> CREATOR = new Parcelable.Creator<GrabIndex>() {
        @Override
        public GrabIndex createFromParcel(Parcel source) {
            return new GrabIndex(source);
        }

        @Override
        public GrabIndex[] newArray(int size) {
            return new GrabIndex[size];
        }
    };
}
