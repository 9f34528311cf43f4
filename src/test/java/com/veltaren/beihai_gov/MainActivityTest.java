/*
 * Drives MainActivity through bottom-bar page switching, the government service web page, the app
 * update flow, back-to-exit and BaseActivity's permission helpers. start grants permissions and
 * sets up the activity into mController and mMain, and finishMain destroys it after each test. The
 * update tests follow a fixed chain: waitDialog finds the offer by title, its positive button
 * starts the download, and the result leads to a refusal, a settings page opened for a result, or
 * an install intent. Dialog buttons are clicked and the main looper idled so that posted work runs
 * before each assertion.
 */
package com.veltaren.beihai_gov;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.fragment.MainFragemt;
import com.veltaren.beihai_gov.service.MsgPushService;
import com.veltaren.beihai_gov.utils.FileUtil;
import com.veltaren.stubserver.AppHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Kept so finishMain can destroy the activity; a test that destroys it itself sets this to
     * null so it is not destroyed twice.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    private MainActivity start() {
        // Permissions are granted before setup, so the activity starts with them; the permission
        // helper test relies on READ_PHONE_STATE already being granted.
        grantPermissions();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        return mMain;
    }

    /** 栏目列表是静态的：关闭主界面，不让它的页面留到下一个测试 */
    @After
    public void finishMain() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private static View page(MainActivity main, String tag) {
        // Pages are found by their fragment tag, so a page whose view has not been created yet
        // would throw here.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.appTitle)).getText().toString();
    }

    private static AlertDialog waitDialog(String title) {
        // Polls until the newest AlertDialog is showing with this title; String.valueOf turns a
        // missing title into "null", so an untitled dialog never matches.
        runUntil(title, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Sends a full press, key down then key up, as a real back button would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Drags along a row 5 px above the bottom edge from 90% of the width, moving 10% per step for
     * eight moves, so it ends at 10%; events come 10 ms apart and the release at 90 ms.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() - 5;
        float x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            x -= view.getWidth() * 0.1f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bottomBarSwitchesPagesWithTitlesAndPushServiceStarts() {
        MainActivity main = start();
        // The first service started by the app is the push service.
        assertEquals(MsgPushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ViewPager pager = main.findViewById(R.id.mViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("北海市人民政府", title(main));

        // 页面不能滑动切换
        swipeLeft(pager);
        // 500 ms of looper time lets any settle animation finish before checking that the page did
        // not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, pager.getCurrentItem());

        // navi3 我的 -> 页 3，navi2 政务 -> 页 1，navi1 首页 -> 页 0
        page(main, "mainPagerFragment").findViewById(R.id.navi3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("个人中心", title(main));
        page(main, "userPagerFragment").findViewById(R.id.navi2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("北海市人民政府", title(main));
        // The bar on the new page marks its own item as selected.
        assertTrue(page(main, "govPagerFragment").findViewById(R.id.navi2).isSelected());
        page(main, "govPagerFragment").findViewById(R.id.navi1).performClick();
        assertEquals(0, pager.getCurrentItem());
        // 页面视图重建过，未显示栏目之间仍只有一条分割线
        assertEquals(1, ((RecyclerView) page(main, "mainPagerFragment").findViewById(R.id.unshowList)).getItemDecorationCount());
        assertEquals(1, ((RecyclerView) page(main, "govPagerFragment").findViewById(R.id.unshowList)).getItemDecorationCount());
    }

    @Test
    public void govServicePageShowsServiceSite() {
        MainActivity main = start();
        // navi4 opens page 2, whose title is 政务服务.
        page(main, "mainPagerFragment").findViewById(R.id.navi4).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());
        assertEquals("政务服务", title(main));
        View service = page(main, "govServiceFragment");
        assertTrue(service.findViewById(R.id.navi4).isSelected());
        assertFalse(service.findViewById(R.id.navi1).isSelected());
        WebView web = service.findViewById(R.id.gov_service_webView);
        assertEquals(Config.GOV_SERVICE_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // 链接在本页内打开
        String link = Config.GOV_SERVICE_URL + "item/1";
        // shouldOverrideUrlLoading returns true and loads the link into the same web view, which
        // the last loaded URL then shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void updateDownloadsThenRefusesUnsignedPackage() {
        MainActivity main = start();
        // The update offer appears after start with no user action; its message is built from the
        // version name and the release notes.
        AlertDialog offer = waitDialog("版本更新");
        assertEquals("更新版本：V1.1.0\n\n更新内容：\n修复已知问题", String.valueOf(shadowOf(offer).getMessage()));
        click(offer, DialogInterface.BUTTON_POSITIVE);

        // The download completes but the package fails the check, so the refusal message dialog is
        // awaited.
        runUntil("校验结果", () -> "安装失败，安装包校验未通过！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Later dialogs replace the progress dialog as the latest, so every dialog shown is
        // searched for a progress dialog that reached 100 and is already dismissed.
        boolean progressDone = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressDone |= dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getProgress() == 100 && !dialog.isShowing();
        }
        assertTrue(progressDone);
        // The refused package file is deleted and no install activity is started.
        assertFalse(new File(FileUtil.getApkDownloadDir(), "baihai.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertImeiNotLogged();
    }

    @Test
    public void closingDuringUpdateDownloadStopsIt() throws Exception {
        start();
        waitDialog("版本更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 下载开始后、回答处理前关闭主界面
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the activity must dismiss the progress dialog; the controller is set to null
        // so finishMain skips it.
        mController.pause().stop().destroy();
        mController = null;
        assertFalse(progress.isShowing());
        // 下载不再回调：没有校验或安装
        AppHost.run(Duration.ofSeconds(2));
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** 下载的安装包与已安装的应用包名、签名一致；不允许安装未知应用。更新后返回打开的设置页 */
    private ShadowActivity.IntentForResult updateSignedPackage() {
        // The installed app and the archive at the download path get the same package name and
        // signature, so the package passes the check.
        PackageManager pm = app().getPackageManager();
        Signature signature = new Signature("30820122300d06092a864886f70d01010105000382010f00");
        shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(pm).setPackageArchiveInfo(new File(FileUtil.getApkDownloadDir(), "baihai.apk").getAbsolutePath(), archive);
        // Installs from unknown sources are not allowed yet, so the flow must open the settings
        // page for a result.
        shadowOf(pm).setCanRequestPackageInstalls(false);

        start();
        click(waitDialog("版本更新"), DialogInterface.BUTTON_POSITIVE);
        // Waits until the settings page has been started for a result, then takes that request off
        // the queue.
        runUntil("设置页", () -> shadowOf(mMain).peekNextStartedActivityForResult() != null);
        return shadowOf(mMain).getNextStartedActivityForResult();
    }

    @Test
    public void signedPackageInstallsOnceUnknownSourcesAllowed() {
        ShadowActivity.IntentForResult settings = updateSignedPackage();
        PackageManager pm = app().getPackageManager();
        File apk = new File(FileUtil.getApkDownloadDir(), "baihai.apk");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:com.veltaren.beihai_gov", settings.intent.getDataString());

        // 返回时仍不允许：提示，去授权再次打开设置
        shadowOf(mMain).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog ask = waitDialog("温馨提示");
        assertEquals("暂不升级并退出", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        settings = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        // 允许后返回：安装
        while (shadowOf(mMain).getNextStartedActivity() != null) ;
        shadowOf(pm).setCanRequestPackageInstalls(true);
        // Now that installs are allowed, the OK result leads straight to the install intent.
        shadowOf(mMain).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The package is passed as a FileProvider content URI with read permission granted, and
        // the file is kept for the installer.
        assertEquals(FileProvider.getUriForFile(mMain, "com.veltaren.beihai_gov.file_provider", apk), install.getData());
        assertTrue(apk.exists());
        assertFalse(mMain.isFinishing());
    }

    @Test
    public void declinedUnknownSourcesQuitsWithoutInstalling() {
        ShadowActivity.IntentForResult settings = updateSignedPackage();
        while (shadowOf(mMain).getNextStartedActivity() != null) ;
        shadowOf(mMain).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The negative button, "暂不升级并退出", finishes the activity and starts no install.
        click(waitDialog("温馨提示"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mMain.isFinishing());
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void backClosesColumnEditorFirstThenExitsOnSecondPressWithin2s() throws Exception {
        MainActivity main = start();
        View home = page(main, "mainPagerFragment");
        MainFragemt fragment = (MainFragemt) main.getSupportFragmentManager().findFragmentByTag("mainPagerFragment");
        // show_layout opens the column editor on the home page, which isOnModifyColumnState
        // reports.
        home.findViewById(R.id.show_layout).performClick();
        runUntil("编辑栏目", fragment::isOnModifyColumnState);

        // While the editor is open, the first back press only closes it and shows no toast.
        back(main);
        runUntil("收起编辑", () -> !fragment.isOnModifyColumnState());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.layout_mod_column).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // With the editor closed, one back press only shows the toast and does not finish.
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 超过 2 秒再按只再提示
        AppHost.run(Duration.ofMillis(2200));
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionHelpersReportGrantedDeniedAndInstallState() {
        MainActivity main = start();
        String phone = Manifest.permission.READ_PHONE_STATE;
        String camera = Manifest.permission.CAMERA;
        List<Object[]> results = new ArrayList<>();
        // Each call records whether all permissions were granted, plus the granted list and the
        // denied list.
        BaseActivity.RequestPermissionCallBack callBack = (granted, permission, denie) -> results.add(new Object[]{granted, permission, denie});

        // 已全部授予：立即回调
        main.requestPermissions(new String[]{phone}, callBack);
        assertEquals(true, results.get(0)[0]);
        assertArrayEquals(new String[]{phone}, (String[]) results.get(0)[1]);
        assertNull(shadowOf(main).getLastRequestedPermission());

        // 缺少权限：申请全部，结果分成已授予与被拒绝
        main.requestPermissions(new String[]{phone, camera}, callBack);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(phone, camera), Arrays.asList(request.requestedPermissions));
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(false, results.get(1)[0]);
        assertArrayEquals(new String[]{phone}, (String[]) results.get(1)[1]);
        assertArrayEquals(new String[]{camera}, (String[]) results.get(1)[2]);
        // 请求被打断：未授予，两个列表为空
        main.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(false, results.get(2)[0]);
        assertEquals(0, ((String[]) results.get(2)[1]).length + ((String[]) results.get(2)[2]).length);

        // 已允许安装未知应用：立即回调 true，不打开设置
        List<Boolean> install = new ArrayList<>();
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.requestUnkownSourceAppPermission(install::add);
        assertEquals(Arrays.asList(true), install);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
