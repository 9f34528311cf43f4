package com.youth.banner.listener;

/**
 * 替代 youth Banner 1.4 的点击监听。
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
