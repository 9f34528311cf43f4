package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * 分享服务（ShareSDK）平台的替身：只有名称和分享参数，不做真正的分享。
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    /** 平台名，如 "Wechat"、"QQ" */
    public String getName() {
        return mName;
    }

    /** 分享内容，只保存设置的值 */
    public static class ShareParams {
        /**
         * Only stored, with no getters, unlike ShareSDK's ShareParams, whose values can be read
         * back.
         */
        private String mTitle;
        private String mTitleUrl;
        private String mText;
        private String mImageUrl;
        private Bitmap mImageData;
        private String mUrl;
        private int mShareType;

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setTitleUrl(String titleUrl) {
            mTitleUrl = titleUrl;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            mImageData = imageData;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setShareType(int shareType) {
            mShareType = shareType;
        }
    }
}
