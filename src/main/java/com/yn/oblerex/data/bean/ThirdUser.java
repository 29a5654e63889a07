/*
 * Carries one user record of six values and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same fields in the same order, strings
 * around a single int, and CREATOR ties the reading side to Android's unparceling.
 */
package com.yn.oblerex.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdUser implements Parcelable {

    String type_uid;
    int type;
    String uname;
    String avatar;
    String access_token;
    String device_token;

    /**
     * Must read in exactly the order writeToParcel writes: type_uid, type, uname, avatar,
     * access_token, device_token; moving one call shifts every later value into the wrong field or
     * mismatches the int read.
     */
    protected ThirdUser(Parcel in) {
        type_uid = in.readString();
        type = in.readInt();
        uname = in.readString();
        avatar = in.readString();
        access_token = in.readString();
        device_token = in.readString();
    }


    /**
     * With no no-argument constructor, every instance comes from this one or from a Parcel.
     */
    public ThirdUser(String type_uid, int type, String uname, String avatar, String access_token, String device_token) {
        this.type_uid = type_uid;
        this.type = type;
        this.uname = uname;
        this.avatar = avatar;
        this.access_token = access_token;
        this.device_token = device_token;
    }


    public String getAccess_token() {
        return access_token;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDevice_token() {
        return device_token;
    }

    public int getType() {
        return type;
    }

    public String getType_uid() {
        return type_uid;
    }

    public String getUname() {
        return uname;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType_uid(String type_uid) {
        this.type_uid = type_uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * createFromParcel hands off to the Parcel constructor; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<ThirdUser> CREATOR = new Creator<ThirdUser>() {
        @Override
        public ThirdUser createFromParcel(Parcel in) {
            return new ThirdUser(in);
        }

        @Override
        public ThirdUser[] newArray(int size) {
            return new ThirdUser[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type_uid);
        dest.writeInt(type);
        dest.writeString(uname);
        dest.writeString(avatar);
        dest.writeString(access_token);
        dest.writeString(device_token);

    }

    @Override
    public String toString() {
        return "ThirdUser{" +
                "type_uid='" + type_uid + '\'' +
                ", type=" + type +
                ", uname='" + uname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", access_token='" + access_token + '\'' +
                ", device_token='" + device_token + '\'' +
                '}';
    }
}
