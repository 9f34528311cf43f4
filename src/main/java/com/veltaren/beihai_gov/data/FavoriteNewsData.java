/*
 * A news item that also carries a check flag, which marks it as selected while the list is in
 * management mode.
 */
package com.veltaren.beihai_gov.data;

/**
 * 收藏的新闻，check为管理模式下的选中状态
 */
public class FavoriteNewsData extends NewsData {
    private boolean check = false;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
