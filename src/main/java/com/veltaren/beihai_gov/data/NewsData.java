/*
 * Mutable holder for one news list item: its id, title, image URL, page URL, date and source.
 * FavoriteNewsData extends it with a selection flag. source can be set but has no getter in this
 * class.
 */
package com.veltaren.beihai_gov.data;

/**
 * 新闻列表项数据
 */
public class NewsData {
    private String id;
    private String newsTitle;
    private String newsImageUrl;
    private String newsUrl;
    private String newsDate;
    private String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsImageUrl() {
        return newsImageUrl;
    }

    public void setNewsImageUrl(String newsImageUrl) {
        this.newsImageUrl = newsImageUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
