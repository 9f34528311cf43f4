/*
 * Holds one page of a news list response: result code, total page count, message and a list of
 * Data entries with title, URLs, times, document id and source. Strings start empty and data
 * starts null, so check data first.
 */
package com.veltaren.beihai_gov.bean;

import java.util.List;

public class NewsBean {
    public int result;
    public int totalPage;
    public String msg;
    public List<Data> data;

    public NewsBean() {
        result = 0;
        totalPage = 0;
        msg = "";
        data = null;
    }

    public class Data {
        public String title;
        public String pubUrl;
        public String pictureUrl;
        public String createTime;
        public String pubTime;
        public String docId;
        public String source;

        public Data() {

            title = "";
            pubUrl = "";
            pictureUrl = "";
            createTime = "";
            pubTime = "";
            docId = "";
            source = "";
        }


    }
}
