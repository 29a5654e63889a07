/*
 * Hosts one ArticlesFragment that lists articles for the label carried in the launching intent.
 */
package com.yn.oblerex.activity.article;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseActivity;

public class ArticleListActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_article_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The label may be null when the extra is absent; the fragment then requests articles with
        // a null label.
        String type = getIntent().getStringExtra("label");

        ArticlesFragment mFrg = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putString("label", type);
        // False makes the fragment hide its fit-system spacer and give the toolbar a back arrow.
        args.putBoolean("fitSystem", false);
        mFrg.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_article_list, mFrg);
        transaction.commit();
    }
}
