/*
 * Drives the Articles tab of MainActivity against the backend that AppTestCase starts. Each test
 * logs in, opens the tab and counts articles through the fragment's RecyclerView, which is laid
 * out at phone size on each lookup so that its rows exist. The tests cover paging by scrolling,
 * pull to refresh, opening an article in the web activity, the page's label bridge leading to a
 * label list, and the error page with its retry after a failed first load.
 */
package com.yn.oblerex.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseJs;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticlesFragmentTest extends AppTestCase {

    /**
     * Returns null until the tab has created the fragment, which is why every await condition
     * checks it before touching its view.
     */
    private static ArticlesFragment fragment(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticlesFragment) return (ArticlesFragment) f;
        }
        return null;
    }

    private static RecyclerView list(AppCompatActivity activity) {
        // Measuring and laying out on each call is what makes getChildAt return bound rows; this
        // throws if the fragment or its view is not there yet.
        return laidOut((RecyclerView) fragment(activity).getView().findViewById(R.id.rv_articles));
    }

    private static int articles(AppCompatActivity activity) {
        // The adapter holds one row more than the articles, so a first page of 10 articles is an
        // item count of 11 here.
        return list(activity).getAdapter().getItemCount() - 1;
    }

    /** Logs in, starts the app and opens the Articles tab; waits for its first page. */
    private static MainActivity articlesTab(String cellphone) {
        loginAs(cellphone, "secret08");
        final MainActivity main = startApp();
        click(main.findViewById(R.id.rb_articles));
        // The page loads only after the tab click, so the test waits for exactly 10 articles
        // rather than asserting at once.
        await("first page", () -> fragment(main) != null && fragment(main).getView() != null && articles(main) == 10);
        return main;
    }

    @Test
    public void articlesTabPagesRefreshesAndOpensAnArticle() {
        final MainActivity main = articlesTab("13900000804");
        RecyclerView rv = list(main);
        assertEquals("秋季叠穿的三个原则", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Scrolling far past the last row should load the next page: 10 articles plus 2 more gives
        // the 12 awaited.
        rv.scrollBy(0, 5000);
        await("second page", () -> articles(main) == 12);

        // a pull on the list: the layout shows refreshing and tells the fragment
        ((SwipeRefreshLayout) fragment(main).getView().findViewById(R.id.srl_articles)).setRefreshing(true);
        // setRefreshing only turns the spinner on and does not call the listener, so onRefresh is
        // called by hand; afterwards the list is back to one page of 10 and the spinner is off.
        fragment(main).onRefresh();
        await("refreshed", () -> articles(main) == 10);
        assertFalse(((SwipeRefreshLayout) fragment(main).getView().findViewById(R.id.srl_articles)).isRefreshing());

        // Back at the top, child 0 is the first article, whose page is articles/1.
        list(main).scrollToPosition(0);
        click(list(main).getChildAt(0));
        WithToolbarWebActivity web = next(main);
        WebView page = web.findViewById(R.id.wv_webView);
        assertEquals(AppConfig.webBaseUrl + "articles/1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLabelOnAnArticlePageListsThatLabel() {
        MainActivity main = articlesTab("13900000805");
        click(list(main).getChildAt(0));
        WithToolbarWebActivity web = next(main);
        // the page's label link calls the app's bridge
        ((BaseJs) shadowOf((WebView) web.findViewById(R.id.wv_webView)).getJavascriptInterface("App")).onLabelClick("护理");
        // The label list starts asynchronously, so the test waits for an intent before next builds
        // it.
        await("label list started", () -> shadowOf(web).peekNextStartedActivity() != null);
        final ArticleListActivity activity = next(web);
        // The label list uses the same fragment, and this label has 3 articles.
        await("label page", () -> fragment(activity).getView() != null && articles(activity) == 3);
        assertEquals("男士基础护肤入门",
                ((TextView) list(activity).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorPageWhichRetries() {
        loginAs("13900000925", "secret08");
        final MainActivity main = startApp();
        // the server answers the first page with an error code (4000): here the messages route,
        // which knows no message "articles"
        String api = AppConfig.apiBaseUrl;
        // apiBaseUrl is a static field, so pointing it at the messages route makes the first-page
        // request fail and the fragment show its error page with the loading page hidden.
        AppConfig.apiBaseUrl = api + "user/messages/";
        click(main.findViewById(R.id.rb_articles));
        await("the error page", () -> fragment(main) != null && fragment(main).getView() != null
                && fragment(main).getView().findViewById(R.id.net_error_page).getVisibility() == View.VISIBLE
                && fragment(main).getView().findViewById(R.id.loading_page).getVisibility() != View.VISIBLE);

        // The base is restored before the retry, so the tap on the error page reaches the real
        // articles route again.
        AppConfig.apiBaseUrl = api;
        click(fragment(main).getView().findViewById(R.id.net_error_page));
        await("first page", () -> articles(main) == 10);
    }
}
