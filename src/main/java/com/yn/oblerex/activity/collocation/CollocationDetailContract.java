/*
 * Pairs the view and presenter interfaces for the collocation detail screen. The view renders the
 * details, surface image, like state and loading indicators and navigates to other pages. The
 * presenter loads data, handles likes, purchases and tag clicks, and saves and restores state
 * through a Bundle.
 */
package com.yn.oblerex.activity.collocation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.yn.oblerex.adapter.ItemAdapter;
import com.yn.oblerex.BasePresenter;
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.Share;
import com.yn.oblerex.BaseView;
import com.yn.oblerex.data.bean.CollocationDetails;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.Tag;

import java.util.ArrayList;

public class CollocationDetailContract {
    /**
     * showSurface accepts either a decoded Bitmap or an image URL, and getIntent and
     * setResultIntent let the presenter read launch extras and set the screen's result through
     * this interface.
     */
    interface View extends BaseView {
        Activity getActivity();

        void useInternalLoading(boolean useInternal);

        void showLoading(LoadingManager.Type type);

        void hideLoading(LoadingManager.Type type);

        void showContent(@NonNull CollocationDetails details);

        void setLike(int visibility, boolean like);

        void showSurface(@NonNull Bitmap surface);

        void showSurface(@NonNull String url);

        void toLoginPage();

        void toSetBaseInfoPage();

        void toPurchasePage(ArrayList<Item> tags, ArrayList<Tag> hotTags, String surfaceUrl);

        void toTaobaoItemPage(@NonNull String itemId, @NonNull String title, @NonNull String headUrl);

        Intent getIntent();

        void setResultIntent(int resultCode, Intent data);
    }

    /**
     * Extending the item adapter's click listener and the share listener lets those callbacks be
     * handed straight to the presenter; onActivityResult takes the same arguments as the activity
     * callback.
     */
    interface Presenter extends BasePresenter, ItemAdapter.OnItemClickListener, Share.OnShareListener {
        void onRestoreBundle(Bundle bundle);

        void onSaveBundle(Bundle bundle);

        boolean isFromRecommendPage();

        void onBackArrowClick();

        void likeCollocation(boolean like);

        void purchaseItem();

        void setSurface(Bitmap surface);

        Bitmap getSurface();

        void onTagClick(Tag tag);

        void loadCollocationDetails();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
