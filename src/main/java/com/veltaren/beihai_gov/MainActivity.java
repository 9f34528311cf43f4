/*
 * On creation this activity marks the app as in the foreground, loads saved column, favorite,
 * font-size and device-ID settings, fills a pager with four fragment pages and starts the
 * push-message service. It then asks a server whether a newer version exists; if the reply says to
 * upgrade, a dialog lets the user download the package with a progress dialog. The downloaded file
 * is installed only when its package name and signing certificates match the running app and the
 * unknown-source install permission is granted. The back key first closes column editing in the
 * two column fragments, then needs a second press within two seconds to exit. onDestroy clears the
 * foreground and push-list flags and cancels downloads tagged with this activity.
 */
package com.veltaren.beihai_gov;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.veltaren.beihai_gov.adapter.MyPagerFragmentAdapter;
import com.veltaren.beihai_gov.callback.LoadingDialogCallback;
import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.data.FgmPagerData;
import com.veltaren.beihai_gov.fragment.GovFragemt;
import com.veltaren.beihai_gov.fragment.GovServiceFragment;
import com.veltaren.beihai_gov.fragment.MainFragemt;
import com.veltaren.beihai_gov.fragment.UserCenterFragment;
import com.veltaren.beihai_gov.service.MsgPushService;
import com.veltaren.beihai_gov.utils.AppSettingUtils;
import com.veltaren.beihai_gov.utils.ColumnDataUtils;
import com.veltaren.beihai_gov.utils.FavoriteUtils;
import com.veltaren.beihai_gov.utils.FileUtil;
import com.veltaren.beihai_gov.utils.PushClient;
import com.veltaren.beihai_gov.utils.Tools;
import com.veltaren.beihai_gov.view.MyNoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the four main pages in a pager, checks for an app update once on creation, and handles the
 * back key, including the double-press exit.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always show the toast, because the current time minus 0 exceeds two seconds.
     */
    private long lastBackKeyTime = 0;
    /**
     * Updated only by onPageSelected, so setCurrentPager can skip a switch to the page already
     * shown.
     */
    private int viewPagerPosition = 0;//当前viewpager的页面
    private TextView appTitleView;//app主标题显示视图
    /**
     * The adapter receives this same list, so pages added later in initView reach the pager. The
     * list order is the page index.
     */
    private List<FgmPagerData> mFragmentList = new ArrayList<>();//包含的四个fragment队列对象
    private MyNoScrollViewPager mViewPager;//显示四个主界面的viewpager
    private MyPagerFragmentAdapter fragmentAdapter;//viewpager对应的适配器
    /**
     * Kept as a field so onKeyDown can ask it about column-edit animation and state.
     */
    private MainFragemt mMainFragemt;//首页界面
    private GovFragemt mGovFragemt;//政务界面
    /**
     * 版本更新
     */
    private ProgressDialog progressDialog;
    /**
     * Every download writes to this same name inside the APK download directory.
     */
    private static final String DOWNLOAD_NAME = "baihai.apk";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //标识当前app已处于前台
        Config.appActiveState = true;
        // Applied before setContentView so the layout is inflated with AppTheme.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        // initView runs before checkVersionUpdate, so the pager exists before any update dialog
        // can appear.
        initView();
        checkVersionUpdate();
    }



    /**
     * 读取配置数据
     */
    private void readAppSetting(){
        //查看是否有保存栏目
        if(!ColumnDataUtils.readColumnDatas(MainActivity.this)){
            // When no saved column data is read back, the current column data is saved so later
            // launches can read it.
            ColumnDataUtils.saveColumnDatas(MainActivity.this);
        } //修复栏目数据(有些栏目是必选栏目，若没有加到showcolumn队列的就加到此队列中)
        // Runs after both the read and the save paths.
        ColumnDataUtils.fixShowColumnDatas();
        if(!ColumnDataUtils.readColumnGovDatas(MainActivity.this)){
            // For the government columns, defaults are built explicitly before saving.
            ColumnDataUtils.makeDefaultColumnGovDatas();
            ColumnDataUtils.saveColumnGovDatas(MainActivity.this);
        }
        //修复政务栏目数据(有些栏目是必选栏目，若没有加到showcolumn队列的就加到此队列中)
        ColumnDataUtils.fixShowColumnGovDatas();
        //读取收藏数据(新闻)
        FavoriteUtils.readFavoriteNewsDatas(MainActivity.this);
        //读取主界面新闻字体大小
        AppSettingUtils.readNewsFontSize(MainActivity.this);
        //获取手机IMEI
        Config.device_imei = Tools.getDeviceIdIMEI(MainActivity.this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //读取配置数据
        readAppSetting();
        //2) 绑定视图
        mViewPager = findViewById(R.id.mViewPager);
        // May stay null if the layout lacks this view; setAppTitle checks for that.
        appTitleView = findViewById(R.id.appTitle);
        //3) 设置数据适配器
        fragmentAdapter = new MyPagerFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        // The adapter is attached while the list is still empty; the pages are added below.
        mViewPager.setAdapter(fragmentAdapter);
        //4)添加PageChange事件监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Only the selected position is tracked; scroll callbacks are ignored.
                viewPagerPosition = position;
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        //5)添加四个页面的fragmet到viewpager
        //界面1：首页
        mMainFragemt = new MainFragemt();
        // Index 0 is the home page, 1 the government page, 2 government services and 3 the user
        // center; setCurrentPager indexes follow this order.
        mFragmentList.add(new FgmPagerData("mainPagerFragment", mMainFragemt));
        //界面2：政务
        mGovFragemt = new GovFragemt();
        mFragmentList.add(new FgmPagerData("govPagerFragment", mGovFragemt));
        //界面3：政务服务
        GovServiceFragment mGovServiceFragment = new GovServiceFragment();
        mFragmentList.add(new FgmPagerData("govServiceFragment", mGovServiceFragment));
        //界面4：用户中心
        UserCenterFragment mUserFragemt = new UserCenterFragment();
        mFragmentList.add(new FgmPagerData("userPagerFragment", mUserFragemt));
        // Needed because the list changed after the adapter was attached; without it the pager
        // would not show the four pages.
        fragmentAdapter.notifyDataSetChanged();

        //启动推送服务
        Intent pushIntent = new Intent(getApplicationContext(), MsgPushService.class);
        // Started on every onCreate, because initView runs from there.
        startService(pushIntent);

    }

    /**
     * 设置当前页
     * @param pagerIndex 页索引(0:首页,1:政务)
     */
    public void setCurrentPager(int pagerIndex) {
        // With four pages, an index of -1 or 4 is ignored, and so is the index already shown.
        // Passing false switches without a scroll animation.
        if (pagerIndex >= 0 && pagerIndex < mFragmentList.size() && viewPagerPosition != pagerIndex){
            mViewPager.setCurrentItem(pagerIndex, false);
        }
    }

    /**
     * 设置主界面标题
     * @param title
     */
    public void setAppTitle(String title){
        // A null title leaves the current text unchanged.
        if(appTitleView != null && title != null){
            appTitleView.setText(title);
        }
    }
    /**
     * 系统物理键点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //只处理返回键，其他按键交给系统
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Only the back key is handled here.
            return super.onKeyDown(keyCode, event);
        }
        //如果还在动画中
        if(mMainFragemt != null && mMainFragemt.isOnModifyColumnAnim()){
            // Returning without calling super keeps the activity open while a column animation
            // runs.
            return false;
        }
        // The government fragment is checked the same way as the home fragment.
        if(mGovFragemt != null && mGovFragemt.isOnModifyColumnAnim()){
            return false;
        }
        //当前是否处于修改排序或订阅栏目状态(主界面)
        if(mMainFragemt!=null && mMainFragemt.isOnModifyColumnState()){
            // While columns are being edited, back closes the edit panel with its animation
            // instead of leaving.
            mMainFragemt.showModColumnLayoutByAnimation(false);
            return false;
        }
        //当前是否处于修改排序或订阅栏目状态(政务)
        if(mGovFragemt!=null && mGovFragemt.isOnModifyColumnState()){
            mGovFragemt.showModColumnLayoutByAnimation(false);
            return false;
        }
        // Example: lastBackKeyTime is 0 and a press at 10000 gives a gap above 2000, so the toast
        // shows and 10000 is stored. A press at 11500 gives 1500 and exits. A press at 13000
        // instead gives 3000 and shows the toast again.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackKeyTime > 2 * 1000) {

            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackKeyTime = curTime;
            return false;
        }
        //标识主界面消息推送列表不可见
        PushClient.isMsgPushListVisible = false;
        // The default back handling then closes the activity.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        //标识主界面消息推送列表不可见
        PushClient.isMsgPushListVisible = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //标识主界面消息推送列表不可见
        PushClient.isMsgPushListVisible = false;
        //标识app已不在前台
        Config.appActiveState = false;
        //取消未完成的下载，关闭进度框
        OkGo.getInstance().cancelTag(this);
        // Dismissed here so the dialog does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }






    //检查版本更新
    private void checkVersionUpdate() {
        //获取手机imei(国际移动台设备识别码)
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the update check is skipped for this launch; no permission is
        // requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String deviceId = tm.getDeviceId();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("imei", deviceId);///imei
            // The value sent under versionCode is the version name from getVersionName, or "1.0.0"
            // if that lookup fails.
            jsonParams.put("versionCode", getVersionName() );
            jsonParams.put("packageName", "com.veltaren.beihai_gov");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("升级参数", "requestPermissions: "+jsonParams.optString("versionCode") );
        // A GET whose single query parameter "param" carries the whole JSON string.
        OkGo.<String>get("http://m.city-portal.example:9087/bhnet/app/upgrade")
                .params("param",jsonParams.toString())
                .execute(new LoadingDialogCallback(MainActivity.this,true) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject data = new JSONObject(response.body());
                            // "data" is read before "result", so a reply without a "data" object
                            // throws, is caught below, and shows no dialog.
                            JSONObject message = data.getJSONObject("data");
                            int code = data.getInt("result");
                            /*判断是否有版本更新*/
                            if(code == 1){
                                // Example: versionCode "2.1" and versionDesc "x" give "更新版本：V2.1",
                                // a blank line, "更新内容：" and "x".
                                String msg = "更新版本：V"+ message.getString("versionCode")+"\n\n更新内容：\n"+ message.getString("versionDesc");
                                //是否升级
                                boolean isUpgrade =message.optBoolean("upgrade");
                                if(isUpgrade){
                                    ShowDialog(msg,message.getString("downloadUrl"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



//下载apk，更新应用
private void downloadAPP(String res){
        // A new dialog is built on each call. Because it cannot be cancelled, it stays up until
        // the download ends.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is expressed in percent.
        progressDialog.setMax(100);
        // Tagged with this activity, so onDestroy's cancelTag stops it.
        OkGo.<File>get(res)
                .tag(this)
                .execute(new FileCallback(FileUtil.getApkDownloadDir().getAbsolutePath() ,DOWNLOAD_NAME) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        // Shows the dialog only once even if onStart repeats.
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.setMessage("开始下载");
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        Log.e("tag","onSuccess: " +response.body().getPath());
                        // Installs from the path where the file was saved.
                        installUpdateApk(MainActivity.this, response.body().getPath());
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // fraction runs from 0 to 1. For example, 0.473 becomes 47 after the
                        // multiply and int cast.
                        float p = progress.fraction;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress((int) (p * 100));
                            // Byte counts use integer division. A totalSize of 15728640 shows as
                            // 15 MB, a currentSize of 5000000 shows as 4 MB, and a speed of 204800
                            // bytes per second shows as 200 KB/s.
                            progressDialog.setMessage("总共：" + progress.totalSize/1024l/1024l +
                                    "MB,已下载：" + progress.currentSize/1024l/1024l + "MB,下载速度：" +
                                    progress.speed / 1024  + "KB/s");
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage("下载失败！");
                            // The dialog is closed on failure and no retry is offered here.
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the dialog when the request ends, whatever its outcome.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

//安装
    private void autoInstall(String path) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri data;
        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(path);
            data = FileProvider.getUriForFile(this, getPackageName() + ".file_provider", file);
            // 给目标应用一个临时授权
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(new File(path));
        }
        install.setDataAndType(data, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
    /**
     * 安装apk
     */
    private static void installUpdateApk(final BaseActivity context, final String path) {
        final File apkFile = new File(path);
        // A missing file stops the install with a message.
        if (!apkFile.exists()) {
            Tools.showDialog(context, "安装失败，安装文件不存在！");
            return;
        }
        // A package that fails the name-and-signature check is deleted before the message, so it
        // is not left in the download directory.
        if (!isSignedLikeInstalledApp(context, apkFile)) {
            apkFile.delete();
            Tools.showDialog(context, "安装失败，安装包校验未通过！");
            return;
        }
        // BaseActivity reports whether installing from unknown sources is allowed; the install
        // starts only in the granted branch.
        context.requestUnkownSourceAppPermission(new BaseActivity.UnknowSourceAppCallBack() {
            @Override
            public void onCallBack(boolean permissionGot) {
                if (permissionGot) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0及以上
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(context, context.getFileAuthority(), apkFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {//Android 7.0以下
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    context.startActivity(intent);
                } else {
                    // The positive button reruns the whole method, including the file and
                    // signature checks; the negative button closes the activity.
                    Tools.showDialog(context, "温馨提示", "安装最新安装包需要\"安装未知来源应用\"的权限，请前往授权！", "去授权", "暂不升级并退出",
                            new Tools.DialogOnClickListener() {
                        @Override
                        public void onYes() {
                            installUpdateApk(context, path);
                        }

                        @Override
                        public void onCancel() {
                            context.finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the package details straight from the APK file without installing it.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects a file that cannot be parsed, carries no signatures, or belongs to another
            // package name.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and repeated entries do not matter. Installed {A} against
            // archive {A, B} fails; {A, B} against {B, A} passes.
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            // Any error while reading either package counts as a failed check.
            return false;
        }
    }

    //提示版本更新
    private void ShowDialog(String msg,final String res){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.guohui_icon);
        builder.setTitle("版本更新");
        builder.setMessage(msg);
        // Only the two buttons can close this dialog.
        builder.setCancelable(false);
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                     public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining only closes the dialog; the server is asked again on
                                // the next onCreate.
                                dialogInterface.dismiss();
                          }
        });
        builder.setPositiveButton("更新",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                //下载
                downloadAPP(res);
            }
        });
        builder.create().show();

    }
    /**
     * Returns the installed versionName, or "1.0.0" if the lookup throws.
     */
    private String getVersionName(){
        PackageInfo packInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);

            return packInfo.versionName;
        } catch (Exception e) {
        }
        return "1.0.0";
    }
}
