/*
 * Robolectric tests for the news detail screen. Each test builds the activity from an Intent that
 * carries one list item's extras, lets the main looper run, and then drives the WebView through
 * its Robolectric shadow. A load counts as finished when the shadow's WebChromeClient is called
 * with progress 100. Font, favourite, download and long-press actions are checked both before and
 * after that point. Favourites and the default font size are static fields, so resetStatics resets
 * them before every test.
 */
package com.veltaren.beihai_gov;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.greendaobean.DownloadNewsBean;
import com.veltaren.beihai_gov.utils.AppSettingUtils;
import com.veltaren.beihai_gov.utils.DbController;
import com.veltaren.beihai_gov.utils.FavoriteUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every WebView here uses the archiving shadow. The download test relies on it to write news.mht,
 * or to fail when that path is a directory.
 */
@org.robolectric.annotation.Config(shadows = ShadowArchivingWebView.class)
public class NewsDetailActivityTest extends AppTestBase {

    /**
     * Page and image URLs are resolved under this base. The download tests compare fetched images
     * with files of the same name under stubs/server/data/files.
     */
    private static final String FILES = "http://m.gov-portal.example:9087/files/";
    private static final String PAGE = FILES + "news.html";

    @Before
    public void resetStatics() {
        // Static state lives on between tests in the same JVM. If it were not cleared, a favourite
        // left by one test would make favouriteToggles see a duplicate.
        FavoriteUtils.favoriteNewsDatas.clear();
        // A saved text zoom of 175 from the font test must not leak into activities opened by
        // later tests.
        AppSettingUtils.defaultNewsFontSize = Config.STANDARD_FONT_SIZE;
    }

    // 列表点击时放入的数据
    private static Intent news(String url) {
        // The id 680001 is what the read report's docId must echo. pic1.png is the thumbnail the
        // download test expects to be fetched.
        return new Intent(app(), NewsDetailActivity.class).putExtra("newsTitle", "全市重点项目集中开工")
                .putExtra("newsUrl", url).putExtra("newsImageUrl", FILES + "pic1.png")
                .putExtra("newsDate", "2024-06-20").putExtra("id", "680001");
    }

    private static NewsDetailActivity open(Intent intent) {
        // setup() runs create, start and resume. Idling the main looper then lets posted work
        // settle before any assertion.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    // 网页加载完成
    private static NewsDetailActivity loaded(NewsDetailActivity detail) {
        WebView web = web(detail);
        // Progress 100 is the only signal the tests use to mark a page finished. Before it, the
        // font, favourite and long-press actions do nothing.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return detail;
    }

    private static WebView web(Activity detail) {
        return detail.findViewById(R.id.news_webView);
    }

    private static int icon(Activity detail, int id) {
        // Gives the resource id the ImageView's drawable was created from, so it can be compared
        // with R.drawable values.
        return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity detail, int id) {
        detail.findViewById(id).performClick();
    }

    private static void touch(View view, float x) {
        // Sends only an ACTION_DOWN at x, with y fixed at 10. x=0 lands on the slider's left end
        // and x=10000 is far past its right end, so the two calls hit both limits.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    // WebView把长按交给内核，内核再回调长按监听
    private static void longPress(WebView web) {
        // Calls the listener the activity registered on the WebView directly, standing in for the
        // engine's callback.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
    }

    @Test
    public void loadsPageReportsReadAndKeepsFontSize() {
        // Permissions are granted first because the read report checked below must carry the IMEI.
        grantPermissions();
        NewsDetailActivity detail = open(news(PAGE));
        // The newsUrl extra is loaded unchanged.
        assertEquals(PAGE, shadowOf(web(detail)).getLastLoadedUrl());
        // https 页面里的 http 脚本不加载
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web(detail).getSettings().getMixedContentMode());
        // The read report reaches the stub portal asynchronously, so the test waits for the first
        // submitDeviceReadData body before checking its imei, docId and docUrl.
        runUntil("submitDeviceReadData", () -> !sPortal.received("submitDeviceReadData").isEmpty());
        JsonObject read = sPortal.received("submitDeviceReadData").get(0);
        assertEquals(IMEI, read.get("imei").getAsString());
        assertEquals("680001", read.get("docId").getAsString());
        assertEquals(PAGE, read.get("docUrl").getAsString());
        assertImeiNotLogged();

        // 加载完成前字体按钮无效
        click(detail, R.id.btn_font);
        assertNull(ShadowDialog.getLatestDialog());
        click(loaded(detail), R.id.btn_font);
        Dialog font = ShadowDialog.getLatestDialog();
        assertTrue(font.isShowing());
        View slide = font.findViewById(R.id.slideFontSizeView);
        touch(slide, 0);
        // The slider's ends map to text zoom 75 and 175, so the range is 75 to 175 percent.
        assertEquals(75, web(detail).getSettings().getTextZoom());
        touch(slide, 10000);
        assertEquals(175, web(detail).getSettings().getTextZoom());
        font.findViewById(R.id.btn_close_font).performClick();
        assertFalse(font.isShowing());

        // 下次启动读出保存的字号，新打开的详情页使用它
        AppSettingUtils.defaultNewsFontSize = Config.STANDARD_FONT_SIZE;
        AppSettingUtils.readNewsFontSize(app());
        assertEquals(175, web(open(news(PAGE))).getSettings().getTextZoom());
    }

    @Test
    public void favouriteToggles() {
        // 没有权限：申请权限
        NewsDetailActivity earlier = open(news(PAGE));
        // Robolectric records the permission request as a started activity with the platform's
        // REQUEST_PERMISSIONS action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(earlier).getNextStartedActivity().getAction());
        // 加载完成前收藏无效
        click(earlier, R.id.btn_favorite);
        assertTrue(FavoriteUtils.favoriteNewsDatas.isEmpty());

        // This is a second activity for the same URL. Favourites are keyed by URL, as
        // checkIsFavoriteNews(PAGE) shows.
        NewsDetailActivity detail = loaded(open(news(PAGE)));
        click(detail, R.id.btn_favorite);
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        // A filled icon replaces the outline one once the page is in favourites.
        assertEquals(R.drawable.news_detail_favorite2, icon(detail, R.id.img_favorite));
        assertTrue(FavoriteUtils.checkIsFavoriteNews(PAGE));

        // 先打开的同一篇文章再收藏
        click(loaded(earlier), R.id.btn_favorite);
        // Even though earlier was opened before the favourite existed, its click still finds the
        // URL in the shared static list, so it refuses rather than adding a second entry.
        assertEquals("该文章已收藏，请勿重复收藏！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FavoriteUtils.favoriteNewsDatas.size());

        // 再点一次取消收藏
        click(detail, R.id.btn_favorite);
        assertTrue(FavoriteUtils.favoriteNewsDatas.isEmpty());
        // Removing the entry also restores the outline icon.
        assertEquals(R.drawable.news_detail_favorite, icon(detail, R.id.img_favorite));
    }

    @Test
    public void downloadsPageWithThumbnailOnce() {
        NewsDetailActivity detail = loaded(open(news(PAGE)));
        // Until a download record exists, the icon is ic_download_no.
        assertEquals(R.drawable.ic_download_no, icon(detail, R.id.iv_download));
        // 存档写不进去：不记下载
        File blocked = new File(NewsDetailActivity.basePathHtml, "news.mht");
        // With a directory at the archive path, FileOutputStream in the shadow fails, so the
        // archive callback receives null.
        assertTrue(blocked.mkdirs());
        click(detail, R.id.btn_download);
        runUntil("页面下载失败", () -> ShadowToast.showedToast("页面下载失败"));
        // A failed save writes no database row and leaves the icon unchanged. The directory is
        // then removed so the next attempt can succeed.
        assertTrue(DbController.getInstance(app()).searchAll().isEmpty());
        assertEquals(R.drawable.ic_download_no, icon(detail, R.id.iv_download));
        assertTrue(blocked.delete());

        click(detail, R.id.btn_download);
        runUntil("页面下载成功", () -> ShadowToast.showedToast("页面下载成功"));
        List<DownloadNewsBean> records = DbController.getInstance(app()).searchAll();
        assertEquals(1, records.size());
        DownloadNewsBean saved = records.get(0);
        assertEquals("全市重点项目集中开工", saved.getTitle());
        assertEquals("file://" + NewsDetailActivity.basePathHtml + "/news.mht", saved.getFilePath());
        assertEquals(new File(NewsDetailActivity.baseImageUrl), new File(saved.getImgUrl()).getParentFile());
        // The thumbnail is stored in baseImageUrl. Its length matching the stub server's pic1.png
        // shows the whole image was copied.
        assertEquals(new File("stubs/server/data/files/pic1.png").length(), new File(saved.getImgUrl()).length());
        assertEquals(R.drawable.ic_download_yes, icon(detail, R.id.iv_download));

        click(detail, R.id.btn_download);
        // A second click only shows a toast and writes no new row.
        assertEquals("当前页面已下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DbController.getInstance(app()).searchAll().size());
        // A new activity for the same URL shows the downloaded icon at once, so the state does not
        // depend on the activity instance.
        assertEquals(R.drawable.ic_download_yes, icon(open(news(PAGE)), R.id.iv_download));

        // 没有图片的页面直接记下
        NewsDetailActivity spec = loaded(open(news(FILES + "spec.html").putExtra("newsImageUrl", "")));
        click(spec, R.id.btn_download);
        runUntil("第二条下载", () -> DbController.getInstance(app()).searchAll().size() == 2);
        assertEquals("页面下载成功", ShadowToast.getTextOfLatestToast());

        // 下载的副本不能收藏和分享
        NewsDetailActivity copy = loaded(open(news(saved.getFilePath())));
        click(copy, R.id.btn_favorite);
        assertEquals("当前页面已经下载至本地", ShadowToast.getTextOfLatestToast());
        click(copy, R.id.btn_share);
        assertEquals("当前页面已下载至本地，无法分享到网络", ShadowToast.getTextOfLatestToast());
        assertTrue(FavoriteUtils.favoriteNewsDatas.isEmpty());
    }

    @Test
    public void shareAndLongPressDialog() {
        NewsDetailActivity detail = open(news(PAGE));
        WebView web = web(detail);
        // The image hit is set before loading, so the first long press would find an image if it
        // were not ignored.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, FILES + "pic2.png"));
        // 加载完成前长按无反应
        longPress(web);
        assertNull(ShadowDialog.getLatestDialog());

        // 长按文字不弹出图片的对话框
        loaded(detail);
        // An UNKNOWN_TYPE hit, such as text, still opens no dialog after loading.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        longPress(web);
        assertNull(ShadowDialog.getLatestDialog());
        // The image hit is restored for the long presses further down.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, FILES + "pic2.png"));

        // 每个平台定制分享内容后完成
        AlertDialog share = null;
        // There are five share targets, item indexes 0 to 4. The share button reopens the chooser
        // each time, and each pick raises exactly one toast, so the toast count equals i + 1.
        for (int i = 0; i < 5; i++) {
            click(detail, R.id.btn_share);
            share = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("分享到", shadowOf(share).getTitle());
            shadowOf(share).clickOnItem(i);
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }

        // 长按图片：保存图片
        longPress(web);
        Dialog press = ShadowDialog.getLatestDialog();
        assertTrue(press.isShowing());
        // The long-press dialog reuses the share layout. Its wechat moments button saves the
        // image, closes the dialog and shows a toast with the saved path.
        press.findViewById(R.id.share_btn_wechat_moments).performClick();
        assertFalse(press.isShowing());
        runUntil("图片已保存", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
        // The path is taken from the toast text after the prefix. The file must be in a
        // download_code folder and match pic2.png in size.
        File picture = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存至".length()));
        assertEquals("download_code", picture.getParentFile().getName());
        assertEquals(new File("stubs/server/data/files/pic2.png").length(), picture.length());

        // 长按图片：分享到QQ
        longPress(web);
        press.findViewById(R.id.share_btn_qq).performClick();
        // The QQ button opens a new share chooser, a different dialog object from the last one in
        // the loop.
        assertNotSame(share, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backGoesBackInPageHistoryFirst() {
        NewsDetailActivity detail = open(news(PAGE));
        // Drains the permission request started on open, so the next started activity is the dial
        // intent.
        shadowOf(detail).getNextStartedActivity();
        WebView web = web(detail);
        // 网页里的链接在本页打开，其他协议交给系统
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, FILES + "gov.html");
        // A link on the same scheme is loaded back into this WebView.
        assertEquals(FILES + "gov.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(PAGE);
        // Two history entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory(FILES + "gov.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345");
        // The tel: link is not loaded. It goes out as an ACTION_VIEW intent carrying the same URI.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        click(detail, R.id.go_back);
        // The on-screen back button goes back one page and keeps the activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(detail.isFinishing());
        detail.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Sending the back key straight to onKeyUp finishes the activity here.
        assertTrue(detail.isFinishing());
    }
}
