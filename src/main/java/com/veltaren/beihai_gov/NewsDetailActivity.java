/*
 * Shows one news page in a WebView and lets the reader change text zoom, toggle a favorite, share
 * the page, save a long-pressed image, and keep the page offline as a web archive. onCreate reads
 * the intent extras into fields, builds the two bottom dialogs, wires every button to one shared
 * click listener, and loads the URL once the WebView has been laid out. The WebChromeClient sets
 * webViewLoadState, which blocks the font dialog, the favorite button and the image long-press
 * dialog until progress reaches 100. A download saves the archive first, then optionally a
 * thumbnail, and only then writes the DbController record that sets isDownload.
 */
package com.veltaren.beihai_gov;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.mob.MobSDK;
import com.veltaren.beihai_gov.callback.LoadingDialogCallback;
import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.greendaobean.DownloadNewsBean;
import com.veltaren.beihai_gov.utils.AppSettingUtils;
import com.veltaren.beihai_gov.utils.DbController;
import com.veltaren.beihai_gov.utils.FavoriteUtils;
import com.veltaren.beihai_gov.utils.Tools;
import com.veltaren.beihai_gov.view.SlideFontSizeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 新闻详情/网页浏览
 *
 */
public class NewsDetailActivity extends BaseActivity {

    /**
     * Measured WebView width in pixels, used to scale the progress bar. It stays 0 until the
     * posted Runnable in initView runs after layout.
     */
    private int loadWidth = 0;

    private static final String TAG = "NewsDetailActivity";

    private WebView newsWebView;

    private String newsTitle = "";

    private String newsUrl = "";

    private String newsImageUrl = "";

    private String newsDate = "";

    private String id="";

    /**
     * Extra of the most recent long-press hit test. It is stored on every long press, even when
     * the dialog is not shown, and both image actions read it.
     */
    private String imgPath = "";

    private Dialog slideFontSizeDialog;

    private Dialog shareDialog;

    private SlideFontSizeView slideFontSizeView;

    private View loadBar;

    /**
     * Mirrors whether newsUrl is in the favorites store. It is set from FavoriteUtils in initView
     * and flipped by the favorite button.
     */
    private boolean favoriteState = false;

    /**
     * True only while the last reported load progress is exactly 100. It gates the font dialog,
     * the favorite button and the image long-press dialog.
     */
    private boolean webViewLoadState = false;

    private DbController mDbController;
    /**
     * Static paths, resolved once when the class is loaded. Web archives go directly in
     * basePathHtml, and thumbnails go in its pics subfolder.
     */
    public static final String basePathHtml= Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeiHaiHtmls";
    public static final String baseImageUrl= Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeiHaiHtmls/pics";
    /**
     * Set at start-up from a DbController lookup by htmlName, and set again after a download
     * succeeds, so a page that is already stored is not archived twice.
     */
    private boolean isDownload = false;

    /**
     * Last path segment of newsUrl with a trailing .html removed. It is used both as the archive
     * file name and as the DbController lookup key. It stays null when the extra is empty.
     */
    private String htmlName;

    private ImageView imgFavorite;
    private ImageView  ivDownload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // resolveNewsData must run before initView, because initView reads newsUrl, htmlName and
        // mDbController. MobSDK is initialised before any share action can run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        MobSDK.init(this);
        resolveNewsData();
        initView();
        requestPermissions();
    }

    /**
     * 初始化传过来的数据
     */
    private void resolveNewsData() {
        // Every extra may be absent. In that case the field becomes null and replaces its ""
        // default.
        Intent intent = getIntent();
        newsTitle = intent.getStringExtra("newsTitle");
        newsUrl = intent.getStringExtra("newsUrl");
        if(!TextUtils.isEmpty(newsUrl)){
            newsUrl = newsUrl.trim();
            if(newsUrl.endsWith(".html")){
                // Example: for a URL ending in a/b/123.html, lastIndexOf("/") points just before
                // 123 and lastIndexOf(".") points at .html, so htmlName is 123.
                htmlName = newsUrl. substring(newsUrl.lastIndexOf("/") +1 , newsUrl.lastIndexOf("."));
            }else{
                // Without a .html suffix, everything after the last slash is kept. For example,
                // a/b/detail?id=5 gives detail?id=5.
                htmlName = newsUrl. substring(newsUrl.lastIndexOf("/") +1 , newsUrl.length());
            }
        }
        newsImageUrl = intent.getStringExtra("newsImageUrl");
        newsDate = intent.getStringExtra("newsDate");
        id=intent.getStringExtra("id");
        mDbController = DbController.getInstance(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Both dialogs are built before any listener is set, so the show and dismiss helpers
        // normally find them non-null.
        setModFontSizeDialog();
        setShareDialog();
        findViewById(R.id.go_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_font).setOnClickListener(clickListener);
        findViewById(R.id.btn_favorite).setOnClickListener(clickListener);
        findViewById(R.id.btn_share).setOnClickListener(clickListener);
        findViewById(R.id.btn_download).setOnClickListener(clickListener);
        imgFavorite = findViewById(R.id.img_favorite);
        // newsWebView must be assigned before setWebViewConfig, because that method sets the zoom
        // through the field rather than through its parameter.
        newsWebView = findViewById(R.id.news_webView);
        ivDownload = findViewById(R.id.iv_download);
        loadBar = findViewById(R.id.load_bar);
        setWebViewConfig(newsWebView);
        setWebViewEvent(newsWebView);
        favoriteState = false;
        webViewLoadState = false;
        // Loading inside post defers it until after layout, so getWidth returns the real width
        // instead of 0. The progress bar needs that width.
        newsWebView.post(new Runnable() {                                 //post，是往UI线程放置一个Runnable对象，待线程空闲时，去执行Runnable对象
            @Override
            public void run() {
                loadWidth = newsWebView.getWidth();
                newsWebView.loadUrl(newsUrl);
            }
        });


        // Favorite state is keyed by the full URL. The download state below is keyed by htmlName.
        boolean isFavorite = FavoriteUtils.checkIsFavoriteNews(newsUrl);
        //根据收藏状态设置收藏图标
        favoriteState = isFavorite;
        if (favoriteState){
            imgFavorite.setImageDrawable(getResources().getDrawable(R.drawable.news_detail_favorite2));
        }else{
            imgFavorite.setImageDrawable(getResources().getDrawable(R.drawable.news_detail_favorite));
        }
        if(mDbController.searchByWhere(htmlName)!=null){
            isDownload = true;
            ivDownload.setImageResource(R.drawable.ic_download_yes);
        }else{
            isDownload = false;
            ivDownload.setImageResource(R.drawable.ic_download_no);
        }
    }

    /**
     * 配置WebView
     * @param webView
     */
    private void setWebViewConfig(WebView webView) {
        // The settings below enable JavaScript, DOM storage, app cache and databases, wide
        // viewport, file access and the zoom controls for the loaded page.
        WebSettings webSetting = webView.getSettings();

        // 开启JavaScript支持
        webSetting.setJavaScriptEnabled(true);
        //支持本地缓存，能自动保存或者能获取保存过的localStorage对象
        webSetting.setDomStorageEnabled(true);
        //启用应用缓存和数据库
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        //设置加载进来的页面自适应手机屏幕
        webSetting.setLoadWithOverviewMode(true);
        //允许JS自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setGeolocationEnabled(true);
        //允许访问文件
        webSetting.setAllowFileAccess(true);
        //自适应屏幕
        webSetting.setUseWideViewPort(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(true);
        //设置文字字体
        resetWebViewFontSize(newsWebView, AppSettingUtils.defaultNewsFontSize);
        ////https页面只加载http的图片等被动内容，不加载http脚本（5.0）
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Android 5.0 on, the compatibility mode lets an HTTPS page load some HTTP
            // subresources instead of blocking all of them.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //支持插件
        webSetting.setPluginState(WebSettings.PluginState.ON);
        /**
         * webview下载相关
         * 由于webview Downloadlistener内部并未实现文件下载，需要自己实现下载我们只是做了跳转
         */
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not stored in the app. The URL is handed to whatever app can view
                // it as a browsable link.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and the selector leaves the system to resolve the handler
                // only from the action, category and data.
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    // If no app matches, the exception is caught and the tap does nothing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //没有能打开该链接的应用
                }
            }
        });
        //长按监听
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes what was under the finger. For images, getExtra holds the
                // image source URL.
                WebView.HitTestResult result = webView.getHitTestResult();

                Log.e(TAG, "onLongClick: "+result.getExtra() );
                imgPath = result.getExtra();
                //只有长按图片时才弹出保存、分享图片的对话框
                int type = result.getType();
                // The dialog opens only after the page has fully loaded, and only on a plain image
                // or an image inside a link.
                if(webViewLoadState && (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)){
                    showShareDialog();
                }
                // Returning false leaves the long press unconsumed, so the WebView's own default
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * 设置网页事件
     * @param view
     */
    private void setWebViewEvent(WebView view) {
        // Every navigation is intercepted, and the method always returns true. HTTP and HTTPS
        // links are reloaded in this same WebView. Any other scheme, such as tel:, is sent out as
        // a browsable VIEW intent. Failures, including the case where no handler exists, are
        // swallowed.
        view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //针对电话等自定义协议实现外部打开，避免由于自定义协议导致的页面异常问题
                if(url.startsWith("http:")|| url.startsWith("https:")){
                    view.loadUrl(url);
                }else{
                    try{
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }catch(Exception e){

                    }
                }
                return true;
            }
        });

        view.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "onProgressChanged:" + newProgress);
                // This is reset on every callback, so a new navigation that reports less than 100
                // disables the gated actions again.
                webViewLoadState = newProgress == 100;
                if (newProgress > 0 && newProgress < 100) {
                    ViewGroup.MarginLayoutParams barLayoutParams
                            = (ViewGroup.MarginLayoutParams) loadBar.getLayoutParams();
                    // When the bar has no layout params yet, a fallback is built with a height of
                    // 2dp. Its width is overwritten on the next line.
                    if (barLayoutParams == null) {
                        barLayoutParams = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dp2px(NewsDetailActivity.this, 2));
                    }
                    // The bar width is proportional to progress. For example, with loadWidth 1080
                    // and progress 40, the width is 40 × 1080 / 100 = 432 px.
                    barLayoutParams.width = (int) (newProgress * loadWidth / 100f);
                    loadBar.setLayoutParams(barLayoutParams);

                    if (loadBar.getVisibility() == View.INVISIBLE) {
                        loadBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // At progress 0 or 100 the bar is hidden, but its width keeps its last value
                    // until the next partial update.
                    if (loadBar.getVisibility() == View.VISIBLE) {
                        loadBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 重置网页的字体大小
     * @param view
     * @param fontSize
     */
    private void resetWebViewFontSize(WebView view, int fontSize) {
        //字号13对应75%，每增加一号缩放比例增加25%
        int progress = (int) (100f * (fontSize - Config.MIN_NEWS_FONT_SIZE) / (Config.MAX_NEWS_FONT_SIZE - Config.MIN_NEWS_FONT_SIZE));
        // The result maps the font range onto a text zoom of 75 to 175. MIN_NEWS_FONT_SIZE gives 0
        // + 75 = 75, and MAX_NEWS_FONT_SIZE gives 100 + 75 = 175. The cast truncates values in
        // between.
        progress += 75;
        view.getSettings().setTextZoom(progress);
    }

    /**
     * 设置改变字体大小弹框
     */
    private void setModFontSizeDialog() {
        // The dialog uses the full width, is anchored to the bottom edge and slides up. The share
        // dialog below is set up the same way.
        slideFontSizeDialog = new Dialog(this, R.style.lcdialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_font_size, null);
        slideFontSizeDialog.setContentView(view);
        slideFontSizeDialog.setCancelable(true);
        slideFontSizeDialog.setCanceledOnTouchOutside(true);

        Window window = slideFontSizeDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowAnimations(R.style.lcdialog_animation_bottom_to_top);
        }

        slideFontSizeView = view.findViewById(R.id.slideFontSizeView);
        // The slider starts from the stored setting, which matches the zoom applied in
        // setWebViewConfig.
        slideFontSizeView.setCurrentProgress(AppSettingUtils.defaultNewsFontSize);
        slideFontSizeView.setProgressChangeEvent(fontSizeChangeListener);

        // The close button uses the shared click listener, which dismisses the dialog in the
        // btn_close_font case.
        view.findViewById(R.id.btn_close_font).setOnClickListener(clickListener);
    }

    /**
     * 设置分享弹框
     */
    private void setShareDialog() {
        shareDialog = new Dialog(this, R.style.lcdialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        shareDialog.setContentView(view);
        shareDialog.setCancelable(true); //设置可取消
        shareDialog.setCanceledOnTouchOutside(true); //设置点外侧消失

        Window window = shareDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowAnimations(R.style.lcdialog_animation_bottom_to_top);
        }

        // All share-dialog buttons go through the shared click listener. The actual behaviour
        // depends on each button's case there.
        view.findViewById(R.id.share_btn_sina).setOnClickListener(clickListener);
        view.findViewById(R.id.share_btn_wechat).setOnClickListener(clickListener);
        view.findViewById(R.id.share_btn_wechat_moments).setOnClickListener(clickListener);
        view.findViewById(R.id.share_btn_qq).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_close_share).setOnClickListener(clickListener);
    }


    /**
     * Each slider change applies the zoom at once and saves the size through AppSettingUtils, so
     * the next page opens with it.
     */
    private SlideFontSizeView.ProgressChangeEvent fontSizeChangeListener = new SlideFontSizeView.ProgressChangeEvent() {
        @Override
        public void onProgressChange(int currentProgress) {
            resetWebViewFontSize(newsWebView, currentProgress);
            AppSettingUtils.resetNewsFontSize(NewsDetailActivity.this, currentProgress);
        }
    };

    private void showModFontSizeDialog() {
        // The null checks guard against a call made before initView has built the dialog.
        if (null == slideFontSizeDialog) return;

        slideFontSizeDialog.show();
    }

    private void showShareDialog() {
        if (null == shareDialog) return;

        shareDialog.show();
    }
    private void dismissModFontSizeDialog() {
        if (null == slideFontSizeDialog) return;

        slideFontSizeDialog.dismiss();
    }

    private void dismissShareDialog() {
        if (null == shareDialog) return;

        shareDialog.dismiss();
    }

    /**
     * One listener serves the toolbar buttons and the buttons inside both dialogs. It dispatches
     * on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back:
                    // Same behaviour as onKeyUp: go back in the WebView history if possible,
                    // otherwise close the activity.
                    if (newsWebView.canGoBack()) {
                        newsWebView.goBack();
                    }else {
                        finish();
                    }
                    break;
                case R.id.btn_font:
                    if(webViewLoadState) {
                        showModFontSizeDialog();
                    }
                    break;
                case R.id.btn_favorite:
                    if(webViewLoadState) {
                        if(newsTitle==null||newsTitle.equals("")){
                            Toast.makeText(NewsDetailActivity.this,"网页加载中，请稍后！",Toast.LENGTH_SHORT).show();
                        }else{
                            if(newsUrl.startsWith("file://")){
                                Tools.showToast(NewsDetailActivity.this,"当前页面已经下载至本地");
                                return;
                            }else {
                                if (!favoriteState) {
                                    // The return code from FavoriteUtils picks the outcome: 1
                                    // means added, 0 means already present, -1 means failure. Any
                                    // other value shows nothing and leaves the state unchanged.
                                    switch (FavoriteUtils.addFavoriteNews(NewsDetailActivity.this, newsImageUrl, newsDate, newsTitle, newsUrl)) {
                                        case 1:

                                            Toast.makeText(NewsDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                                            favoriteState = true;
                                            imgFavorite.setImageDrawable(getResources().getDrawable(R.drawable.news_detail_favorite2));
                                            break;
                                        case 0:
                                            Toast.makeText(NewsDetailActivity.this, "该文章已收藏，请勿重复收藏！", Toast.LENGTH_SHORT).show();
                                            break;
                                        case -1:
                                            Toast.makeText(NewsDetailActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                } else {
                                    // Removal does not check a result. The icon and the state are
                                    // reset unconditionally.
                                    FavoriteUtils.deleteFavoriteNews(NewsDetailActivity.this, newsUrl);
                                    favoriteState = false;
                                    imgFavorite.setImageDrawable(getResources().getDrawable(R.drawable.news_detail_favorite));

                                }
                            }
                        }

                    }
                    break;
                case R.id.btn_share:
                    // Local archives are not shared. Online pages go through initShare.
                    if(newsUrl.startsWith("file://")){
                        Tools.showToast(NewsDetailActivity.this,"当前页面已下载至本地，无法分享到网络");
                        return;
                    }else{
                        initShare();
                    }
                    break;
                case R.id.btn_download:
                    if(isDownload){
                        //当前网页已经下载
                        Tools.showToast(NewsDetailActivity.this,"当前页面已下载");
                    }else{
                        //网页保存到外部存储的BeiHaiHtmls目录
                        File file = new File(basePathHtml);
                        // The directory is created on demand under the static basePathHtml path.
                        if (!file .exists()){
                            file .mkdirs();
                        }
                        // For example, htmlName 123 gives basePathHtml/123.mht.
                        final String target = file.getAbsolutePath()+"/"+htmlName+".mht";
                        //网页存档写好后才记下载记录，写入失败时回调null
                        newsWebView.saveWebArchive(target, false, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String savedPath) {
                                if (savedPath == null) {
                                    Tools.showToast(NewsDetailActivity.this,"页面下载失败");
                                    return;
                                }
                                SimpleDateFormat sdf1 =new SimpleDateFormat("yyyy-MM-dd");
                                String d1 = sdf1.format(new Date());
                                DownloadNewsBean downloadNewsBean = new DownloadNewsBean(null,newsTitle,htmlName,newsDate,d1,"file://"+target,newsImageUrl,false);
                                // With no thumbnail URL the record is written at once. Otherwise
                                // downloadSmallPic writes it only after the image arrives.
                                if(TextUtils.isEmpty(newsImageUrl)){
                                    //不下载网页中的图片
                                    mDbController.insertOrReplace(downloadNewsBean);
                                    isDownload = true;
                                    ivDownload.setImageResource(R.drawable.ic_download_yes);
                                    Tools.showToast(NewsDetailActivity.this,"页面下载成功");
                                }else{
                                    //下载缩率图
                                    downloadSmallPic(downloadNewsBean);
                                }
                            }
                        });

                    }
                    break;
                case R.id.btn_close_font:
                    dismissModFontSizeDialog();
                    break;
                case R.id.btn_close_share:
                    dismissShareDialog();
                    break;
                // This shares only the last long-pressed image (imgPath) through the one-key share
                // menu.
                case R.id.share_btn_qq:
                    dismissShareDialog();
                    OnekeyShare oks = new OnekeyShare();
                    //关闭sso授权
                    oks.disableSSOWhenAuthorize();
                    oks.setImageUrl(imgPath);

                    oks.show(NewsDetailActivity.this);
                    break;
                // This button closes the dialog and saves the long-pressed image to local storage.
                case R.id.share_btn_wechat_moments:
                    dismissShareDialog();
                    initSave();
                    break;
                case R.id.share_btn_sina:
                    break;
                case R.id.share_btn_wechat:
                    break;
            }
        }
    };

    /***
     * 动态权限申请
     */
    private void requestPermissions() {
        // 申请的权限必须要和Manifest中申请的权限一致，不然会被拒绝
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When either permission is missing, the request is made and nothing is posted on this
        // launch. The device report below is sent only if both permissions were already granted at
        // onCreate.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            //尚未获得权限，发起申请
            EasyPermissions.requestPermissions(this, "该功能需要获取权限", 0, permissions);
        } else {
            //已经获得了权限
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);//获取手机IMEI码，全球唯一
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            return;
            }
            // The device id, document id and page URL are packed into one JSON string and sent as
            // the form field "param". The response is only logged.
            String imei=telephonyManager.getDeviceId();
            JSONObject param = new JSONObject();
            try {
                param.put("imei",imei);
                param.put("docId",id);
                param.put("docUrl",newsUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("手机参数","requestPermissions: "+id );
            OkGo.<String>post("http://portal.example:9087/news/app/submitDeviceReadData").params("param",param.toString()).
                    execute(new LoadingDialogCallback(NewsDetailActivity.this,false) {
                @Override
                public void onSuccess(Response<String> response) {
                    Log.e(TAG, "接口数据: "+response.body() );
                }
            });
        }
    }

    /**
     * A one-key share menu with a per-platform callback. Most platforms get the title, the page
     * URL as text and link, and newsImageUrl.
     */
    private void   initShare(){
                    OnekeyShare  oks = new OnekeyShare();
                    //关闭sso授权
                    oks.disableSSOWhenAuthorize();
                    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                            if ("SinaWeibo".equals(platform.getName())) {  //新浪微博
                                paramsToShare.setText(newsUrl);
                                paramsToShare.setImageUrl(newsImageUrl);
                                paramsToShare.setTitle(newsTitle);

                            }
                            if ("Wechat".equals(platform.getName())) {      //微信好友
                                paramsToShare.setTitle(newsTitle);
                                paramsToShare.setText(newsUrl);
                                paramsToShare.setImageUrl(newsImageUrl);
                                paramsToShare.setUrl(newsUrl);
                                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                            }
                            if ("WechatMoments".equals(platform.getName())) {   //微信朋友圈
                                paramsToShare.setTitle(newsTitle);
                                paramsToShare.setText(newsUrl);
                                paramsToShare.setImageUrl(newsImageUrl);
                                paramsToShare.setUrl(newsUrl);
                                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                            }
                            if ("WechatFavorite".equals(platform.getName())) {  //微信收藏
                                paramsToShare.setTitle(newsTitle);
                                paramsToShare.setText(newsTitle);
                                if(TextUtils.isEmpty(newsImageUrl)){
                                 // In this one branch, if there is no image URL, the bundled logo
                                 // bitmap is sent as image data instead.
                                 Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.mipmap.bhgov_logo)).getBitmap();
                                    paramsToShare.setImageData(bitmap);
                                }else{
                                    paramsToShare.setImageUrl(newsImageUrl);
                                }

                                paramsToShare.setUrl(newsUrl);
                                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                            }
                            if ("QQ".equals(platform.getName())) {   //QQ好友
                                paramsToShare.setTitle(newsTitle);
                                paramsToShare.setTitleUrl(newsUrl);
                                paramsToShare.setText(newsUrl);
                                paramsToShare.setImageUrl(newsImageUrl);

                            }
                            if("QZone".equals(platform.getName())){     //QQ空间
                                paramsToShare.setTitle(newsTitle);
                                paramsToShare.setTitleUrl(newsUrl);
                                paramsToShare.setText(newsUrl);
                                paramsToShare.setImageUrl(newsImageUrl);
                            }
                        }
                    });

                    // The result callbacks only give feedback: a toast on success or error, and a
                    // log entry on cancel.
                    oks.setCallback(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                            // 分享成功
                            platform.getName();
                            Toast.makeText(NewsDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onError(Platform platform, int action, Throwable throwable) {
                            // 分享失败 （分享事件监听）
                            Toast.makeText(NewsDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            // 分享被取消 （取消监听事件）
                            Log.d("ShareLogin", "onCancel ---->  分享取消");
                        }
    });
                    oks.show(NewsDetailActivity.this);
    }

    private void initSave(){
        // The image is saved to a download_code folder in external storage. The current time in
        // milliseconds is used as the file name, so repeated saves do not overwrite each other.
        String savePath = Environment.getExternalStorageDirectory() + "/" + "download_code" + "/";
        String fileName = System.currentTimeMillis() + ".jpg";
        //下载
        OkGo.<File>get(imgPath)
                .tag(this)
                .execute(new FileCallback(savePath, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        Tools.showToast(NewsDetailActivity.this, "图片已保存至" + response.body().getPath());
                    }
                });
    }

    /**
     * The thumbnail is fetched into baseImageUrl. Only on success is the bean's image URL pointed
     * at the local copy and the record inserted. If the fetch fails, no record is written and
     * isDownload stays false.
     */
    private void downloadSmallPic(final DownloadNewsBean downloadNewsBean) {
        final String fileName = System.currentTimeMillis() + ".jpg";
        OkGo.<File>get(newsImageUrl)
                .tag(this)
                .execute(new FileCallback(baseImageUrl, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        downloadNewsBean.setImgUrl(baseImageUrl+"/"+fileName);
                        mDbController.insertOrReplace(downloadNewsBean);
                        isDownload = true;
                        ivDownload.setImageResource(R.drawable.ic_download_yes);
                        Tools.showToast(NewsDetailActivity.this, "页面下载成功");
                    }
                });
    }

    /**
     * Same logic as the go_back button. Returning true consumes the back key, so the default
     * finish does not also run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        /**
         * 返回键优先让网页后退，无法后退时关闭页面
         */
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (newsWebView.canGoBack()) {
                newsWebView.goBack();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
