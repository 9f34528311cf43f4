/*
 * Holds one government column list item. Its fields have getters but no setters, so their values
 * are filled only through reflection.
 */
package com.veltaren.beihai_gov.bean;

/**
 * 政务栏目列表项(由Gson按JSON字段名填充)
 */
public class GovCommonBean {
    private String title;
    private String pictureUrl;
    private String pubTime;
    private String pubUrl;
    private String docId;

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getPubUrl() {
        return pubUrl;
    }

    public String getDocId() {
        return docId;
    }
}
