/*
 * Shows the about screen, whose back control finishes the activity and whose version label is "V"
 * followed by the installed package's versionName.
 */
package com.veltaren.beihai_gov;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

//关于我们
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_about_version)).setText("V" + getVersionName());
    }

    /**
     * Looks up this app's own package with flags 0. Any failure, such as a NameNotFoundException,
     * falls back to "1.0.0", so the label then reads "V1.0.0".
     */
    private String getVersionName() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            return "1.0.0";
        }
    }
}
