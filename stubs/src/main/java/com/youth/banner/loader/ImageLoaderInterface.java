package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * 替代 youth Banner 1.4 的图片加载接口：创建每页的 View，并把图片显示到上面。
 */
public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
