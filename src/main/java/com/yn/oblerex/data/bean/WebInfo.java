/*
 * Carries a title, a share title, a url and an int fromUs between Android components as a
 * Parcelable, with setters to fill it before it is sent.
 */
package com.yn.oblerex.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WebInfo implements Parcelable {
    private String title;
    private String shareTitle;
    private String url;
    private int fromUs;

    /**
     * Leaves the strings null and fromUs at 0.
     */
    public WebInfo() {

    }

    /**
     * Reads in the same order writeToParcel writes, three strings then the int; the two must
     * change together.
     */
    protected WebInfo(Parcel in) {
        title = in.readString();
        shareTitle = in.readString();
        url = in.readString();
        fromUs = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild an instance; newArray only allocates nulls.
     */
    public static final Creator<WebInfo> CREATOR = new Creator<WebInfo>() {
        @Override
        public WebInfo createFromParcel(Parcel in) {
            return new WebInfo(in);
        }

        @Override
        public WebInfo[] newArray(int size) {
            return new WebInfo[size];
        }
    };

    public int getFromUs() {
        return fromUs;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setFromUs(int fromUs) {
        this.fromUs = fromUs;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shareTitle);
        dest.writeString(url);
        dest.writeInt(fromUs);
    }
}
