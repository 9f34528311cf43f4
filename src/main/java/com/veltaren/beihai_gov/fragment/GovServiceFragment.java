/*
 * Government service page inside MainActivity's pager. On its first view creation it wires a
 * four-item bottom navigation and loads Config.GOV_SERVICE_URL into a WebView that keeps link
 * navigation inside itself. The title "政务服务" is set whenever the page is both visible and
 * attached, whichever of the two events comes last. Navigation taps ask MainActivity to switch
 * pages. The cached root view keeps the loaded page when the fragment is detached and attached
 * again.
 */
package com.veltaren.beihai_gov.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veltaren.beihai_gov.MainActivity;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.config.Config;

//政务服务
public class GovServiceFragment extends BaseFragment {
    /**
     * Holds the attached context, which is cast to MainActivity. It stays null until onAttach
     * runs, and every use checks it first.
     */
    private Context mContext = null;
    private View mView = null;

    private boolean isVisible = false;
    private LinearLayout layoutMain;
    private LinearLayout layoutGov;
    private LinearLayout layoutI;
    private LinearLayout layoutService;
    private WebView mWebView;

    /**
     * This can arrive before onAttach, for example when the pager marks the page primary before
     * its add transaction commits. In that case only the flag is stored, and onAttach sets the
     * title later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isVisible && mContext != null) {
            ((MainActivity)mContext).setAppTitle("政务服务");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (isVisible && mContext != null) {
            ((MainActivity)mContext).setAppTitle("政务服务");
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then returned on later calls, so reattaching keeps the
        // WebView and its loaded page instead of loading it again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_gov_service, null);
            // 只在首次创建时绑定控件并加载页面
            initView(mView);
        }
        return mView;
    }

    private void initView(View view) {
        layoutMain = view.findViewById(R.id.navi1);
        layoutGov = view.findViewById(R.id.navi2);
        layoutI = view.findViewById(R.id.navi3);
        layoutService = view.findViewById(R.id.navi4);
        // Index 2 highlights layoutService, which marks this page as pager page 2. The click
        // listener sends navi4, which is layoutService, to page 2 and navi3, which is layoutI, to
        // page 3, matching the indices used in selectNavi.
        selectNavi(2);
        layoutMain.setOnClickListener(mClicklistener);
        layoutGov.setOnClickListener(mClicklistener);
        layoutI.setOnClickListener(mClicklistener);
        layoutService.setOnClickListener(mClicklistener);

        mWebView = view.findViewById(R.id.gov_service_webView);
        setWebViewConfig(mWebView);
        // Returning true after loadUrl tells the WebView the app has handled the URL, so the link
        // opens in this view and not in an external browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接在当前页面内打开
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(Config.GOV_SERVICE_URL);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewConfig(WebView mWebView) {
        WebSettings mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);                           //JavaScript支持
        mSettings.setDomStorageEnabled(true);                       //支持DOM Storage
        mSettings.setAppCacheEnabled(true);                         //支持App Cache
        mSettings.setDatabaseEnabled(true);                         //支持数据库
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);   //支持多窗口
        mSettings.setGeolocationEnabled(true);                         //定位
        mSettings.setAllowFileAccess(true);                         //支持文件读取
        mSettings.setUseWideViewPort(true);                         //数据全展开显示到页面
    }

    private void selectNavi(int index) {
        layoutMain.setSelected(index == 0);
        layoutGov.setSelected(index == 1);
        layoutService.setSelected(index == 2);
        layoutI.setSelected(index == 3);
    }

    /**
     * The listener is created by a field initializer, so it already exists when initView attaches
     * it during onCreateView.
     */
    private View.OnClickListener mClicklistener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.navi1:if (mContext != null) ((MainActivity)mContext).setCurrentPager(0);break;
                case R.id.navi2:if (mContext != null) ((MainActivity)mContext).setCurrentPager(1);break;
                case R.id.navi3:if (mContext != null) ((MainActivity)mContext).setCurrentPager(3);break;
                case R.id.navi4:if (mContext != null) ((MainActivity)mContext).setCurrentPager(2);break;
            }
        }
    };
}
