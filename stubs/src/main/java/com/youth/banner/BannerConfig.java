package com.youth.banner;

/**
 * 替代 youth Banner 1.4 的常量：应用用到的样式和指示器位置。
 */
public class BannerConfig {
    /** 圆点指示器和标题一起显示在图片底部 */
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    /** 指示器靠右 */
    public static final int RIGHT = 7;
}
