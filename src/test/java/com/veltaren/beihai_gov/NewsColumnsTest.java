/*
 * Tests the news column pages in MainActivity's news ViewPager against the stub portal server in
 * sPortal, which restorePortal restarts with its default data after each test. selectColumn clicks
 * a tab and draws the window until the pager settles, then returns that column's fragment.
 * waitRows waits until the list's adapter has the row count and its last row is bound, so row can
 * read it. pullDown and tap send touch events through the refresh layout; usePortalData and doc
 * build custom portal data.
 */
package com.veltaren.beihai_gov;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltaren.beihai_gov.utils.ColumnDataUtils;
import com.veltaren.stubserver.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsColumnsTest extends AppTestBase {

    /**
     * Base of the page and picture URLs expected in detail intents when the portal serves data
     * built with doc.
     */
    private static final String FILES = "http://m.news-portal.example:9087/files/";

    // 换过数据或停过的门户服务器恢复为默认数据
    @After
    public void restorePortal() throws Exception {
        sPortal.stop();
        // The server is stopped before a new default one starts, so the two never run at once.
        sPortal = PortalServer.start();
    }

    @Test
    public void headlinesBannerListPagingAndRefresh() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment column = selectColumn(main, "要闻");
        // The first page of headlines holds 20 rows.
        RecyclerView list = waitRows(column, 20);
        // The banner's first child is its ViewPager, which holds three pictures here.
        ViewPager bannerPager = (ViewPager) ((ViewGroup) column.getView().findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, bannerPager.getAdapter().getCount());
        assertTrue(texts(column.getView().findViewById(R.id.banner)).contains("全市重点项目集中开工"));
        assertEquals("要闻第1条：本市重点项目建设稳步推进", text(row(list, 0), R.id.newsTitle));
        assertEquals("2024-06-20", text(row(list, 0), R.id.newsDate));
        assertEquals("2024-06-19", text(row(list, 19), R.id.newsDate));

        // Clicking the shown banner page opens the detail screen for that banner item.
        bannerPager.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("全市重点项目集中开工", detail.getStringExtra("newsTitle"));
        assertEquals("2024-06-20", detail.getStringExtra("newsDate"));

        // 滚到底自动加载第 2 页，共 25 条后没有更多
        View content = ((ViewGroup) column.getView()).getChildAt(1);
        runUntil("scrollable list", () -> content.canScrollVertically(1));
        // Scrolling far past the end makes the list load the next page; 20 plus 5 rows gives 25,
        // and then the footer says there is no more data.
        content.scrollTo(0, 100000);
        runUntil("page 2", () -> list.getAdapter().getItemCount() == 25);
        TextView footer = (TextView) ((ViewGroup) column.getView()).getChildAt(2);
        runUntil("no more data", () -> "没有更多数据了".equals(footer.getText().toString()));
        assertEquals("要闻第25条：本市重点项目建设稳步推进", text(waitRows(column, 25).findViewHolderForAdapterPosition(24).itemView, R.id.newsTitle));

        // 下拉刷新回到第 1 页
        content.scrollTo(0, 0);
        // Pulling down reloads page 1, so the list drops back to 20 rows and the footer text is
        // reset.
        pullDown(column.getView());
        waitRows(column, 20);
        assertEquals("上拉加载更多", footer.getText().toString());
    }

    @Test
    public void headlinesEmptyAnswerAndFailedRequest() throws Exception {
        // Both channels come back as empty arrays, so the headline column shows its empty view.
        usePortalData("{\"channels\":{\"102680\":[],\"102662\":[]},\"topics\":{},\"versions\":[]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment column = selectColumn(main, "要闻");
        View empty = column.getView().findViewById(R.id.cont_empty);
        runUntil("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无要闻", text(column.getView(), R.id.tv_empty));

        sPortal.stop();
        // The toast is reset first, so only a toast from this failed refresh can end the wait.
        ShadowToast.reset();
        pullDown(column.getView());
        runUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed to connect to m.gov-portal.example"));
    }

    @Test
    public void commonColumnBigFirstPictureNoticeWithoutPictures() throws Exception {
        // Channel 102666 gets two documents with pictures and one without; channel 102665 gets one
        // notice with a picture.
        usePortalData("{\"channels\":{\"102666\":[" + doc("政策一", "pic1.png", "661") + "," + doc("政策二", "pic2.png", "662") + ","
                + doc("政策三", "", "663") + "],\"102665\":[" + doc("公告一", "pic1.png", "651") + "]},\"topics\":{},\"versions\":[]}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = waitRows(selectColumn(main, "政策"), 3);
        // The first row with a picture uses the big thumbnail, a later row with a picture the
        // small one, and a row without a picture hides both.
        assertPictures(row(list, 0), View.VISIBLE, View.GONE);
        assertPictures(row(list, 1), View.GONE, View.VISIBLE);
        assertPictures(row(list, 2), View.GONE, View.GONE);
        assertEquals("政策二", text(row(list, 1), R.id.newsTitle));

        row(list, 1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("政策二", detail.getStringExtra("newsTitle"));
        // The page URL is built from FILES and the page name, and newsDate is only the date part
        // of the document's time field.
        assertEquals(FILES + "gov.html", detail.getStringExtra("newsUrl"));
        assertEquals(FILES + "pic2.png", detail.getStringExtra("newsImageUrl"));
        assertEquals("2024-06-16", detail.getStringExtra("newsDate"));
        assertEquals("662", detail.getStringExtra("id"));

        Fragment noticeColumn = selectColumn(main, "公告");
        RecyclerView notices = waitRows(noticeColumn, 1);
        // Notices show no pictures and pass an empty image URL, even though the notice has a
        // picture.
        assertPictures(row(notices, 0), View.GONE, View.GONE);
        row(notices, 0).performClick();
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("newsImageUrl"));

        // 刷新的回答还没到：已清掉的行不再显示
        try (ServerSocket silent = silencePortal()) {
            pullDown(noticeColumn.getView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The refresh clears the old rows at once, before any answer arrives.
            assertEquals(0, notices.getChildCount());
            // The activity is destroyed inside the try, before the silent socket is closed.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void specialTopicsListAndDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment column = selectColumn(main, "专题");
        RecyclerView list = waitRows(column, 3);
        assertEquals("优化营商环境", text(row(list, 0), R.id.newsTitle));
        assertEquals("文明城市创建", text(row(list, 2), R.id.newsTitle));

        row(list, 1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("乡村振兴在行动", detail.getStringExtra("newsTitle"));
        // Topic pages open under a fixed URL, and the id is the topic's own.
        assertEquals("http://m.gov-portal.example:9087/files/spec.html", detail.getStringExtra("newsUrl"));
        assertEquals("102668", detail.getStringExtra("id"));

        // 刷新替换列表，不追加
        Dialog first = ShadowDialog.getLatestDialog();
        pullDown(column.getView());
        runUntil("refresh", () -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, waitRows(column, 3).getAdapter().getItemCount());

        // 滚到底开始加载，没有加载监听，稍后自行结束；之后点击专题仍能打开
        View content = ((ViewGroup) column.getView()).getChildAt(1);
        TextView footer = (TextView) ((ViewGroup) column.getView()).getChildAt(2);
        runUntil("scrollable list", () -> content.canScrollVertically(1));
        content.scrollTo(0, 100000);
        // Hitting the end starts loading at once; with no load listener, the footer later hides on
        // its own.
        assertEquals("正在加载...", footer.getText().toString());
        runUntil("loading ends", () -> footer.getVisibility() == View.GONE);
        // The tap goes through the refresh layout's touch handling rather than performClick, so it
        // shows that touches reach rows after the loading has ended.
        tap(column.getView(), row(list, 2));
        runUntil("topic opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("文明城市创建", shadowOf(main).getNextStartedActivity().getStringExtra("newsTitle"));
    }

    /**
     * The JSON is built by joining strings with no escaping, so titles and ids must not contain
     * quotes or backslashes; every document uses the page gov.html.
     */
    private static String doc(String title, String picture, String id) {
        return "{\"title\":\"" + title + "\",\"picture\":\"" + picture + "\",\"page\":\"gov.html\","
                + "\"time\":\"2024-06-16 09:00:00\",\"id\":\"" + id + "\"}";
    }

    private static void usePortalData(String json) throws Exception {
        // Each call writes portal.json into a new temp directory, then restarts the server on that
        // directory.
        File dir = Files.createTempDirectory("portal").toFile();
        Files.write(new File(dir, "portal.json").toPath(), json.getBytes(UTF_8));
        sPortal.stop();
        sPortal = PortalServer.start(dir);
    }

    // 点击栏目标签，绘制画面推进翻页动画，直到翻到该栏目；返回该栏目的fragment
    private static Fragment selectColumn(MainActivity main, String name) {
        View decor = main.getWindow().getDecorView();
        // The bitmap needs a non-zero size, so the wait lasts until the window has been laid out.
        runUntil("layout", () -> decor.getWidth() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        TabLayout tabs = main.findViewById(R.id.tabColumn);
        ViewPager pager = main.findViewById(R.id.newsPager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                // If the tab is already current no scroll takes place, so settled starts true;
                // otherwise the listener sets it only when the scroll state returns to idle.
                boolean[] settled = {i == pager.getCurrentItem()};
                pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        settled[0] = state == ViewPager.SCROLL_STATE_IDLE;
                    }
                });
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
                runUntil(name + " shown", () -> {
                    decor.draw(canvas);
                    return settled[0];
                });
                // The tab index is used as the index into showColumnDatas, so tabs and shown
                // columns must be in the same order.
                return ColumnDataUtils.showColumnDatas.get(i).getFragment();
            }
        }
        // No tab has this name.
        throw new AssertionError(name);
    }

    private static RecyclerView waitRows(Fragment column, int count) {
        runUntil(count + " rows", () -> {
            // The column view is null until the fragment creates it.
            RecyclerView list = column.getView() == null ? null : column.getView().findViewById(R.id.newsList);
            // Requiring the last holder as well as the count ensures that row can read every
            // position.
            return list != null && list.getAdapter().getItemCount() == count
                    && list.findViewHolderForAdapterPosition(count - 1) != null;
        });
        return column.getView().findViewById(R.id.newsList);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Collects text depth first, with a newline after each child, so a caller can check whether a
     * string appears anywhere inside a view.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    private static void assertPictures(View row, int big, int small) {
        assertEquals(big, row.findViewById(R.id.newsThumbnail_big).getVisibility());
        assertEquals(small, row.findViewById(R.id.newsThumbnail).getVisibility());
    }

    // 在刷新布局上下拉并松手
    private static void pullDown(View refresh) {
        long t = SystemClock.uptimeMillis();
        // Touch goes down at y 100, moves to 150 and then 600, and lifts at 600, with x fixed at
        // 100 and events 20 ms apart: a 500 px pull.
        float[] ys = {100, 150, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    // 在刷新布局上点击其中的一个视图
    private static void tap(View refresh, View target) {
        int[] at = new int[2];
        int[] base = new int[2];
        target.getLocationInWindow(at);
        refresh.getLocationInWindow(base);
        // Converts the target's centre to coordinates inside the refresh layout. For example, a
        // target at window y 400 and 300 px tall, inside a layout at y 200, gives y = 400 - 200 +
        // 150 = 350.
        float x = at[0] - base[0] + target.getWidth() / 2f;
        float y = at[1] - base[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
