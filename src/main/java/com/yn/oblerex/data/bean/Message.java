/*
 * Gson model of one user message. The fields keep the JSON key names as they are, created_at
 * included, so no @SerializedName is needed. Only read has a setter, which lets the client change
 * that flag locally.
 */
package com.yn.oblerex.data.bean;

/**
 * A user message; type "text" or "link" (url). read is 0 until opened.
 */
public class Message {
    private int id;
    private String title;
    private String content;
    private String url;
    private String type;
    private String created_at;
    private int read;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
