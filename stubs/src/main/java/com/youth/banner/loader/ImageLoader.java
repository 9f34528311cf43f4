package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 替代 youth Banner 1.4 的图片加载基类：每页是一个 ImageView，子类只需实现 displayImage。
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
