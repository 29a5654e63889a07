/*
 * Holds one article's data, filled from the JSON keys named in the Gson annotations, and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fields in one fixed order, and the label list goes last through Label's own CREATOR. equals and
 * hashCode read only title and articleUrl, so two articles that match on those two count as equal
 * whatever their other fields hold.
 */
package com.yn.oblerex.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Article implements Parcelable{
	private String title;
	@SerializedName("surface_url")
	private String surfaceUrl;
	private String author;
	@SerializedName("avatar_url")
	private String avatarUrl;
	private int view;
	private String time;
	@SerializedName("article_url")
	private String articleUrl;
	@SerializedName("original_url")
	private String originalUrl;
	@SerializedName("from_us")
	private int fromUs;
	/**
	 * Stays null when the JSON has no labels and setLabels was never called.
	 */
	private List<Label> labels;
	public String getArticleUrl() {
		return articleUrl;
	}
	public String getAuthor() {
		return author;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public int getFromUs() {
		return fromUs;
	}
	public List<Label> getLabels() {
		return labels;
	}
	public String getOriginalUrl() {
		return originalUrl;
	}
	public String getSurfaceUrl() {
		return surfaceUrl;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public int getView() {
		return view;
	}
	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public void setFromUs(int fromUs) {
		this.fromUs = fromUs;
	}
	public void setLabels(List<Label> labels) {
		this.labels = labels;
	}
	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
	public void setSurfaceUrl(String surfaceUrl) {
		this.surfaceUrl = surfaceUrl;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setView(int view) {
		this.view = view;
	}
	/**
	 * Two nulls count as equal here: two articles with null title and null articleUrl are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		
		Article article = (Article) o;
		if(title != null ? !title.equals(article.title): article.title !=null) return false;
		return articleUrl != null ? articleUrl.equals(article.articleUrl):article.articleUrl == null;
	}
	/**
	 * Mixes the same two fields as equals, so equal articles hash alike. Changing title or
	 * articleUrl while the article sits in a hash-based collection leaves it under a stale hash.
	 */
	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode():0;
		result = 31*result+(articleUrl != null ? articleUrl.hashCode():0);
		return result;
	}
	/**
	 * Android uses this to rebuild articles, and arrays of them, from a Parcel.
	 */
	public static final Creator<Article> CREATOR = new Creator<Article>() {
		
		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
		
		@Override
		public Article createFromParcel(Parcel source) {
			return new Article(source);
		}
	};
	
	/**
	 * Leaves every field at its default, with null references and zero ints, until setters or Gson
	 * fill them.
	 */
	public Article() {}
	
	/**
	 * Must read in exactly the order writeToParcel writes. A swapped pair of strings would
	 * silently land in the wrong fields.
	 */
	protected Article(Parcel in) {
		this.title = in.readString();
		this.surfaceUrl = in.readString();
		this.author = in.readString();
		this.avatarUrl = in.readString();
		this.view = in.readInt();
		this.time = in.readString();
		this.articleUrl = in.readString();
		this.originalUrl = in.readString();
		this.fromUs = in.readInt();
		this.labels = in.createTypedArrayList(Label.CREATOR);
	}
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.surfaceUrl);
		dest.writeString(this.author);
		dest.writeString(this.avatarUrl);
		dest.writeInt(this.view);
		dest.writeString(this.time);
		dest.writeString(this.articleUrl);
		dest.writeString(this.originalUrl);
		dest.writeInt(this.fromUs);
		// Written last because the constructor reads it last. Each Label element writes its own
		// three strings.
		dest.writeTypedList(this.labels);
	}
}
