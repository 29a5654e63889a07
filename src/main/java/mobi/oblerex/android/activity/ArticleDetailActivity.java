/*
 * Shows an article page in a WebView and, in parallel, scrapes the same page with Jsoup to gather
 * share data. onCreate reads the "url" extra and passes it to setUrl before the superclass
 * onCreate runs. doBusiness loads that url and starts ParseHtmlTask, which fills webTitle, desc
 * and coverUrl in the background. The share menu item packs those three fields and the url into a
 * map and hands it to Share.
 */
package mobi.oblerex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashMap;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseWebViewActivity;
import mobi.oblerex.android.core.Share;
import mobi.oblerex.android.widget.MyWebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleDetailActivity extends BaseWebViewActivity {
    /**
     * The scraped fields start as empty strings. If the share item is used before parsing
     * finishes, or after it fails, the map gets "" rather than null.
     */
    String url = "";
    String desc = "";
    String webTitle = "";
    String coverUrl = "";
    FrameLayout fl_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        // Requires the starting intent to carry extras with a "url" string. getExtras() returns
        // null when there are none, and this line would then throw.
        this.url = intent.getExtras().getString("url");
        this.setUrl(url);
        setActionbarTitle("男搭资讯");
        // The url and title are set before the superclass onCreate runs, so they are already in
        // place during the base setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_article_detail;
    }

    @Override
    public void doBusiness(Context mContext) {
        webView.loadUrl(url);
        // The page is fetched twice: once by the WebView for display and once by the task for
        // metadata.
        new ParseHtmlTask().execute(url);
    }

    @Override
    public void initView() {
        super.initView();
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetailActivity.this.onBackPressed();
            }
        });
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
        // The client is given the loading frame found here and the inherited ll_weberror view.
        webView.setWebViewClient(new MyWebViewClient(this.getContext(), fl_loading, ll_weberror));
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            HashMap<String, String> data = new HashMap<>();
            data.put("url", url);
            // The scraped title gets a fixed suffix; for example, webTitle "Spring Looks" becomes
            // "Spring Looks-男搭，不难搭".
            data.put("title", webTitle+"-男搭，不难搭");
            data.put("desc", this.desc);
            data.put("coverUrl", this.coverUrl);
            data.put("comment", "");
            Log.d("article",data.toString());
            Share share = new Share(this.getContext(), data);
            share.showShare(findViewById(R.id.rl_root));
        }
        // Returns the superclass result even after handling share, so the base class still sees
        // every item.
        return super.onOptionsItemSelected(item);
    }

    class ParseHtmlTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... param) {
            try {
                Document doc = Jsoup.connect(param[0]).get();
                Elements titleEle = doc.getElementsByTag("title");
                // Assumes the page has at least one title element; get(0) on an empty list throws.
                webTitle = titleEle.get(0).text();
                Elements metas = doc.getElementsByTag("meta");
                for (Element meta : metas) {
                    // The loop does not stop at the first match, so when several description metas
                    // exist, the last one wins.
                    if (meta.attr("name").equals("description"))
                        desc = meta.attr("content");
                }
                Elements imgsDivs = doc.getElementsByClass("fr-fin");
                // Both emptiness checks leave coverUrl unchanged when the "fr-fin" block or its
                // first image is missing.
                if (!imgsDivs.isEmpty()) {
                    Elements coverImgs = imgsDivs.get(0).getElementsByTag("img");
                    if (!coverImgs.isEmpty())
                        coverUrl = coverImgs.get(0).attr("src");
                }
                Elements imgs = doc.getElementsByClass("ItemList-Item");
                return "";
            } catch (IOException e) {
                e.printStackTrace();
                // On a network failure the fields keep their earlier values. The returned text is
                // ignored, because onPostExecute does nothing.
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
