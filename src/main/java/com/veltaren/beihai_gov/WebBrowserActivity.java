/*
 * Displays one web page whose title and address come from the launching intent, with a back button
 * that closes the screen and a refresh button. onCreate reads the extras, wires the views, and
 * applies the WebView settings and listeners. It then posts the first load so that it runs once
 * the WebView has a width. The Chrome client's progress callback sets the flag that gates refresh
 * and stretches a thin bar across that width. The WebView client keeps http and https links inside
 * the view and hands every other scheme to the system as a view intent.
 */
package com.veltaren.beihai_gov;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltaren.beihai_gov.utils.Tools;

//网页显示
public class WebBrowserActivity extends BaseActivity {

    private static final String TAG = "WebBrowserActivity";
    /**
     * Full width of the WebView in pixels, read once after layout; the progress bar's width is a
     * fraction of it.
     */
    private int loadWidth = 0;
    private WebView mWebView;
    private View loadBar;
    private String webTitle = "";
    private String webUrl = "";
    /**
     * True only when the most recent progress report was 100, so refresh does nothing until the
     * current page has finished loading.
     */
    private boolean webViewLoadState = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back:
                    finish();
                    break;
                case R.id.refresh:
                    // A tap during loading, or before the first progress report arrives, is
                    // ignored.
                    if (webViewLoadState) {
                        mWebView.reload();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        resolveIntentData();
        initView();
    }

    @SuppressWarnings("ConstantConditions")
    private void resolveIntentData() {
        Intent intent = getIntent();
        // getStringExtra returns null when an extra is absent, and that null replaces the empty
        // defaults set on the fields.
        webTitle = intent.getStringExtra("webTitle");
        webUrl = intent.getStringExtra("webUrl");
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(webTitle);
        findViewById(R.id.go_back).setOnClickListener(clickListener);
        findViewById(R.id.refresh).setOnClickListener(clickListener);
        mWebView = findViewById(R.id.mWebView);
        loadBar = findViewById(R.id.load_bar);
        setWebViewConfig(mWebView);
        setWebViewEvent(mWebView);
        webViewLoadState = false;
        // Posting defers the width read until the view has been laid out, since getWidth returns 0
        // during onCreate; the load starts only after loadWidth is set, so progress can be scaled
        // from the first report.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                loadWidth = mWebView.getWidth();
                mWebView.loadUrl(webUrl);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewConfig(WebView mWebView) {
        WebSettings mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);                           //JavaScript支持
        mSettings.setDomStorageEnabled(true);                       //支持DOM Storage
        mSettings.setAppCacheEnabled(true);                         //支持App Cache
        mSettings.setDatabaseEnabled(true);                         //支持数据库
        // Together with setUseWideViewPort below, lets pages lay out at their viewport width and
        // zoom out to fit the screen.
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);   //支持多窗口
        mSettings.setGeolocationEnabled(true);                         //定位
        mSettings.setAllowFileAccess(true);                         //支持文件读取
        mSettings.setUseWideViewPort(true);                         //数据全展开显示到页面
    }

    private void setWebViewEvent(WebView mWebView) {
        mWebView.setWebViewClient(new WebViewClient() {

            // Returning true tells the WebView that this method has handled the navigation. http
            // and https pages are loaded here in the same view. Anything else, such as a tel: or
            // mailto: link, goes to whichever app accepts ACTION_VIEW for it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        //没有可处理该链接的应用时忽略
                    }
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("LongLogTag")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "onProgressChanged:" + newProgress);
                // Example: with loadWidth 1080 and progress 40, the bar is 40 * 1080 / 100 = 432
                // px wide; at 0 or 100 the bar is hidden instead.
                webViewLoadState = newProgress == 100;
                if (newProgress > 0 && newProgress < 100) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) loadBar.getLayoutParams();
                    // A view that has not been laid out may have no params yet; the fallback has a
                    // height of Tools.dp2px(this, 2), and its width is overwritten just below.
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, Tools.dp2px(WebBrowserActivity.this, 2));
                    }
                    layoutParams.width = (int) (newProgress * loadWidth / 100.0F);
                    loadBar.setLayoutParams(layoutParams);
                    // Visibility is changed only when it differs, so repeated progress calls do
                    // not keep resetting it.
                    if (loadBar.getVisibility() == View.INVISIBLE) {
                        loadBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (loadBar.getVisibility() == View.VISIBLE) {
                        loadBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }


}
