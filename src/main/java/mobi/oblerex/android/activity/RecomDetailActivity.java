/*
 * Shows one collocation detail page in the base class's WebView and builds the favourite, share
 * and buy actions around it. The page URL comes from the "url" extra and is prefixed with
 * Constants.BASE_URL when "from" is recom. doBusiness loads that URL, derives collection_id from
 * it, starts ParseHtmlTask to scrape the same URL for the title, cover image and product list, and
 * asks the API for the favourite state. getCollectStatus and collect keep btn_collect's icon and
 * click listener in step with the server, and each successful change posts a UserFavorEvent on the
 * bus that resume registers with and destroy leaves. The buy popup lists productItems and opens
 * each product in OutWebActivity.
 */
package mobi.oblerex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.oblerex.android.R;
import mobi.oblerex.android.adapter.ProductItemAdapter;
import mobi.oblerex.android.core.BaseWebViewActivity;
import mobi.oblerex.android.core.BusProvider;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.core.Share;
import mobi.oblerex.android.entity.ProductItem;
import mobi.oblerex.android.event.UserFavorEvent;
import mobi.oblerex.android.utils.StringUtils;
import mobi.oblerex.android.widget.RecomWebViewClient;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RecomDetailActivity extends BaseWebViewActivity {
    String from = "recom";
    String url = "";
    String collection_id = "";
    String title = "";
    String coverUrl = "";
    String collectionString = "";

    Button btn_buy;
    ImageButton btn_collect;
    ImageButton btn_share;

    FrameLayout fl_loading;

    List<ProductItem> productItems = new ArrayList<>();
    PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // from defaults to recom. Recom urls are relative and get BASE_URL prepended, single urls
        // are used as given, and any other value leaves url empty. setUrl runs before
        // super.onCreate, so the url is already set when that runs.
        from = b.getString("from", "recom");
        if(TextUtils.equals(from, "recom")) {
            url = Constants.BASE_URL + b.getString("url");
            setActionbarTitle("搭配详情");
        } else if(TextUtils.equals(from, "single")) {
            url = b.getString("url");
            setActionbarTitle("精选单品");
        }

        setUrl(url);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_recom_detail;
    }

    @Override
    public void doBusiness(Context mContext) {
        Log.d("RecomDetailActivity", "url:" + url);
        webView.loadUrl(url);
        // collection_id is sent by getCollectStatus and collect, so it is derived before either
        // request starts.
        collection_id = StringUtils.getCollectionId(url);
        Log.d("RecomDetailActivity", "collection_id:" + collection_id);
        // Jsoup fetches the page a second time off the UI thread. Share and the buy popup see its
        // results only after onPostExecute has run; until then title and coverUrl are empty and
        // productItems holds no items.
        ParseHtmlTask parseHtmlTask = new ParseHtmlTask();
        parseHtmlTask.execute(url);

        getCollectStatus();
    }

    @Override
    public void initParms(Bundle parms) {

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
                onBackPressed();
            }
        });

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
        webView.setWebViewClient(new RecomWebViewClient(getContext(), fl_loading, ll_weberror));
        btn_collect = (ImageButton) findViewById(R.id.btn_collect);
        btn_share = (ImageButton) findViewById(R.id.btn_share);
        btn_buy = (Button) findViewById(R.id.btn_buy);

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecomDetailActivity.this.share();
            }
        });

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecomDetailActivity.this.buy(collection_id);
            }
        });


    }

    /**
     * Probes the state by calling the add endpoint itself. A 200 "Success" reply means the add
     * went through, so the star is shown empty, collect("remove", false) silently undoes it, and a
     * click adds it for real. Code 4000 shows the filled star with a click that removes it. Any
     * other code leaves the button without a listener.
     */
    private void getCollectStatus() {
        new OkHttpRequest() {
            @Override
            public void handleResult(String response, int errorCode) {
                // A non-zero errorCode indexes the requestError string array for the toast text;
                // errorCode 0 goes on to parse the response as JSON.
                if(errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        String msg = json.getString("message");
                        if(code == 200 && TextUtils.equals(msg, "Success")) {
                            btn_collect.setImageResource(R.mipmap.ic_star_n);
                            collect("remove", false);
                            btn_collect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    collect("add", true);
                                }
                            });
                        } else if (code == 4000) {
                            btn_collect.setImageResource(R.mipmap.ic_star_p);
                            btn_collect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    collect("remove", true);
                                }
                            });
                        }
                    } catch (Exception e) {
                        showToast(getContext().getResources().getString(R.string.systemError));
                    }
                }
            }
        }.execute(Constants.API_URL + "User/collectCollocation", "collocation_id=" + collection_id);
    }

    /**
     * status "add" maps to collectCollocation and "remove" to unCollectCollocation; any other
     * value sends nothing. showToast is false only for the silent undo from getCollectStatus,
     * which suppresses both the success toast and the parse-failure toast.
     */
    private void collect(final String status, final boolean showToast) {
        String action = "";
        if(TextUtils.equals(status, "add")) {
            action = "collectCollocation";
        } else if(TextUtils.equals(status, "remove")) {
            action = "unCollectCollocation";
        }

        if(!action.isEmpty()) {
            new OkHttpRequest() {
                @Override
                public void handleResult(String response, int errorCode) {
                    if(errorCode != 0) {
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);
                    } else {
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            String msg = json.getString("message");
                            // Only a 200 "Success" reply changes anything. For example, a
                            // successful collect("add", true) shows ic_star_p, rebinds the click
                            // to collect("remove", true), toasts success and posts a
                            // UserFavorEvent marked changed for bus subscribers. Any other code is
                            // ignored without a message.
                            if(code == 200 && TextUtils.equals(msg, "Success")) {
                                if (TextUtils.equals(status, "add")) {
                                    btn_collect.setImageResource(R.mipmap.ic_star_p);
                                } else {
                                    btn_collect.setImageResource(R.mipmap.ic_star_n);
                                }
                                btn_collect.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        collect((TextUtils.equals(status, "add") ? "remove" : "add"),true);
                                    }
                                });
                                if(showToast) {
                                    showToast((TextUtils.equals(status, "add") ? "收藏" : "取消收藏") + "成功");
                                }

                                UserFavorEvent userFavorEvent = new UserFavorEvent();
                                userFavorEvent.setChanged(true);
                                BusProvider.getInstance().post(userFavorEvent);
                            }
                        } catch (Exception e) {
                            if(showToast) {
                                showToast(getContext().getResources().getString(R.string.systemError));
                            }
                        }
                    }
                }
            }.execute(Constants.API_URL + "User/" + action, "collocation_id=" + collection_id);
        }

    }

    private void share() {
        // title and coverUrl are filled by ParseHtmlTask, so a share made before it finishes sends
        // them empty; the share title text is fixed.
        HashMap<String,String> data = new HashMap<String, String>();
        data.put("url", url);
        data.put("title", "男搭君给我推荐了一套搭配，快看看适合我吗-男搭，不难搭");
        data.put("desc", title);
        data.put("coverUrl", coverUrl);
        data.put("comment", title);

        Share share = new Share(getContext(), data);
        share.showShare(findViewById(R.id.rl_root));
    }

    private void buy(String collection_id) {
        // Each call builds a new popup, dims the window to alpha 0.7 while it shows, and sets
        // alpha back to 1 in the dismiss listener.
        View actionView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_popupitems, null);
        if(actionView != null) {
            popupWindow = new PopupWindow(actionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ColorDrawable dw = new ColorDrawable(0xB0000000);
            popupWindow.setBackgroundDrawable(dw);
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.7f;
            getWindow().setAttributes(params);

            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.AnimBottom);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
            });
            TextView tv_close = (TextView) actionView.findViewById(R.id.tv_close);
            final GridView gdv_items = (GridView) actionView.findViewById(R.id.gdv_items);
            // The adapter is given productItems, so it lists whatever ParseHtmlTask has merged by
            // the time the popup opens.
            ProductItemAdapter productItemAdapter = new ProductItemAdapter(getContext(), productItems);
            gdv_items.setAdapter(productItemAdapter);

            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
            }

            gdv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes productItems, the same list the adapter shows; the product
                    // url opens in OutWebActivity with a fixed title.
                    ProductItem productItem = productItems.get(position);
                    Log.d("RecomDetailActivity", "product url:" + productItem.getUrl());
                    Intent intent = new Intent(getContext(), OutWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "淘宝购买");
                    bundle.putString("url", productItem.getUrl());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Collects products into its own parsedItems in doInBackground and merges them into
     * productItems only in onPostExecute, which runs on the UI thread where the adapter reads that
     * list.
     */
    class ParseHtmlTask extends AsyncTask<String, Integer, String> {
        private final List<ProductItem> parsedItems = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            try {
                Document doc = Jsoup.connect(params[0]).get();

                Elements titleEle = doc.getElementsByTag("title");
                // The first title element becomes the share description and comment; if the page
                // has none, get(0) throws and the catch ends parsing before any product is
                // collected.
                title = titleEle.get(0).text();

                Elements imgsDivs = doc.getElementsByClass("CollocationDetailPage-BigImg");
                Elements collections = doc.getElementsByClass("_text");

                if(!collections.isEmpty()) {
                    collectionString = collections.get(0).text();
                }

                // The cover is the src of the first img in the first CollocationDetailPage-BigImg
                // element; if that block is missing, coverUrl is left unchanged.
                if(!imgsDivs.isEmpty()) {
                    Elements imgs = imgsDivs.get(0).getElementsByTag("img");
                    coverUrl = imgs.get(0).attr("src");
                }

                Elements items = doc.getElementsByClass("ItemList-Item");
                // Every link inside an ItemList-Item becomes one product: href is the link, its
                // first img gives the picture and name, and the text of the element right after
                // the link is the price. A link with no img or no following sibling throws and
                // stops the loop, but items already collected are still merged in onPostExecute.
                for(Element item:items) {
                    Elements eles = item.getElementsByTag("a");
                    for(Element ele:eles) {
                        ProductItem productItem = new ProductItem();
                        String pUrl = ele.attr("href");
                        productItem.setUrl(pUrl);
                        Elements pImgs = ele.getElementsByTag("img");
                        productItem.setImg(pImgs.get(0).attr("src"));
                        productItem.setTitle(pImgs.get(0).attr("title"));
                        Element price = ele.nextElementSibling();
                        productItem.setPrice(price.text());
                        parsedItems.add(productItem);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute does not read this string, so a failure shows only in the printed
                // stack trace.
                return e.toString();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            productItems.addAll(parsedItems);
            Log.d("RecomDetail", "is collected:" + collectionString);
        }

    }
    @Override
    public void resume() {
        // Registration pairs with the unregister in destroy; any exception from either call is
        // ignored.
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void destroy() {
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {

        }
    }
}
