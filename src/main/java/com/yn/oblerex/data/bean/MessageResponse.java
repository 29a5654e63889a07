/*
 * Carries a response code, a message, a list of Message entries and an unread number. Getters and
 * setters only, with no checks.
 */
package com.yn.oblerex.data.bean;

import java.util.List;

public class MessageResponse {
	private int code;
	private String message;
	/**
	 * Stays null when nothing was set, so callers should check it before iterating.
	 */
	private List<Message> data;
	private int unread;
	public int getCode() {
		return code;
	}
	public List<Message> getData() {
		return data;
	}
	public String getMessage() {
		return message;
	}
	public int getUnread() {
		return unread;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setData(List<Message> data) {
		this.data = data;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	
}
