package com.yn.oblerex.data.bean;

/**
 * A page url and the token that opens it as url?token=token.
 */
public class Token {
    private String url;
    private String token;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
