/*
 * Writes a Weibo access token's uid, access token, refresh token and expiry time under fixed keys
 * in the private "weibo_token" preferences file, all in one edit per call.
 */
package com.yn.oblerex.thirdpart;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the last Weibo access token in the "weibo_token" preferences.
 */
public class AccessTokenKeeper {

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token throws NullPointerException at the first getter below, before anything is
        // written.
        SharedPreferences.Editor editor = context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        editor.putLong("expires_in", token.getExpiresTime());
        // apply() puts all four values in memory at once and writes them to disk in the
        // background, so a read right after this call already sees them.
        editor.apply();
    }
}
