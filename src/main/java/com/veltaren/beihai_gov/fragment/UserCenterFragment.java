/*
 * Builds the personal-center tab of the main pager. It inflates and caches one layout, shows the
 * installed version name and routes every tap through one shared listener, which switches
 * MainActivity's pager, opens other screens, or starts the update check. The update flow runs
 * checkVersionUpdate, then ShowDialog, then downloadAPP, then isSignedAsInstalledApp, then
 * autoInstall: a server query with device and version data, a confirm dialog, a tagged download
 * with a progress dialog, a signature match against the installed package, and an install intent.
 * The host context is cast to MainActivity for titles and paging, so the fragment assumes that
 * host.
 */
package com.veltaren.beihai_gov.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.veltaren.beihai_gov.AboutUsActivity;
import com.veltaren.beihai_gov.DownloadRecordsActivity;
import com.veltaren.beihai_gov.FavoriteActivity;
import com.veltaren.beihai_gov.MainActivity;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.WebBrowserActivity;
import com.veltaren.beihai_gov.WeiXinActivity;
import com.veltaren.beihai_gov.callback.LoadingDialogCallback;
import com.veltaren.beihai_gov.utils.FileUtil;
import com.veltaren.beihai_gov.utils.Tools;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class UserCenterFragment extends BaseFragment {
    /**
     * Set in onAttach and cast to MainActivity for the title and pager calls, so it stays null
     * until the fragment is attached.
     */
    private Context mContext = null;
    /**
     * Cached root view; onCreateView inflates it only once and returns the same instance each time
     * the view is recreated.
     */
    private View mView = null;

    private boolean isInit = false;
    private boolean isLoadData = false;
    /**
     * Latest value from setUserVisibleHint; onAttach reads it so the title is still set when the
     * hint arrives before attachment.
     */
    private boolean isVisible = false;
    private LinearLayout layoutMain;
    private LinearLayout layoutGov;
    private LinearLayout layoutI;
    private LinearLayout layoutService;
    /**
     * The same file name is used for every download, inside the directory given by
     * FileUtil.getApkDownloadDir.
     */
    private static final String DOWNLOAD_NAME = "baihai.apk";
    /**
     * Shared by the download callbacks and onDestroy; each callback checks it for null and for
     * isShowing before touching it.
     */
    private ProgressDialog progressDialog;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The title is set only when the tab becomes visible and a context exists; otherwise
        // onAttach does it later from the stored flag.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isVisible && mContext != null) {
            ((MainActivity)mContext).setAppTitle("个人中心");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Covers the order where the visibility hint came first, while mContext was still null.
        if (isVisible && mContext != null) {
            ((MainActivity)mContext).setAppTitle("个人中心");
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated with a null parent, so the layout's root layout params are not applied
            // against a container.
            mView = inflater.inflate(R.layout.fragment_user_center, null);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so listeners are re-bound to the cached view each time.
        initView(view);
    }

    private void initView(View view) {
        this.isInit = true;
        layoutMain = view.findViewById(R.id.navi1);
        layoutGov = view.findViewById(R.id.navi2);
        layoutI = view.findViewById(R.id.navi3);
        layoutService = view.findViewById(R.id.navi4);
        // Index 3 highlights layoutI, which matches this tab's pager index 3 (navi3 maps to
        // setCurrentPager(3) in the listener).
        selectNavi(3);
        layoutMain.setOnClickListener(mClicklistener);
        layoutGov.setOnClickListener(mClicklistener);
        layoutI.setOnClickListener(mClicklistener);
        layoutService.setOnClickListener(mClicklistener);

        view.findViewById(R.id.item_favorite).setOnClickListener(mClicklistener);
        view.findViewById(R.id.item_my_download).setOnClickListener(mClicklistener);
        view.findViewById(R.id.item_wechat).setOnClickListener(mClicklistener);
        view.findViewById(R.id.item_weibo).setOnClickListener(mClicklistener);
        view.findViewById(R.id.item_about_us).setOnClickListener(mClicklistener);
        view.findViewById(R.id.item_portal_url).setOnClickListener(mClicklistener);
        view.findViewById(R.id.item_update).setOnClickListener(mClicklistener);
        ((TextView) view.findViewById(R.id.tv_version)).setText("V"+getVersionName());
    }

    /**
     * The index is the pager position, not the layout order: 2 highlights layoutService (navi4)
     * and 3 highlights layoutI (navi3). Any other value leaves the selection unchanged.
     */
    private void selectNavi(int index) {
        switch (index) {
            case 0:
                layoutMain.setSelected(true);
                layoutGov.setSelected(false);
                layoutI.setSelected(false);
                layoutService.setSelected(false);
                break;
            case 1:
                layoutMain.setSelected(false);
                layoutGov.setSelected(true);
                layoutI.setSelected(false);
                layoutService.setSelected(false);
                break;
            case 2:
                layoutMain.setSelected(false);
                layoutGov.setSelected(false);
                layoutI.setSelected(false);
                layoutService.setSelected(true);
                break;
            case 3:
                layoutMain.setSelected(false);
                layoutGov.setSelected(false);
                layoutI.setSelected(true);
                layoutService.setSelected(false);
                break;
        }
    }

    /**
     * Item taps open screens with mContext, while navi taps hand the pager index to MainActivity.
     * Example: tapping navi4 calls setCurrentPager(2), the position whose highlight selectNavi(2)
     * draws on layoutService.
     */
    private View.OnClickListener mClicklistener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_favorite:
                    startActivity(new Intent(mContext, FavoriteActivity.class));
                    break;
                case R.id.item_my_download:
                    startActivity(new Intent(mContext, DownloadRecordsActivity.class));
                    break;
                case R.id.item_wechat:
                    Intent weixinIntent = new Intent(mContext, WeiXinActivity.class);
                    mContext.startActivity(weixinIntent);
                    break;
                case R.id.item_weibo:
                    Intent weiboIntent = new Intent(mContext, WebBrowserActivity.class);
                    // WebBrowserActivity reads its title and address from the extras "webTitle"
                    // and "webUrl".
                    weiboIntent.putExtra("webTitle", "新浪微博");
                    weiboIntent.putExtra("webUrl", "https://weibo.com/u/1000000000?topnav=1&wvr=6&topsug=1&is_hot=1");
                    mContext.startActivity(weiboIntent);
                    break;
                case R.id.item_about_us:
                    startActivity(new Intent(mContext, AboutUsActivity.class));
                    break;
                case R.id.item_portal_url:
                    Intent webIntent = new Intent(mContext, WebBrowserActivity.class);
                    webIntent.putExtra("webTitle", "门户网站");
                    webIntent.putExtra("webUrl", "http://www.portal.example");
                    mContext.startActivity(webIntent);
                    break;
                case R.id.item_update:
                    // Can stop at the permission request; the update query is sent only when both
                    // permissions are already granted.
                    checkVersionUpdate();
                    break;
                case R.id.navi1:if (mContext != null) ((MainActivity)mContext).setCurrentPager(0);break;
                case R.id.navi2:if (mContext != null) ((MainActivity)mContext).setCurrentPager(1);break;
                // navi3 and navi4 are crossed relative to their layout order: navi3 goes to page 3
                // and navi4 to page 2.
                case R.id.navi3:if (mContext != null) ((MainActivity)mContext).setCurrentPager(3);break;
                case R.id.navi4:if (mContext != null) ((MainActivity)mContext).setCurrentPager(2);break;

            }
        }
    };
    /**
     * Reads versionName from the package info. Any exception, including getContext() returning
     * null once the fragment is detached, yields "1.0.0" instead.
     */
    private String getVersionName() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    /**
     * Not cancelable, so only the two buttons close the dialog. Only the positive button goes on
     * to download from the given url.
     */
    private void ShowDialog(String message , final String url) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setIcon(R.drawable.guohui_icon);
        builder.setTitle("版本更新");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadAPP(url);
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }
    /**
     * Needs both phone-state and storage permissions. Without them it only asks through
     * EasyPermissions with request code 0, and nothing here retries the check after a grant.
     */
    private void checkVersionUpdate(){
        String[] perms = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            //有权限，开始获取deviceid
            //获取TelephonyManager
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    /*
                     * getDeviceId()返回一个独一无二的设备ID，
                     * 如果设备是GSM手机，则返回IMEI；
                     * 如果是CDMA则返回MEID/ESN。
                     */
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Second, platform-level check of READ_PHONE_STATE just before getDeviceId. If it
                // is not granted the method returns without a request or a message.
                return;
            }
            String imei = tm.getDeviceId();
            // Sent as one JSON string in the query parameter "param". The key "versionCode"
            // carries the version name from getVersionName, not an integer code.
            JSONObject body = new JSONObject();
            try {
                body.put("imei",imei);
                body.put("versionCode",getVersionName());
                body.put("packageName","com.veltaren.beihai_gov");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("升级参数", "requestPermissions: " +body.optString("versionCode") );
            OkGo.<String>get("http://m.portal.example:9087/portalnet/app/upgrade")
                    .params("param", body.toString())
                    .execute(new LoadingDialogCallback(getActivity(), true) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response.body());
                                JSONObject data = obj.getJSONObject("data");
                                // getJSONObject and getInt throw when "data" or "result" is
                                // missing, and the catch only prints the stack trace, so the user
                                // sees nothing in that case.
                                int result = obj.getInt("result");
                                // Any result other than 1 ends silently. With result 1, "upgrade"
                                // true opens the dialog and false or absent shows the up-to-date
                                // toast.
                                if (result == 1){
                                    String message = "更新版本：V" + data.getString("versionCode") + "\n\n更新内容：\n" + data.getString("versionDesc");
                                    if (data.optBoolean("upgrade")){
                                        ShowDialog(message,data.getString("downloadUrl"));
                                    }else {
                                        Tools.showToast(getContext(),"已是最新版本");
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getActivity(), "该功能需要获取权限",0, perms);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消未完成的下载，关闭进度框
        OkGo.getInstance().cancelTag(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void downloadAPP(String url) {
        // A new dialog is made for each download and replaces the field, so onDestroy only sees
        // the latest one.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is 100 so the fraction can be shown as a percent in downloadProgress.
        progressDialog.setMax(100);
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(FileUtil.getApkDownloadDir().getAbsolutePath(), DOWNLOAD_NAME) {  //文件下载时，可以指定下载的文件目录和文件名
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        // 下载开始前显示进度条
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.setMessage("开始下载");
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // 获取文件
                        Log.e("tag", "onSuccess: " + response.body().getPath());
                        // The file is handed to the installer only if its signatures match the
                        // installed app's; a mismatch is reported to the user as a failed
                        // download.
                        if (isSignedAsInstalledApp(response.body().getPath())) {
                            autoInstall(response.body().getPath());
                        } else {
                            Tools.showToast(getContext(), "下载失败！");
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // 更新下载进度
                        float fraction = progress.fraction;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // Fraction scaled to percent and truncated. Example: 0.375 becomes 37.
                            progressDialog.setProgress((int) (fraction * 100));
                            // Sizes use integer division, so whole megabytes are shown. Example:
                            // 5,767,168 bytes shows as 5MB. Speed is divided once, giving KB/s.
                            progressDialog.setMessage("总共：" + progress.totalSize / 1024 / 1024 + "MB,已下载：" + progress.currentSize / 1024 / 1024 + "MB," +
                                    "下载速度：" + progress.speed / 1024 + "KB/s");
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // 下载失败...
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // The message is set just before dismissing, so it is never seen.
                            // onFinish would also dismiss the dialog.
                            progressDialog.setMessage("下载失败！");
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // 任务结束回调
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name, and its signature array equals the installed package's element by
     * element. Any exception returns false.
     */
    private boolean isSignedAsInstalledApp(String path) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
    private void autoInstall(String path){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ){
            /** * 在清单文件中获取provider指定的authorities */
            /**
             * 参1 上下文 参2 provider指定的authorities  参3 分线程下载的文件路径
             */
            File file = new File(path);
            uri = FileProvider.getUriForFile(mContext, getContext().getPackageName()+".file_provider", file);
            //表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            // Below Android N the raw file Uri is accepted by the installer.
            uri = Uri.fromFile(new File(path));
        }
        // This MIME type makes the intent resolve to the system package installer.
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        // Starts the installer in its own task rather than on top of this fragment's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }
}
