/*
 * Switches a screen between its loading page and one of three content views. Type chooses which
 * content view is paired with vLoading when LoadingPage's show or hide is called. The empty view
 * is optional: with no vEmpty, Empty requests do nothing.
 */
package com.yn.oblerex.activity.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class LoadingManager {
    private Context context;

    /**
     * Main maps to vMain, Error to vError and Empty to vEmpty.
     */
    public enum Type {Main, Error,Empty}

    private View vLoading,vMain,vError,vEmpty;
    private LoadingPage loadingPage=new LoadingPage();

    public LoadingManager(@NonNull Context context, @NonNull View vLoading, @NonNull View vMain, @NonNull View vError, @Nullable View vEmpty) {
        this.context=context;
        this.vLoading=vLoading;
        this.vMain=vMain;
        this.vError=vError;
        this.vEmpty =vEmpty;
    }

    public void showLoading(Type type){
        switch (type){
            case Main:
                loadingPage.show(context,vLoading,vMain);
                break;
            case Error:
                loadingPage.show(context,vLoading,vError);
                break;
            case Empty:
                // vEmpty may be null, as allowed by the constructor, and then Empty shows nothing.
                if (vEmpty!=null){
                    loadingPage.show(context,vLoading,vEmpty);
                }
                break;
        }
    }

    /**
     * Mirrors showLoading, with the same view chosen for each Type.
     */
    public void hideLoading(Type type){
        switch (type){
            case Main:
                loadingPage.hide(vLoading,vMain);
                break;
            case Error:
                loadingPage.hide(vLoading,vError);
                break;
            case Empty:
                if (vEmpty!=null){
                    loadingPage.hide(vLoading,vEmpty);
                }
                break;
        }
    }
}
