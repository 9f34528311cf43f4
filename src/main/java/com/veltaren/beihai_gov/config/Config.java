/*
 * Collects app-wide constants: server endpoints, a notification channel id and name, portal links,
 * news channel ids, font sizes and the list page size. It also holds two mutable static fields
 * that serve as shared state.
 */
package com.veltaren.beihai_gov.config;

public class Config {

    public static final String RecordRead = "http://m.beihai.gov.cn:9087/bhnet/app/submitDeviceReadData";
    public static final String UpdtateApp = "http://m.beihai.gov.cn:9087/bhnet/app/upgrade";
    public static final String LoginApp = "http://m.beihai.gov.cn:9087/bhnet/app/submitDeviceData";

    public static final String ID_MSG_PUSH = "channel_id_msg_push";
    public static final String NAME_MSG_PUSH = "channel_name_msg_push";


    public static final String PORTALS_SITE = "http://www.beihai.gov.cn";
    // 北海政务服务中心
    public static final String GOV_SERVICE_URL = "http://bh.zwfw.gxzf.gov.cn/";
    public static final String SINA_WEIBO_SITE = "https://weibo.com/u/2177412401?topnav=1&wvr=6&topsug=1&is_hot=1";
    public static final int MSG_PUSH_NOTIFITION = 960;
    public static final String URL_SERVER = "http://m.beihai.gov.cn:9087/bhnet/app/";
    /**
     * channelList and URL_SPEC_CHANNEL_LIST build the same string from URL_SERVER, so changing
     * URL_SERVER moves both of them along with the docList endpoint.
     */
    public static final String channelList = URL_SERVER + "channelList";
    public static final String URL_SPEC_CHANNEL_LIST = URL_SERVER + "channelList";
    public static final String URL_SUBJECT_LIST = URL_SERVER + "docList";
    public static final String URL_SOCKET_SERVICE = "m.beihai.gov.cn";
    public static final int URL_SOCKET_PORT = 8095;


    // Mainnews channel Id:
    public static final String CHANNEL_ID_MAIN_NEWS = "102662";
    public static final String CHANNEL_ID_AREA_TOWN = "102663";  // 区县乡镇
    public static final String CHANNEL_ID_SECTION = "102664";
    public static final String CHANNEL_ID_NOTICE = "102665";
    public static final String CHANNEL_ID_POLICY = "102666";
    public static final String CHANNEL_ID_SHUJU = "102667";
    public static final String CHANNEL_ID_GOV_FILE = "102670"; // 政府文件
    public static final String CHANNEL_ID_MEETING = "102671";
    public static final String CHANNEL_ID_HR = "102672";
    public static final String CHANNEL_ID_BANNER = "102680";

    public static final int STANDARD_FONT_SIZE = 14;
    /**
     * The news font range comes from the standard size: 14 - 1 = 13 at the smallest and 14 + 3 =
     * 17 at the largest.
     */
    public static final int MIN_NEWS_FONT_SIZE = STANDARD_FONT_SIZE - 1;
    public static final int MAX_NEWS_FONT_SIZE = STANDARD_FONT_SIZE + 3;
    public static final int NEWS_LIST_PAGE_SIZE = 20;
    /**
     * These two are not final: they start as an empty string and false, any code may overwrite
     * them, and readers see whatever value was written last.
     */
    public static String device_imei = "";
    public static boolean appActiveState = false;
}
