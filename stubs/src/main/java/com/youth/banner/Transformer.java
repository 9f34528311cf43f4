package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 替代 youth Banner 1.4 的翻页动画：应用只用默认的平移翻页。
 */
public class Transformer {

    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /** 不做额外变换，保持 ViewPager 默认的平移 */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        /**
         * Empty, unlike Banner's, which first resets scale, rotation and alpha.
         */
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
