/*
 * Holds a user's account and profile values, with three constructors and a getter and setter for
 * each field. Nothing is computed or checked. uid is a primitive long and defaults to 0, while the
 * numeric fields are boxed and stay null until set. No field carries @SerializedName, so any
 * field-based JSON mapping must use keys spelled exactly like these underscored names.
 */
package com.yn.oblerex.data.bean;

public class BaseUser {
	/**
	 * The only primitive field, so it is never null. It reads 0 when built with the no-arg
	 * constructor.
	 */
	private long uid;
	private String cellphone;
	private String uname;
	private String avatar;
	private String body_pic;
	/**
	 * Boxed Float, so it can be null when no value was supplied. Callers that unbox it must check
	 * for null first.
	 */
	private Float balance;
	/**
	 * The is_* fields are Integer values with no set range here. What each number stands for is
	 * decided by the code that fills them.
	 */
	private Integer is_complete;
	private Integer is_stylist;
	/**
	 * Kept as a String, unlike the numeric counters around it, so no arithmetic can be done on it
	 * without parsing.
	 */
	private String credit;
	private Integer level;
	private Integer fans;
	private Integer collocations;
	private Integer collected;
	private Integer focused;
	private Integer unread;
	private String city;
	private Integer is_bind_cellphone;
	private Integer is_fav_selected;
	 /**
	  * Two declarations share each of these lines. Both fields are ordinary private members like
	  * the rest.
	  */
	 private Integer is_bind_wechat; private Integer is_bind_weibo;
	 private Integer is_bind_taobao; private Integer is_bind_qq;
	 private String push_at;
	/**
	 * Leaves every field at its default, so a mapper can set the fields afterwards.
	 */
	public BaseUser() {}
	/**
	 * Sets only the id. The other fields stay null, and their Integer or Float getters return
	 * null.
	 */
	public BaseUser(long uid) {
		this.uid = uid;
	}
	
	/**
	 * The parameters follow the field declaration order. Many neighbours share the type Integer,
	 * so swapping two arguments still compiles but stores the values in the wrong fields.
	 */
	public BaseUser(long uid, String cellphone, String uname, String avatar, String body_pic, Float  balance,Integer is_complete,
			Integer is_stylist, String credit,Integer level, Integer fans, Integer collocations, Integer collected,Integer focused,
			Integer unread, String city, Integer is_bind_cellphone, Integer is_fav_selected,Integer is_bind_wechat,
			Integer is_bind_weibo,Integer is_bind_taobao,Integer is_bind_qq,String push_at) {
	
		this.uid = uid;
		this.cellphone = cellphone;
		this.uname = uname;
		this.avatar = avatar;
		this.body_pic = body_pic;
		this.balance = balance;
		this.is_complete = is_complete;
		this.is_stylist = is_stylist;
		this.credit = credit;
		this.level = level;
		this.fans = fans;
		this.collocations = collocations;
		this.collected = collected;
		this.focused = focused;
		this.unread = unread;
		this.city = city;
		this.is_bind_cellphone = is_bind_cellphone;
		this.is_fav_selected = is_fav_selected;
		this.is_bind_wechat = is_bind_wechat;
		 this.is_bind_weibo = is_bind_weibo;
		 this.is_bind_taobao = is_bind_taobao;
		 this.is_bind_qq = is_bind_qq;
		 this.push_at = push_at;
	}
	public String getAvatar() {
		return avatar;
	}
	/**
	 * Returns null if balance was never set, and auto-unboxing that result throws
	 * NullPointerException.
	 */
	public Float getBalance() {
		return balance;
	}
	public String getBody_pic() {
		return body_pic;
	}
	public String getCellphone() {
		return cellphone;
	}
	public String getCity() {
		return city;
	}
	
	public Integer getCollected() {
		return collected;
	}
	public Integer getCollocations() {
		return collocations;
	}
	public String getCredit() {
		return credit;
	}
	public Integer getFans() {
		return fans;
	}
	public Integer getFocused() {
		return focused;
	}
	/**
	 * The accessor pair for is_complete is named getIsComplete and setIsComplete, unlike the
	 * underscored is_* accessors below. Bean tools that go by method names see it as isComplete.
	 */
	public Integer getIsComplete() {
		return is_complete;
	}
	public Integer getIs_bind_cellphone() {
		return is_bind_cellphone;
	}
	public Integer getIs_bind_qq() {
		return is_bind_qq;
	}
	public Integer getIs_bind_taobao() {
		return is_bind_taobao;
	}
	public Integer getIs_bind_wechat() {
		return is_bind_wechat;
	}
	public Integer getIs_bind_weibo() {
		return is_bind_weibo;
	}
	public Integer getIs_fav_selected() {
		return is_fav_selected;
	}
	public Integer getIs_stylist() {
		return is_stylist;
	}
	public Integer getLevel() {
		return level;
	}
	public String getPush_at() {
		return push_at;
	}
	/**
	 * Returns 0 when no id was given, because the field is primitive.
	 */
	public long getUid() {
		return uid;
	}
	public String getUname() {
		return uname;
	}
	public Integer getUnread() {
		return unread;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setBalance(Float  balance) {
		this.balance = balance;
	}
	public void setBody_pic(String body_pic) {
		this.body_pic = body_pic;
	}
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCollected(Integer collected) {
		this.collected = collected;
	}
	public void setCollocations(Integer collocations) {
		this.collocations = collocations;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public void setFans(Integer fans) {
		this.fans = fans;
	}
	public void setFocused(Integer focused) {
		this.focused = focused;
	}
	public void setIsComplete(Integer is_complete) {
		this.is_complete = is_complete;
	}
	public void setIs_bind_cellphone(Integer is_bind_cellphone) {
		this.is_bind_cellphone = is_bind_cellphone;
	}
	public void setIs_bind_qq(Integer is_bind_qq) {
		this.is_bind_qq = is_bind_qq;
	}
	public void setIs_bind_taobao(Integer is_bind_taobao) {
		this.is_bind_taobao = is_bind_taobao;
	}
	public void setIs_bind_wechat(Integer is_bind_wechat) {
		this.is_bind_wechat = is_bind_wechat;
	}
	public void setIs_bind_weibo(Integer is_bind_weibo) {
		this.is_bind_weibo = is_bind_weibo;
	}
	public void setIs_fav_selected(Integer is_fav_selected) {
		this.is_fav_selected = is_fav_selected;
	}
	public void setIs_stylist(Integer is_stylist) {
		this.is_stylist = is_stylist;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public void setPush_at(String push_at) {
		this.push_at = push_at;
	}
	/**
	 * Changes the id in place. No other field is touched.
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public void setUnread(Integer unread) {
		this.unread = unread;
	}

}
