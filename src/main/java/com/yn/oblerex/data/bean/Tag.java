/*
 * Carries a collocation tag between JSON, screens and storage. Gson fills the public fields and
 * maps tb_id and text_item. Parcelable and Serializable let the same object go into Intents and
 * Bundles by either route.
 */
package com.yn.oblerex.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tag placed on a collocation surface at (x, y), both 0..1 of its size. type "item" tags carry
 * the item's price and tbId; type "text" tags name their items in textItem.
 */
public class Tag implements Parcelable, Serializable {
    public int id;
    public String text;
    public String type;
    public String price;
    /**
     * Worked example: x = 0.25 on a surface 800 px wide places the tag 200 px along that width.
     */
    public float x;
    public float y;
    @SerializedName("tb_id")
    public String tbId;
    @SerializedName("text_item")
    public String[] textItem;

    public Tag() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value. A null textItem comes back null, since createStringArray
     * mirrors writeStringArray's null marker.
     */
    protected Tag(Parcel in) {
        this.id = in.readInt();
        this.text = in.readString();
        this.type = in.readString();
        this.price = in.readString();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.tbId = in.readString();
        this.textItem = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.text);
        dest.writeString(this.type);
        dest.writeString(this.price);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeString(this.tbId);
        dest.writeStringArray(this.textItem);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
