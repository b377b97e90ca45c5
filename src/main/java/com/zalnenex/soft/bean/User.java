package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The coach's own account, and also the nested user type of other payloads (the publisher and
 * answerers of a question, the user of a comment, the coach and user of an order detail). Each
 * payload fills only the fields it has.
 * <p>
 * It is decoded by Gson from the network and stored with fastjson as the "user_info" pref, so it
 * keeps a public no-arg constructor and public fields. Parcel writes and reads must stay in the
 * same order.
 */
public class User implements Serializable, Parcelable {

    public String token;
    public int grade;
    public String user_logo;
    public String user_name;
    public String name;
    public String organi;
    public String title;
    public String mobile;
    public String car_type;
    public String plate_number;
    public String service_hotline;
    public float praise_next;
    public float praise_curr;
    public int order_num_next;
    public int order_num_curr;
    public int work_status;
    public String h5_url;
    public String rule_url;
    public int score;
    public double money;
    public int order_num;
    public String praise_rate;
    public int answer_num;
    public String recognition_rate;
    /**
     * The server sends a JSON array of strings.
     */
    public List<String> tags;
    public int age;
    public int teach_age;
    public int driving_age;
    public int userid;

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    public String getRule_url() {
        return rule_url;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeInt(this.grade);
        dest.writeString(this.user_logo);
        dest.writeString(this.user_name);
        dest.writeString(this.name);
        dest.writeString(this.organi);
        dest.writeString(this.title);
        dest.writeString(this.mobile);
        dest.writeString(this.car_type);
        dest.writeString(this.plate_number);
        dest.writeString(this.service_hotline);
        dest.writeFloat(this.praise_next);
        dest.writeFloat(this.praise_curr);
        dest.writeInt(this.order_num_next);
        dest.writeInt(this.order_num_curr);
        dest.writeInt(this.work_status);
        dest.writeString(this.h5_url);
        dest.writeString(this.rule_url);
        dest.writeInt(this.score);
        dest.writeDouble(this.money);
        dest.writeInt(this.order_num);
        dest.writeString(this.praise_rate);
        dest.writeInt(this.answer_num);
        dest.writeString(this.recognition_rate);
        // A null list round-trips as null.
        dest.writeStringList(this.tags);
        dest.writeInt(this.age);
        dest.writeInt(this.teach_age);
        dest.writeInt(this.driving_age);
        dest.writeInt(this.userid);
    }

    public User() {
    }

    protected User(Parcel in) {
        this.token = in.readString();
        this.grade = in.readInt();
        this.user_logo = in.readString();
        this.user_name = in.readString();
        this.name = in.readString();
        this.organi = in.readString();
        this.title = in.readString();
        this.mobile = in.readString();
        this.car_type = in.readString();
        this.plate_number = in.readString();
        this.service_hotline = in.readString();
        this.praise_next = in.readFloat();
        this.praise_curr = in.readFloat();
        this.order_num_next = in.readInt();
        this.order_num_curr = in.readInt();
        this.work_status = in.readInt();
        this.h5_url = in.readString();
        this.rule_url = in.readString();
        this.score = in.readInt();
        this.money = in.readDouble();
        this.order_num = in.readInt();
        this.praise_rate = in.readString();
        this.answer_num = in.readInt();
        this.recognition_rate = in.readString();
        this.tags = in.createStringArrayList();
        this.age = in.readInt();
        this.teach_age = in.readInt();
        this.driving_age = in.readInt();
        this.userid = in.readInt();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
