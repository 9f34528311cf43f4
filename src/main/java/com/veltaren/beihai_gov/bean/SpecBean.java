/*
 * Holds one topic list entry: a description, a file name, a data path and a parent id, all exposed
 * through getters only.
 */
package com.veltaren.beihai_gov.bean;

/**
 * 专题列表项(由Gson按JSON字段名填充)
 */
public class SpecBean {
    private String chnlDesc;
    private String fileName;
    private String dataPath;
    private String parentId;

    public String getChnlDesc() {
        return chnlDesc;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getParentId() {
        return parentId;
    }
}
