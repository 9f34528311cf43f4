/*
 * Banner image loader that passes each path to Glide and draws the result into the given
 * ImageView. It can optionally force a fixed decode size.
 */
package com.veltaren.beihai_gov.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner图片加载器(Glide)
 */
public class BannerGlideImageLoader extends ImageLoader {
    private int mWidth;
    private int mHeight;

    /**
     * 宽高都大于0时按此尺寸加载
     */
    public BannerGlideImageLoader(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(path);
        // If either dimension is 0 or negative, no override is applied and Glide sizes the image
        // from the target view. For example, (0, 300) loads at the view's own size.
        if (mWidth > 0 && mHeight > 0) {
            builder = builder.apply(new RequestOptions().override(mWidth, mHeight));
        }
        builder.into(imageView);
    }
}
