/*
 * Robolectric tests for the splash screen's startup flow. They cover the request for phone-state
 * and storage permissions, the rationale and app-settings dialogs after a denial, the skippable
 * countdown that opens MainActivity, and the device report sent to the stub portal. Permission
 * outcomes are delivered by calling onRequestPermissionsResult and onActivityResult directly. Time
 * is advanced with AppHost.run, so the countdown can be checked at fixed points.
 */
package com.veltaren.beihai_gov;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import pub.devrel.easypermissions.AppSettingsDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartsActivityTest extends AppTestBase {

    /**
     * The result arrays passed in below line up with this array by index.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedPermissionsCountDownThenOpenMain() throws Exception {
        StartsActivity splash = Robolectric.buildActivity(StartsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // Drains what setup started, so later getNextStartedActivity calls only see what the
        // countdown starts.
        shadowOf(splash).getNextStartedActivity();
        // Granting at the app level as well keeps later permission checks in line with the granted
        // result codes.
        grantPermissions();
        splash.onRequestPermissionsResult(request.requestCode, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // After 1.5 s the label reads "跳过 " followed by a count, and nothing has started yet. By
        // 1.5 + 4 = 5.5 s the countdown has ended: MainActivity is started and the splash
        // finishes.
        com.veltaren.stubserver.AppHost.run(Duration.ofMillis(1500));
        assertTrue(((TextView) splash.findViewById(R.id.tv)).getText().toString().startsWith("跳过 "));
        assertNull(shadowOf(splash).getNextStartedActivity());
        com.veltaren.stubserver.AppHost.run(Duration.ofMillis(4000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withPermissionsHeldReportsDeviceAndTapSkips() {
        grantPermissions();
        StartsActivity splash = Robolectric.buildActivity(StartsActivity.class).setup().get();
        // The device report is sent asynchronously once permissions are held. Its body must carry
        // the brand, system version, model and device fields plus the IMEI.
        runUntil("submitDeviceData", () -> !sPortal.received("submitDeviceData").isEmpty());
        JsonObject sent = sPortal.received("submitDeviceData").get(0);
        assertTrue(sent.has("deviceBrand") && sent.has("systemVersion") && sent.has("systemModel") && sent.has("systemDevice"));
        assertEquals(IMEI, sent.get("imei").getAsString());
        assertImeiNotLogged();

        // Tapping the countdown label skips straight to MainActivity.
        splash.findViewById(R.id.tv).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringCountdownOpensNothing() throws Exception {
        grantPermissions();
        ActivityController<StartsActivity> controller = Robolectric.buildActivity(StartsActivity.class).setup();
        // Back is pressed and the activity torn down mid-countdown. Running past 5.5 s must start
        // nothing, so the pending countdown must not outlive the activity.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        com.veltaren.stubserver.AppHost.run(Duration.ofMillis(5500));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void partialGrantWaitsForTheOtherPermissionThenCountsDownOnce() throws Exception {
        StartsActivity splash = Robolectric.buildActivity(StartsActivity.class).setup().get();
        // 只允许了读取手机状态，存储被拒绝且不再询问：不倒计时，显示设置对话框
        shadowOf(app()).grantPermissions(PERMS[0]);
        // One permission is granted and the other is permanently denied. That leads to the 提示
        // settings dialog instead of a countdown.
        splash.onRequestPermissionsResult(0, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // 在设置里允许后返回：倒计时一次，打开主界面
        grantPermissions();
        // A result with the default settings request code makes the activity check permissions
        // again. Both are now held, so the countdown runs and then opens MainActivity.
        splash.onActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, 0, null);
        com.veltaren.stubserver.AppHost.run(Duration.ofMillis(5500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permanentDenialShowsSettingsAndReturnWithoutPermissionsAsksAgain() {
        ActivityController<StartsActivity> controller = Robolectric.buildActivity(StartsActivity.class).setup();
        StartsActivity splash = controller.get();
        // Clears earlier for-result starts, so the one checked below comes from the settings
        // button.
        shadowOf(splash).getNextStartedActivityForResult();
        // 拒绝且不再询问：设置对话框取消也回到 host，提示框设置权限则重新申请
        splash.onRequestPermissionsResult(0, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the settings dialog leads to the 设置权限 prompt. Its positive button asks for
        // the permissions again with request code 0. Idling the looper lets the posted dialog
        // callbacks run.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置权限", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(splash).getLastRequestedPermission().requestCode);

        splash.onRequestPermissionsResult(0, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(settings);
        // The settings dialog's positive button opens the app details screen for a result, using
        // AppSettingsDialog's default request code.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, forResult.intent.getAction());
        assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, forResult.requestCode);

        // 从设置返回仍无权限：提示框，拒绝则退出
        splash.onActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, 0, null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置权限", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Back from settings still without permissions, the prompt appears again, and its negative
        // button finishes the splash.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterPlainDenialRationaleComesBeforeRequestAndCancelReportsDenied() {
        // With the rationale flag set for the first permission, easypermissions shows an
        // explanation before any request is made.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
        StartsActivity splash = Robolectric.buildActivity(StartsActivity.class).setup().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该功能需要获取权限", shadowOf(rationale).getMessage().toString());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Accepting the rationale requests both permissions.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);

        // 取消：作为被拒绝回调，其中有不再询问的权限则显示设置对话框
        splash = Robolectric.buildActivity(StartsActivity.class).setup().get();
        // A fresh splash, with the flag still set, shows the rationale again. Its cancel produces
        // the 提示 dialog without any permission request being made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }
}
