package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The tags the coach may pick when commenting on an order, with the user shown in the comment
 * dialog (user_logo and user_name) and the service period. Parcel writes and reads must stay in
 * the same order.
 */
public class Comment implements Parcelable {

    public List<String> tags;
    public User user;
    public String order_section;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.tags);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.order_section);
    }

    public Comment() {
    }

    protected Comment(Parcel in) {
        this.tags = in.createStringArrayList();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.order_section = in.readString();
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
