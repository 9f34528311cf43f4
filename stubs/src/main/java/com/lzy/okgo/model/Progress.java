package com.lzy.okgo.model;

/**
 * 替代 OkGo 3 的下载进度。
 */
public class Progress {
    /** 已完成比例 0..1 */
    public float fraction;
    /** 总字节数，未知时为 -1 */
    public long totalSize;
    /** 已下载字节数 */
    public long currentSize;
    /** 下载速度，字节/秒 */
    public long speed;
}
