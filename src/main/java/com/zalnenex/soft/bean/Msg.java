package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One class for three payloads, each filling only its own fields: the message counts of the
 * "more" screen (guide_url, banner, msg_num, qas_warn, order_warn), a message-list item (content,
 * relation_url) and a grab-order push (user_logo to grab_id). Parcel writes and reads must stay
 * in the same order.
 */
public class Msg implements Parcelable {

    public String guide_url;
    public List<BannerEntity> banner;
    public int msg_num;
    public int qas_warn;
    public int order_warn;
    public String content;
    public String relation_url;
    public String user_logo;
    public String user_name;
    public int distance;
    public String time;
    public int service_type;
    public String price;
    /**
     * Epoch milliseconds at which the grab push was sent; the grab window is 59 s from it.
     */
    public long systime;
    public int grab_id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guide_url);
        dest.writeTypedList(this.banner);
        dest.writeInt(this.msg_num);
        dest.writeInt(this.qas_warn);
        dest.writeInt(this.order_warn);
        dest.writeString(this.content);
        dest.writeString(this.relation_url);
        dest.writeString(this.user_logo);
        dest.writeString(this.user_name);
        dest.writeInt(this.distance);
        dest.writeString(this.time);
        dest.writeInt(this.service_type);
        dest.writeString(this.price);
        dest.writeLong(this.systime);
        dest.writeInt(this.grab_id);
    }

    public Msg() {
    }

    protected Msg(Parcel in) {
        this.guide_url = in.readString();
        this.banner = in.createTypedArrayList(BannerEntity.CREATOR);
        this.msg_num = in.readInt();
        this.qas_warn = in.readInt();
        this.order_warn = in.readInt();
        this.content = in.readString();
        this.relation_url = in.readString();
        this.user_logo = in.readString();
        this.user_name = in.readString();
        this.distance = in.readInt();
        this.time = in.readString();
        this.service_type = in.readInt();
        this.price = in.readString();
        this.systime = in.readLong();
        this.grab_id = in.readInt();
    }

    public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel source) {
            return new Msg(source);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };

    /**
     * A running text for one entry of the "more" grid; place is that entry's position (0..7).
     */
    public static class BannerEntity implements Parcelable {

        public String text;
        public int place;

        public String getText() {
            return text;
        }

        public int getPlace() {
            return place;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeInt(this.place);
        }

        public BannerEntity() {
        }

        protected BannerEntity(Parcel in) {
            this.text = in.readString();
            this.place = in.readInt();
        }

        public static final Parcelable.Creator<BannerEntity> CREATOR = new Parcelable.Creator<BannerEntity>() {
            @Override
            public BannerEntity createFromParcel(Parcel source) {
                return new BannerEntity(source);
            }

            @Override
            public BannerEntity[] newArray(int size) {
                return new BannerEntity[size];
            }
        };
    }
}
