/*
 * Shows a fixed layout for the WeChat official account page, with one back control that finishes
 * the activity and returns to the previous screen.
 */
package com.veltaren.beihai_gov;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

//微信公众号
public class WeiXinActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin);
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
