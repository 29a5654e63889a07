/*
 * Holds one item of an outfit. It can move between Android components as a Parcelable or be
 * written with Java serialization. The two paths carry different data. Parceling writes only the
 * strings from id to brokerage plus isDirect, so pivot, checked and isReadyDelete come back as
 * null, 0 and false after a parcel round trip. Java serialization keeps every field, including
 * pivot, because ItemPivot is Serializable.
 */
package com.yn.oblerex.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 同款
 */
public class Item implements Parcelable, Serializable {
    public String id;
    @SerializedName("item_tbid")
    public String itemTbid;
    @SerializedName("item_name")
    public String itemName;
    @SerializedName("item_price")
    public String itemPrice;
    @SerializedName("item_pic")
    public String itemPic;
    @SerializedName("item_size")
    public String itemSize;
    @SerializedName("item_color")
    public String itemColor;
    @SerializedName("item_inventory")
    public String itemInventory;
    @SerializedName("item_shop")
    public String itemShop;
    @SerializedName("item_url")
    public String itemUrl;
    @SerializedName("item_state")
    public String itemState;
    /**
     * Not written to or read from a Parcel, so it is lost whenever an item is passed as a
     * Parcelable.
     */
    public ItemPivot pivot;
    /**
     * Not part of the parcel either, so a parceled copy always has 0 here.
     */
    public int checked;
    public boolean isReadyDelete;
    public String brokerage;
    /**
     * Naming the key through value= works the same as the plain string form used on the other
     * fields.
     */
    @SerializedName(value = "is_direct")
    public int isDirect;

    public Item() {
    }

    /**
     * Private, so only CREATOR builds items from a Parcel. The reads must follow the exact order
     * of writeToParcel.
     */
    private Item(Parcel in) {
        this.id = in.readString();
        this.itemTbid = in.readString();
        this.itemName = in.readString();
        this.itemPrice = in.readString();
        this.itemPic = in.readString();
        this.itemSize = in.readString();
        this.itemColor = in.readString();
        this.itemInventory = in.readString();
        this.itemShop = in.readString();
        this.itemUrl = in.readString();
        this.itemState = in.readString();
        this.brokerage = in.readString();
        // The one int is read last, matching its position as the final write.
        this.isDirect = in.readInt();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The eleven string fields go first, in declaration order, and the int follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.itemTbid);
        dest.writeString(this.itemName);
        dest.writeString(this.itemPrice);
        dest.writeString(this.itemPic);
        dest.writeString(this.itemSize);
        dest.writeString(this.itemColor);
        dest.writeString(this.itemInventory);
        dest.writeString(this.itemShop);
        dest.writeString(this.itemUrl);
        dest.writeString(this.itemState);
        dest.writeString(this.brokerage);
        dest.writeInt(this.isDirect);
    }
}
