/*
 * Data holder for a type entry with an id, a name and a type code. It can be sent through an
 * Android Parcel or saved with Java serialization. The parcel constructor and the static creator
 * rebuild it from what writeToParcel wrote, while equality and hashing look only at the name.
 */
package com.zalnenex.soft.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AskTypeEntity implements Serializable, Parcelable {

    public int type_id;
    public String type_name;
    public int type;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is int, string, int, and the Parcel constructor reads in that same order, so
        // the two must be changed together.
        dest.writeInt(this.type_id);
        dest.writeString(this.type_name);
        dest.writeInt(this.type);
    }

    public AskTypeEntity() {
    }

    protected AskTypeEntity(Parcel in) {
        this.type_id = in.readInt();
        this.type_name = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<AskTypeEntity> CREATOR = new Parcelable.Creator<AskTypeEntity>() {
        @Override
        public AskTypeEntity createFromParcel(Parcel source) {
            return new AskTypeEntity(source);
        }

        @Override
        public AskTypeEntity[] newArray(int size) {
            return new AskTypeEntity[size];
        }
    };

    /**
     * Two entities with the same type_name are equal even when type_id and type differ, and two
     * null names also count as equal. hashCode hashes that same name, so equal objects share a
     * hash in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AskTypeEntity that = (AskTypeEntity) o;

        return type_name != null ? type_name.equals(that.type_name) : that.type_name == null;
    }

    @Override
    public int hashCode() {
        return type_name != null ? type_name.hashCode() : 0;
    }
}
