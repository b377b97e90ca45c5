/*
 * A question record that crosses Android components as a Parcelable. writeToParcel writes the ten
 * fields and the Parcel constructor reads them back. The type and publisher go through their own
 * Parcelable code, answer_list goes through User.CREATOR, and CREATOR is the hook Android uses to
 * rebuild an Ask.
 */
package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One question in the ask lists. publish_user fills user_logo and name; each answer_list entry
 * fills user_logo. Parcel writes and reads must stay in the same order.
 */
public class Ask implements Parcelable {

    public int id;
    public int reward;
    public int is_good;
    public AskTypeEntity type;
    public User publish_user;
    public String content;
    public String publish_time;
    public int self_is_answer;
    public int answer_num;
    public List<User> answer_list;

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.reward);
        dest.writeInt(this.is_good);
        // writeParcelable records the class name before the contents. A null field is written as
        // null and read back as null.
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.publish_user, flags);
        dest.writeString(this.content);
        dest.writeString(this.publish_time);
        dest.writeInt(this.self_is_answer);
        dest.writeInt(this.answer_num);
        // A null list is written as length -1, and createTypedArrayList then returns null.
        dest.writeTypedList(this.answer_list);
    }

    public Ask() {
    }

    protected Ask(Parcel in) {
        this.id = in.readInt();
        this.reward = in.readInt();
        this.is_good = in.readInt();
        // The class loader lets readParcelable resolve the class name stored in the parcel.
        this.type = in.readParcelable(AskTypeEntity.class.getClassLoader());
        this.publish_user = in.readParcelable(User.class.getClassLoader());
        this.content = in.readString();
        this.publish_time = in.readString();
        this.self_is_answer = in.readInt();
        this.answer_num = in.readInt();
        // Rebuilds each answer through User.CREATOR, giving a new ArrayList.
        this.answer_list = in.createTypedArrayList(User.CREATOR);
    }

    public static final Parcelable.Creator<Ask> CREATOR = new Parcelable.Creator<Ask>() {
        @Override
        public Ask createFromParcel(Parcel source) {
            return new Ask(source);
        }

        @Override
        public Ask[] newArray(int size) {
            return new Ask[size];
        }
    };
}
