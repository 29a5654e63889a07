/*
 * Plain holder for one row of the HTTP_CACHE table, with the url as key, the stored content and a
 * long expired value, which HttpCacheDao reads and writes through these accessors.
 */
package com.yn.oblerex.data.local.db;

public class HttpCache {

    private String url;
    private String content;
    /**
     * Because it is a primitive, expired stays 0 when either of the shorter constructors is used.
     */
    private long expired;

    public HttpCache() {
    }

    /**
     * Leaves content null, so content must be set before the object is inserted, since the DAO
     * binds it without a null check.
     */
    public HttpCache(String url) {
        this.url = url;
    }

    public HttpCache(String url, String content, long expired) {
        this.url = url;
        this.content = content;
        this.expired = expired;
    }

    public String getContent() {
        return content;
    }

    public long getExpired() {
        return expired;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
