/*
 * Holds one downloaded-news row: id, title, HTML file name, news date, download date, local file
 * path and image URL, plus a check flag used only for list selection. DbController builds these
 * from database rows and writes them back.
 */
package com.veltaren.beihai_gov.greendaobean;

/**
 * 已下载新闻记录(check仅用于列表选中，不入库)
 */
public class DownloadNewsBean {
    private Long id;
    private String title;
    private String htmlName;
    private String newsDate;
    private String downDate;
    private String filePath;
    private String imgUrl;
    private boolean check;

    /**
     * A null id means the row has not been stored yet, and DbController.insertOrReplace then lets
     * SQLite assign one. The check value is kept only in memory, because insertOrReplace never
     * writes it.
     */
    public DownloadNewsBean(Long id, String title, String htmlName, String newsDate,
                            String downDate, String filePath, String imgUrl, boolean check) {
        this.id = id;
        this.title = title;
        this.htmlName = htmlName;
        this.newsDate = newsDate;
        this.downDate = downDate;
        this.filePath = filePath;
        this.imgUrl = imgUrl;
        this.check = check;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHtmlName() {
        return htmlName;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getDownDate() {
        return downDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
