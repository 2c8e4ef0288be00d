/*
 * Shows a help screen that pairs a local FAQ list, built from two parallel string-array resources,
 * with a WebView that loads a configured help home page. onCreate reads the home URL from
 * resources, inflates the layout, binds the views and fills the list in initCtrol, then posts
 * message 1 to mHandler. startLoadThread starts a HelpUrlCheckThread for a given URL, and
 * loadWebView configures and loads the WebView. The Back key sends the WebView back to the home
 * page whenever it shows another page, and onDestroy drops queued handler messages and view
 * backgrounds.
 */
package com.obvaren.emicall.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvaren.emicall.models.FaqItem;
import com.obvaren.emicall.ui.adapters.HelpAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HelpActivity extends BaseActivity {
	private ImageView backButton;
	/** 问题列表 */
	private ListView faqListView; 
	WebView webView = null;
	// WebView加载超时时间
	private final int mTimeout = 3000;
	private final int mReadTimeout = 5000;
	DefaultHttpClient client = null;
	/**
	 * The handler is built with a reference to this activity, so onDestroy removes everything it
	 * still has queued.
	 */
	Handler mHandler = new HelpHandler(this);
	HttpParams mHttpParams;
	String mHomePageUrl = "http://help.example/help/yzj/"; // 网络URL
	private HelpAdapter faqAdapter; // 自定义Adapter
	private ArrayList<FaqItem> FAQ = new ArrayList<FaqItem>(); // FAQ问题集合
	RelativeLayout LoadRelativeLayout; // 加载
	RelativeLayout OtherTitleLayout;
	RelativeLayout LocalBottomLayout;
	RelativeLayout OnLineBottomLayout;
	/**
	 * Public and attached to backButton in initCtrol.
	 */
	public View.OnClickListener backClickListener = new HelpBackClickListener(this);

	/**
	 * 启动加载线程
	 */
	static void startLoadThread(HelpActivity activity, String url) {
		new HelpUrlCheckThread(activity, url).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource value replaces the field's initial URL, and onKeyDown compares the current
		// page against this value.
		mHomePageUrl = getString(com.obvaren.emicall.R.string.help_home_page_url); // the setting
		Logger.info("HelpActivity", "onCreate()... url:" + mHomePageUrl);
		setContentView(com.obvaren.emicall.R.layout.layout_help_activity);
		// Activity横屏显示
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Runs after setContentView because findViewById only finds views once the layout is
		// inflated.
		initCtrol();

		mHandler.sendEmptyMessage(1);
	}

	private void initCtrol() {
		Logger.info("HelpActivity", "initCtrol()...");
		LoadRelativeLayout = (RelativeLayout) findViewById(com.obvaren.emicall.R.id.help_loading);
		LocalBottomLayout = (RelativeLayout) findViewById(com.obvaren.emicall.R.id.rl_local_bottom);
		OnLineBottomLayout = (RelativeLayout) findViewById(com.obvaren.emicall.R.id.rl_web_bottom);
		backButton = (ImageView) findViewById(com.obvaren.emicall.R.id.help_back);
		faqListView = (ListView) findViewById(com.obvaren.emicall.R.id.faq_lv);//获取问题标题
		OtherTitleLayout = (RelativeLayout) findViewById(com.obvaren.emicall.R.id.rl_help_title);
		webView = (WebView) findViewById(com.obvaren.emicall.R.id.help2_webview);

		backButton.setOnClickListener(backClickListener);

		String[] questions = this.getResources().getStringArray(com.obvaren.emicall.R.array.help_faq_questions);
		String[] answers = this.getResources().getStringArray(com.obvaren.emicall.R.array.help_faq_answers);
		final int questionSize = questions.length;
		final int answerSize = answers.length;

		// Questions and answers are paired by index. If the counts differ, for example 10
		// questions and 9 answers, no item is added and the adapter gets an empty list. The clear
		// keeps a repeated call from duplicating entries.
		if (FAQ != null && questionSize == answerSize) {
			Logger.info("HelpActivity", "initCtrol(), FAQ.size:" + questionSize);
			FAQ.clear();

			for (int i = 0; i < answerSize; i++) {
				// 通过循环写入数据
				FaqItem item = new FaqItem();
				item.setQuestion(questions[i]);
				item.setAnswer(answers[i]);
				FAQ.add(item);
			}
		}

		// 往Adapter中传递参数 返回到listView上
		faqAdapter = new HelpAdapter(this, FAQ);
		faqListView.setAdapter(faqAdapter);
	}

	/**
	 * 加载网页
	 * 
	 * @param url
	 */
	public final void loadWebView(String url) {
		// With caching off, each load fetches the page again instead of reusing stored copies.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		Logger.info("HelpActivity", "initCtrolWebView()..., url:" + url);

		// A new client is set on every call and replaces any earlier one.
		webView.setWebViewClient(new HelpWebViewClient(this));

	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Until a page has a URL, the key goes to default handling.
		if (mHomePageUrl == null || webView == null || webView.getUrl() == null) {
			return super.onKeyDown(keyCode, event);
		}

		Logger.info("HelpActivity", "onKeyDown()..., getUrl()：" + webView.getUrl() + ", mHomePageUrl:"
				+ mHomePageUrl);

		// The check is an exact string match, so a URL that differs only by a trailing slash
		// counts as another page. Back then reloads the home page instead of leaving, and
		// returning true keeps the activity open.
		if ((keyCode == KeyEvent.KEYCODE_BACK && !webView.getUrl().equals(mHomePageUrl))) {
			Logger.info("HelpActivity", "onKeyDown()..., KEYCODE_BACK:");
			webView.loadUrl(mHomePageUrl);
			OtherTitleLayout.setVisibility(View.VISIBLE);

			return true;
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// A null token removes all pending callbacks and messages, so none of them run after
			// destruction.
			mHandler.removeCallbacksAndMessages(null);
		}

		// Drops the background drawables of the bound views during teardown.
		LoadRelativeLayout.setBackgroundDrawable(null);
		LocalBottomLayout.setBackgroundDrawable(null);
		OnLineBottomLayout.setBackgroundDrawable(null);
		backButton.setBackgroundDrawable(null);
		faqListView.setBackgroundDrawable(null);
		webView.setBackgroundDrawable(null);
		backButton.setBackgroundDrawable(null);
	}
}
