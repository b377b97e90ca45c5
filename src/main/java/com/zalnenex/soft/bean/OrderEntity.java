/*
 * A data holder for one order that travels between screens as a Parcel, through CREATOR and the
 * Parcel constructor, and is copied by Java serialization. Both paths carry the same sixteen
 * public fields. Parcel reads come back in write order.
 */
package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One order in the home list (GrabIndex.order) and the order centre lists. Serializable because
 * GrabIndex.clone() serializes its order list. date is yyyyMMdd as a number, stime and etime are
 * hours of the day. Parcel writes and reads must stay in the same order.
 */
public class OrderEntity implements Serializable, Parcelable {

    public int order_id;
    public String user_logo;
    public String user_name;
    public String mobile;
    public int stime;
    public int etime;
    public int date;
    public String scene;
    public int service_type;
    public String car_info;
    public String price;
    public String address;
    public int distance;
    /**
     * lng and lat are kept as strings, so they must be parsed before they are used as coordinates.
     */
    public String lng;
    public String lat;
    public int status;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written exactly once, ints with writeInt and strings with writeString,
        // which accepts null. A new field must be added here and in the Parcel constructor at the
        // same position.
        dest.writeInt(this.order_id);
        dest.writeString(this.user_logo);
        dest.writeString(this.user_name);
        dest.writeString(this.mobile);
        dest.writeInt(this.stime);
        dest.writeInt(this.etime);
        dest.writeInt(this.date);
        dest.writeString(this.scene);
        dest.writeInt(this.service_type);
        dest.writeString(this.car_info);
        dest.writeString(this.price);
        dest.writeString(this.address);
        dest.writeInt(this.distance);
        dest.writeString(this.lng);
        dest.writeString(this.lat);
        dest.writeInt(this.status);
    }

    /**
     * Leaves every int at 0 and every string at null until the fields are filled.
     */
    public OrderEntity() {
    }

    protected OrderEntity(Parcel in) {
        // A mismatch with writeToParcel shifts every later field. For example, swapping the stime
        // and etime reads would silently swap the two hours.
        this.order_id = in.readInt();
        this.user_logo = in.readString();
        this.user_name = in.readString();
        this.mobile = in.readString();
        this.stime = in.readInt();
        this.etime = in.readInt();
        this.date = in.readInt();
        this.scene = in.readString();
        this.service_type = in.readInt();
        this.car_info = in.readString();
        this.price = in.readString();
        this.address = in.readString();
        this.distance = in.readInt();
        this.lng = in.readString();
        this.lat = in.readString();
        this.status = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild an OrderEntity from a Parcel, so it
     * must stay public, static and final.
     */
    public static final Parcelable.Creator<OrderEntity> CREATOR = new Parcelable.Creator<OrderEntity>() {
        @Override
        public OrderEntity createFromParcel(Parcel source) {
            return new OrderEntity(source);
        }

        @Override
        public OrderEntity[] newArray(int size) {
            // Returns an array with every slot null, for code that unparcels typed arrays.
            return new OrderEntity[size];
        }
    };
}
