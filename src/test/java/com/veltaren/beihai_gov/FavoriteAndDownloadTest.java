/*
 * Checks the favourites screen and the downloaded-news screen under Robolectric: listing rows,
 * opening a row into the detail screen, and the delete and clear flows of manage mode. Favourites
 * sit in the static list FavoriteUtils.favoriteNewsDatas, which clearFavorites empties before each
 * test. Downloads are database rows, each paired with an .mht page and a .jpg thumbnail written
 * under NewsDetailActivity's base paths. Each test seeds its data before it builds the activity.
 * It then waits for the row count with rows, ticks the first row with checkFirst, and answers the
 * latest confirmation dialog through confirm and press.
 */
package com.veltaren.beihai_gov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaren.beihai_gov.greendaobean.DownloadNewsBean;
import com.veltaren.beihai_gov.utils.DbController;
import com.veltaren.beihai_gov.utils.FavoriteUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteAndDownloadTest extends AppTestBase {

    /**
     * Base for both the picture and the page URL of seeded favourites; a favourite is later looked
     * up by its full page URL, as checkIsFavoriteNews(FILES + "news.html") shows.
     */
    private static final String FILES = "http://m.gov-portal.example:9087/files/";

    @Before
    public void clearFavorites() {
        // The list is static and outlives each activity, so without this the exact row counts
        // asserted below would also include favourites left by earlier tests.
        FavoriteUtils.favoriteNewsDatas.clear();
    }

    // 详情页收藏的文章
    private static void favorite(String title, String page) {
        // Arguments go in the order picture URL, date, title, page URL, so only the title and the
        // page differ between the seeded favourites.
        FavoriteUtils.addFavoriteNews(app(), FILES + "pic1.png", "2024-06-20", title, FILES + page);
    }

    // 详情页下载的网页和缩略图
    private static DownloadNewsBean download(String name) throws IOException {
        // The same name is used for the page and the thumbnail, and the file content is just that
        // name, so any non-empty file works.
        File html = new File(NewsDetailActivity.basePathHtml, name + ".mht");
        File pic = new File(NewsDetailActivity.baseImageUrl, name + ".jpg");
        for (File file : new File[]{html, pic}) {
            // On a fresh run the base directories may not exist yet, so they are created before
            // each file is written.
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(name);
            }
        }
        DownloadNewsBean bean = new DownloadNewsBean(null, "标题" + name, name, "2024-06-20", "2024-06-21",
                "file://" + html.getPath(), pic.getPath(), false);
        DbController.getInstance(app()).insertOrReplace(bean);
        return bean;
    }

    private static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.mList);
        // getChildCount counts only attached row views, so this waits for exactly count rows on
        // screen; it is also used after a delete to wait for the list to shrink.
        runUntil(count + " rows", () -> list.getChildCount() == count);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // 勾选框出现后勾选第一行
    private static void checkFirst(RecyclerView list) {
        // The check boxes appear only once manage mode is on, so this waits for the first row's
        // cont_check to be visible before clicking the box inside it.
        runUntil("check boxes", () -> list.getChildAt(0).findViewById(R.id.cont_check).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
    }

    private static AlertDialog confirm(String message) {
        // The message check makes sure the dialog being answered is the expected confirmation and
        // not an older one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work the button handler posted, such as rebuilding the
        // list, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesListOpensDetail() {
        favorite("政策解读", "news.html");
        favorite("重要会议", "gov.html");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView list = rows(activity, 2);
        // With two favourites the second one added shows at index 1, so rows appear in the order
        // they were added.
        assertEquals("重要会议", text(list.getChildAt(1), R.id.favorite_title));
        assertEquals("2024-06-20", text(list.getChildAt(1), R.id.favorite_date));

        list.getChildAt(1).performClick();
        // The row click is not run by itself; the recorded intent is read back and then used to
        // build a real detail activity.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("重要会议", open.getStringExtra("newsTitle"));
        assertEquals(FILES + "gov.html", open.getStringExtra("newsUrl"));
        // 详情页显示已收藏
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        // getCreatedFromResId gives the drawable the favourite icon was loaded from;
        // news_detail_favorite2 is what shows for gov.html, which is already a favourite.
        int icon = shadowOf(((ImageView) detail.findViewById(R.id.img_favorite)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.news_detail_favorite2, icon);
    }

    @Test
    public void favouritesManageDeleteAndClear() {
        favorite("政策解读", "news.html");
        favorite("重要会议", "gov.html");
        favorite("专题", "spec.html");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView list = rows(activity, 3);
        // Manage mode swaps the cont_manage bar for the cont_modify bar with delete, clear and
        // complete.
        click(activity, R.id.favorite_manage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cont_modify).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cont_manage).getVisibility());
        // Delete with no row ticked only shows a toast and opens no dialog.
        click(activity, R.id.favorite_delete);
        assertEquals("您没有选择需要删除的收藏！", ShadowToast.getTextOfLatestToast());

        checkFirst(list);
        click(activity, R.id.favorite_delete);
        // Answering no must keep all three favourites.
        press(confirm("您确定要删除当前选中的所有收藏吗？"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, FavoriteUtils.favoriteNewsDatas.size());
        click(activity, R.id.favorite_delete);
        // Answering yes removes only the ticked first row, the one whose page is news.html.
        press(confirm("您确定要删除当前选中的所有收藏吗？"), DialogInterface.BUTTON_POSITIVE);
        rows(activity, 2);
        assertFalse(FavoriteUtils.checkIsFavoriteNews(FILES + "news.html"));
        // 删除已保存：下次启动读出的是剩下的两条
        FavoriteUtils.readFavoriteNewsDatas(app());
        assertEquals(2, FavoriteUtils.favoriteNewsDatas.size());

        click(activity, R.id.favorite_complete);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cont_manage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cont_modify).getVisibility());

        click(activity, R.id.favorite_manage);
        // Clear needs manage mode, so manage is pressed again first; afterwards the list is empty
        // and the modify bar is hidden.
        click(activity, R.id.favorite_clear);
        press(confirm("您确定要清空所有收藏吗？"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(FavoriteUtils.favoriteNewsDatas.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.cont_modify).getVisibility());

        // 再打开：暂无收藏，没有管理按钮
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cont_empty).getVisibility());
        assertEquals("暂无收藏", text(empty.findViewById(R.id.cont_empty), R.id.tv_empty));
        assertEquals(View.GONE, empty.findViewById(R.id.cont_manage).getVisibility());
    }

    @Test
    public void downloadsListOpensSavedCopy() throws IOException {
        download("a");
        DownloadNewsBean b = download("b");
        DownloadRecordsActivity activity = Robolectric.buildActivity(DownloadRecordsActivity.class).setup().get();
        // The download screen reuses the favourites layout ids; only the header text differs.
        assertEquals("我的下载", text(activity.getWindow().getDecorView(), R.id.tv_favorite_title));
        RecyclerView list = rows(activity, 2);
        assertEquals("标题b", text(list.getChildAt(1), R.id.favorite_title));
        // Unlike the favourites list, the dates here carry labels, and the download date has its
        // own view.
        assertEquals("新闻日期：2024-06-20", text(list.getChildAt(1), R.id.favorite_date));
        assertEquals("下载日期：2024-06-21", text(list.getChildAt(1), R.id.tv_download_date));

        list.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(b.getFilePath(), open.getStringExtra("newsUrl"));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        // The detail activity's page load is run by the looper, so it is idled before the web view
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = detail.findViewById(R.id.news_webView);
        assertEquals(b.getFilePath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void downloadsManageDeleteAndClear() throws IOException {
        DownloadNewsBean a = download("a");
        DownloadNewsBean b = download("b");
        download("c");
        DownloadRecordsActivity activity = Robolectric.buildActivity(DownloadRecordsActivity.class).setup().get();
        RecyclerView list = rows(activity, 3);
        click(activity, R.id.favorite_manage);
        click(activity, R.id.favorite_delete);
        // The empty-selection toast text differs from the one on the favourites screen.
        assertEquals("请选择需要删除的记录", ShadowToast.getTextOfLatestToast());

        checkFirst(list);
        click(activity, R.id.favorite_delete);
        // Answering yes removes the first row, a, from the database and deletes both its files,
        // while b's files stay.
        press(confirm("您要删除当前选中的所有已下载新闻吗？"), DialogInterface.BUTTON_POSITIVE);
        rows(activity, 2);
        assertEquals(2, DbController.getInstance(app()).searchAll().size());
        assertFalse(new File(a.getFilePath().substring("file://".length())).exists());
        assertFalse(new File(a.getImgUrl()).exists());
        assertTrue(new File(b.getFilePath().substring("file://".length())).exists());
        assertTrue(new File(b.getImgUrl()).exists());

        // The screen is still in manage mode after the delete, so clear can be pressed directly.
        click(activity, R.id.favorite_clear);
        press(confirm("您确定要清空所有已下载新闻吗？"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(DbController.getInstance(app()).searchAll().isEmpty());
        // Clearing removes the whole base directories, not just the files inside them.
        assertFalse(new File(NewsDetailActivity.basePathHtml).exists());
        assertFalse(new File(NewsDetailActivity.baseImageUrl).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cont_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cont_manage).getVisibility());
    }
}
