/*
 * A full-screen splash activity that reports device details (IMEI, brand, OS version, model and
 * Bluetooth adapter name) to a server and then makes sure the phone-state and storage permissions
 * are granted through EasyPermissions. Once both are granted, startCountdown runs a one-second
 * timer that counts down the skip label and posts a five-second delayed launch of MainActivity.
 * Tapping the label launches it at once and removes the pending launch. Denied permissions lead to
 * the app settings page; on return a dialog offers another request or closing. onDestroy also
 * removes the pending launch.
 */
package com.veltaren.beihai_gov;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.veltaren.beihai_gov.callback.LoadingDialogCallback;
import com.veltaren.beihai_gov.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class StartsActivity extends BaseActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks {
    /**
     * Scheduled with task only from startCountdown.
     */
    Timer timer = new Timer();
    // 跳过的时间
    private int recLen = 4;
    private TextView tv;
    /**
     * handler and runnable are both null until startCountdown runs, so the code checks runnable
     * before removing callbacks.
     */
    private Handler handler;
    private Runnable runnable;
    //权限
    String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);


        //绑定控件
        initView();

        // Runs before the permission request, so on a launch without READ_PHONE_STATE nothing is
        // sent.
        submitDeviceData();
        //更新授权
        UpdataPermissions();
    }

    private void initView() {
        tv = findViewById(R.id.tv);
        // tv is the skip label, which doubles as the countdown display.
        tv.setOnClickListener( this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv:
                // Skipping opens the main screen at once.
                startActivity(new Intent(StartsActivity.this, MainActivity.class));
                finish();
                if (runnable != null) {
                    // handler is set together with runnable in startCountdown, so it is non-null
                    // here. Removing the runnable stops a second launch of MainActivity.
                    handler.removeCallbacks(runnable);
                }
                break;
            default:
                break;
        }
    }
    //获取手机固有参数并上报
    private void submitDeviceData() {
        //获取手机imei(国际移动台设备识别码)
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String deviceId = tm.getDeviceId();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("imei", deviceId);///imei
            jsonParams.put("deviceBrand", Build.BRAND);///手机品牌(手机厂家)
            jsonParams.put("systemVersion", Build.VERSION.RELEASE);//(手机操作系统版本)

            // Appending "" turns a null model into the text "null".
            jsonParams.put("systemModel", Build.MODEL+"");//(手机设备型号)
            //没有蓝牙的设备上getDefaultAdapter()返回null
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter, the concatenation stores the text "null".
            jsonParams.put("systemDevice", (bluetoothAdapter != null ? bluetoothAdapter.getName() : null)+"");//手机设备名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("手机参数", "requestPermissions: "+Build.BRAND+" "+Build.MODEL );
        // A POST whose form field "param" holds the JSON string; the reply is only logged.
        OkGo.<String>post("http://m.city-portal.example:9087/bhnet/app/submitDeviceData")
                .params("param",jsonParams.toString())
                .execute(new LoadingDialogCallback(StartsActivity.this,false) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回数据", "onSuccess: "+response.body() );
                    }
                });
    }
    /**
     * 方法描述：判断某一权限是否获取
     */
    private void UpdataPermissions() {
        // If both permissions are already held, the countdown starts right away; otherwise the
        // system request is shown with request code 0.
        if(Utils.checkPermission(StartsActivity.this,perms)){
            startCountdown();
        }else {
            EasyPermissions.requestPermissions(this, "该功能需要获取权限", 0, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //权限全部获取成功后才开始倒计时
        if (Utils.checkPermission(StartsActivity.this, this.perms)) {
            startCountdown();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        //当有权限拒绝时执行操作代码，弹框提醒用户
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("该功能需要获取权限")
                    .setTitle("提示")
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从应用详情页返回重新检查
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.e("11", "onActivityResult: 11");
            if (!Utils.checkPermission(StartsActivity.this, perms)) {
                Log.e("11", "onActivityResult: 22");
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage("应用需要获取权限,如果不授予权限会导致该应用无法正常使用！")
                        .setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks again through EasyPermissions, so the normal callbacks
                                // follow.
                                EasyPermissions.requestPermissions(StartsActivity.this, "该应用需要获取权限!", 0, perms);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Refusing closes the splash without opening the main screen.
                                finish();
                            }
                        }).show();
            } else {
                startCountdown();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开启动页后不再打开主界面
        if (runnable != null) {
            // Once the splash is gone, the delayed launch is not run.
            handler.removeCallbacks(runnable);
        }
    }

    private void startCountdown() {
        //设置定时任务，每一秒执行一次
        timer.schedule(task, 1000, 1000);
        //设置一个Handler，在延迟时间后执行跳转MainActivity的任务
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(StartsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // Fires at five seconds, the same moment the fifth tick hides the label.
        handler.postDelayed(runnable, 5000);//这里millis毫秒后执行一次runable
    }

    TimerTask task = new TimerTask() {

        @Override
        public void run() {

            // TimerTask runs on the timer's own thread, so label updates are moved to the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    recLen--;
                    tv.setText("跳过 " + recLen);
                    // The countdown stops once it passes 0, which happens on the fifth tick.
                    if (recLen < 0) {
                        timer.cancel();
                        tv.setVisibility(View.GONE);
                    }
                }
            });
        }
    };
}
