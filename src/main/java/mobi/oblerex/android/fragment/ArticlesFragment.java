/*
 * Shows the articles web page in a WebView and opens a native detail screen when the page reports
 * a click. The base fragment supplies the WebView, error view and URL. initView wires everything
 * up: the page script reaches a JsInterface under one name, that interface hands clicks to
 * webviewClick, and webviewClick starts ArticleDetailActivity with the clicked address.
 */
package mobi.oblerex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.oblerex.android.R;
import mobi.oblerex.android.activity.ArticleDetailActivity;
import mobi.oblerex.android.core.BaseWebViewFragment;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.JsInterface;
import mobi.oblerex.android.widget.MyWebViewClient;

public class ArticlesFragment extends BaseWebViewFragment {

	private JsInterface JSInterface2 = new JsInterface();

	FrameLayout fl_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Stores the articles address that initView loads, and sets it before the base onCreate
		// runs.
		setUrl(Constants.ARTICLES_URL);

		super.onCreate(savedInstanceState);
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_articles;
	}

	@Override
	public View bindView() {

		return null;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		// iv_loading is assigned before super.initView runs, so it is already set for the base
		// setup; webView and ll_weberror are not assigned here and are read only after that call.
		iv_loading = (ImageView) mContextView.findViewById(R.id.iv_loading);
		super.initView();
		fl_loading = (FrameLayout) mContextView.findViewById(R.id.fl_loading);

		// Page scripts reach JSInterface2 under the name AppShowDetail. The clicks they report
		// arrive in webviewClick once the listener below is attached.
		webView.addJavascriptInterface(JSInterface2, "AppShowDetail");
		webView.setWebViewClient(new MyWebViewClient(getContext(), fl_loading,
				ll_weberror));// 启动应用自带的浏览器

		webView.loadUrl(url);

		// Tapping the error view reloads the same page, which is how a failed load is retried.
		ll_weberror.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();

			}
		});

		JSInterface2.setWvClientClickListener(new webviewClick());

	}

	@Override
	public void doBusiness(Context mContext) {

	}

	/**
	 * Receives click callbacks from JsInterface. Only the url variant does anything.
	 */
	class webviewClick implements JsInterface.wvClientClickListener {

		@Override
		public void wvHasClickEvent(String url) {

			// The clicked address travels to ArticleDetailActivity under the extra key "url".
			Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
			startActivity(intent);

		}

		@Override
		public void wvHasClickEnvent() {
			
		}

	}
}
