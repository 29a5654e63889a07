/*
 * Holds a label's text and its two color strings, as read from JSON. It is parceled inside
 * Article's label list, where Article's CREATOR hands each element to this class's CREATOR.
 */
package com.yn.oblerex.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Label implements Parcelable{
	private String text;
	@SerializedName("text_color")
	private String textColor;
	@SerializedName("bg_color")
	private String bgColor;
	public String getBgColor() {
		return bgColor;
	}
	public String getText() {
		return text;
	}
	public String getTextColor() {
		return textColor;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes the fields in the order text, text color, background color. The Parcel constructor
	 * must read them in that same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.text);
		dest.writeString(this.textColor);
		dest.writeString(this.bgColor);
	}
	/**
	 * The only constructor, so the class itself has no no-arg constructor to call.
	 */
	protected Label(Parcel in) {
		this.text = in.readString();
		this.textColor = in.readString();
		this.bgColor = in.readString();
	}
	public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
		@Override
		public Label createFromParcel(Parcel source) {
			return new Label(source);
		}
		
		@Override
		public Label[] newArray(int size) {
			return new Label[size];
		}
	};
}
