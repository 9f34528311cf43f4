/*
 * Keeps the user's favorite news in one static in-memory list and mirrors it to SharedPreferences
 * as a single JSON array, with the news URL as the key. readFavoriteNewsDatas rebuilds the list
 * from storage and has to run before the other calls, because checkIsFavoriteNews and the
 * selection count look only at memory. Add, delete, delete-selected and clear change the list in
 * place and then rewrite the whole array through saveFavoriteNewsDatas. The per-item check flag
 * marks rows picked for bulk deletion, and it is reset to false on every load.
 */
package com.veltaren.beihai_gov.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.beihai_gov.data.FavoriteNewsData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新闻收藏管理(以新闻url为键，保存在SharedPreferences中)
 */
public class FavoriteUtils {
    /**
     * Preference file and key for the stored array; renaming either makes reads find null, so
     * earlier favorites would load as an empty list.
     */
    private static final String PREF_NAME = "favorite_news";
    private static final String KEY_FAVORITES = "favorites";

    /**
     * 收藏列表(原地修改，不重新赋值)
     */
    public static final List<FavoriteNewsData> favoriteNewsDatas = new ArrayList<>();

    /**
     * 读取收藏数据
     */
    public static void readFavoriteNewsDatas(Context context) {
        // Clearing first means a missing key or a parse failure leaves an empty list, not entries
        // from an earlier load.
        favoriteNewsDatas.clear();
        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_FAVORITES, null);
        if (json == null) {
            return;
        }
        try {
            // The anonymous TypeToken subclass carries the generic element type, so Gson builds
            // FavoriteNewsData objects rather than maps.
            List<FavoriteNewsData> list = new Gson().fromJson(json, new TypeToken<List<FavoriteNewsData>>() {
            }.getType());
            // fromJson may return null, for example for an empty stored string, so the loop is
            // guarded.
            if (list != null) {
                for (FavoriteNewsData data : list) {
                    // Entries without a URL are dropped because every lookup and deletion matches
                    // on the URL; duplicate URLs already in storage are kept as they are.
                    if (data != null && data.getNewsUrl() != null) {
                        // Selection state never carries over from a previous session.
                        data.setCheck(false);
                        favoriteNewsDatas.add(data);
                    }
                }
            }
        } catch (Exception e) {
            // On malformed JSON the list stays empty, and the stored text is only replaced at the
            // next save.
            e.printStackTrace();
        }
    }

    /**
     * 添加收藏
     *
     * @return 1:收藏成功 0:已收藏 -1:收藏失败
     */
    public static int addFavoriteNews(Context context, String imageUrl, String date, String title, String url) {
        // Return codes: -1 for a null URL or a failed write, 0 if the URL is already in memory, 1
        // when the item was added and saved.
        if (url == null) {
            return -1;
        }
        if (checkIsFavoriteNews(url)) {
            return 0;
        }
        FavoriteNewsData data = new FavoriteNewsData();
        data.setNewsImageUrl(imageUrl);
        data.setNewsDate(date);
        data.setNewsTitle(title);
        data.setNewsUrl(url);
        // The item is added before saving because saveFavoriteNewsDatas serializes the in-memory
        // list; if the commit fails, it is removed again, so [A] plus B with a failed write goes
        // back to [A] and returns -1.
        favoriteNewsDatas.add(data);
        if (!saveFavoriteNewsDatas(context)) {
            favoriteNewsDatas.remove(data);
            return -1;
        }
        return 1;
    }

    /**
     * 取消收藏
     */
    public static void deleteFavoriteNews(Context context, String url) {
        if (url == null) {
            return;
        }
        // Removing through the iterator avoids ConcurrentModificationException, and the loop
        // removes every entry with this URL, not only the first.
        Iterator<FavoriteNewsData> it = favoriteNewsDatas.iterator();
        while (it.hasNext()) {
            if (url.equals(it.next().getNewsUrl())) {
                it.remove();
            }
        }
        // The array is rewritten even when nothing matched.
        saveFavoriteNewsDatas(context);
    }

    /**
     * 是否已收藏
     */
    public static boolean checkIsFavoriteNews(String url) {
        // A null URL never counts as a favorite.
        if (url == null) {
            return false;
        }
        for (FavoriteNewsData data : favoriteNewsDatas) {
            if (url.equals(data.getNewsUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清空收藏
     */
    public static void clearAllFavoriteNews(Context context) {
        favoriteNewsDatas.clear();
        saveFavoriteNewsDatas(context);
    }

    /**
     * 选中的收藏数量
     */
    public static int checkHasSelectedFavoriteNews() {
        // Returns how many items are checked, 0 when none, rather than a yes or no.
        int count = 0;
        for (FavoriteNewsData data : favoriteNewsDatas) {
            if (data.isCheck()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 删除选中的收藏
     */
    public static void deleteSelectFavorite(Context context) {
        // Removes every checked item in one pass and then saves once.
        Iterator<FavoriteNewsData> it = favoriteNewsDatas.iterator();
        while (it.hasNext()) {
            if (it.next().isCheck()) {
                it.remove();
            }
        }
        saveFavoriteNewsDatas(context);
    }

    /**
     * 取消所有选中状态
     */
    public static void resetAllItemCheckState() {
        // Changes memory only; nothing is written until the next save.
        for (FavoriteNewsData data : favoriteNewsDatas) {
            data.setCheck(false);
        }
    }

    /**
     * 保存收藏列表(JSON数组)
     */
    private static boolean saveFavoriteNewsDatas(Context context) {
        // commit writes synchronously and reports success, which addFavoriteNews uses to roll
        // back; the whole list is written each time.
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.edit().putString(KEY_FAVORITES, new Gson().toJson(favoriteNewsDatas)).commit();
    }
}
