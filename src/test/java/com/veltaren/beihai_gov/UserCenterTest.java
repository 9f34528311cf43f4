/*
 * Robolectric tests for the user-centre tab of MainActivity. openUserCentre switches to the tab
 * and returns its fragment view, and tap clicks an item there and reads the Intent that the click
 * started. The tests then build the target activity from that same Intent to drive it further. The
 * first test follows each item to its screen; the second walks the update check from the
 * permission request to the update dialog, the failed download and the up-to-date case.
 */
package com.veltaren.beihai_gov;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTestBase {

    // 主界面底部栏点“我的”
    private static View openUserCentre(MainActivity main) {
        // The tab is reached through the view of the fragment tagged mainPagerFragment. The title
        // assertion fails at once if the click did not switch tabs, and every later findViewById
        // on page searches the returned view.
        main.getSupportFragmentManager().findFragmentByTag("mainPagerFragment").getView().findViewById(R.id.navi3).performClick();
        assertEquals("个人中心", ((TextView) main.findViewById(R.id.appTitle)).getText().toString());
        return main.getSupportFragmentManager().findFragmentByTag("userPagerFragment").getView();
    }

    private static Intent tap(View page, Activity main, int id) {
        page.findViewById(id).performClick();
        // getNextStartedActivity removes and returns the oldest Intent not yet read, or null when
        // there is none. The result therefore belongs to this click only if every earlier started
        // Intent was already read.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // 弹出过的“版本更新”框
    private static List<Dialog> offers() {
        // getShownDialogs keeps the dialogs shown earlier in the test, so the size counts every
        // update offer ever shown. The second test relies on this to prove that no new offer
        // appeared.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> "版本更新".equals(String.valueOf(shadowOf(d).getTitle()))).collect(Collectors.toList());
    }

    @Test
    public void itemsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openUserCentre(main);
        assertEquals("V1.0.0", ((TextView) page.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(FavoriteActivity.class.getName(), tap(page, main, R.id.item_favorite).getComponent().getClassName());
        assertEquals(DownloadRecordsActivity.class.getName(), tap(page, main, R.id.item_my_download).getComponent().getClassName());
        Intent portal = tap(page, main, R.id.item_portal_url);
        assertEquals("门户网站", portal.getStringExtra("webTitle"));
        assertEquals("http://www.portal.example", portal.getStringExtra("webUrl"));

        // 新浪微博：网页加载完成后才能刷新
        Intent weibo = tap(page, main, R.id.item_weibo);
        assertEquals(WebBrowserActivity.class.getName(), weibo.getComponent().getClassName());
        // Building the browser from the tapped Intent gives it the extras set by the user-centre
        // item; setup() takes it through create, start and resume.
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, weibo).setup().get();
        WebView web = browser.findViewById(R.id.mWebView);
        runUntil("weibo page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://weibo.com/u/1000000000?topnav=1&wvr=6&topsug=1&is_hot=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("新浪微博", text(browser, R.id.title));
        browser.findViewById(R.id.refresh).performClick();
        // With no progress report yet, the click gives no reload. Feeding 100 to the page's
        // WebChromeClient marks loading as done, and after that the same click raises the count
        // from 0 to 1.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        browser.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        browser.findViewById(R.id.go_back).performClick();
        assertTrue(browser.isFinishing());

        // 微信公众号和关于我们
        Activity weixin = Robolectric.buildActivity(WeiXinActivity.class, tap(page, main, R.id.item_wechat)).setup().get();
        weixin.findViewById(R.id.go_back).performClick();
        assertTrue(weixin.isFinishing());
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, tap(page, main, R.id.item_about_us)).setup().get();
        assertEquals("V1.0.0", text(about, R.id.tv_about_version));
        about.findViewById(R.id.go_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void checkForUpdateOffersNewerVersionOrSaysLatest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openUserCentre(main);
        // 没有权限时先申请
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(page, main, R.id.item_update).getAction());

        grantPermissions();
        page.findViewById(R.id.item_update).performClick();
        runUntil("版本更新", () -> offers().size() == 1);
        AlertDialog offer = (AlertDialog) offers().get(0);
        assertEquals("更新版本：V1.1.0\n\n更新内容：\n修复已知问题", shadowOf(offer).getMessage());
        // 下载的安装包不是本应用签名，不安装
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main-looper tasks queued by the click before the wait begins.
        shadowOf(Looper.getMainLooper()).idle();
        runUntil("下载失败！", () -> ShadowToast.showedToast("下载失败！"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Setting the package's versionName to 1.1.0 makes it equal to the offered V1.1.0, so the
        // next check has nothing newer to offer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1.0";
        page.findViewById(R.id.item_update).performClick();
        runUntil("已是最新版本", () -> ShadowToast.showedToast("已是最新版本"));
        // The count is still one because it includes the earlier offer, which proves that no
        // second offer dialog was shown.
        assertEquals(1, offers().size());
    }
}
