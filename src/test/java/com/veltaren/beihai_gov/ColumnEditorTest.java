/*
 * Drives MainActivity through the column editors of the home and government pages with real touch
 * events. The tests check reordering by drag, deleting, adding back, the fixed first column that
 * cannot be moved or deleted, and the order read back after a restart. Helpers read tab names and
 * editor list names, and restart clears every static ColumnDataUtils list, so after a restart only
 * the saved preferences can restore the columns. The government test also covers a list loaded
 * from the server, pull-to-refresh, a portal that stops answering mid-refresh, and row clicks with
 * and without a detail page.
 */
package com.veltaren.beihai_gov;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.veltaren.beihai_gov.data.ColumnData;
import com.veltaren.beihai_gov.fragment.GovFragemt;
import com.veltaren.beihai_gov.fragment.MainFragemt;
import com.veltaren.beihai_gov.utils.ColumnDataUtils;
import com.veltaren.stubserver.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ColumnEditorTest extends AppTestBase {

    /**
     * Kept so that finishMain can take the activity down after each test; every test must call
     * start first.
     */
    private ActivityController<MainActivity> mController;

    private MainActivity start() {
        // Permissions are granted before setup, so the device ID is available while the activity
        // is created.
        grantPermissions();
        // setup runs create, start, resume and makes the activity visible.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    /** 栏目列表是静态的：关闭主界面，不让它的页面留到下一个测试 */
    @After
    public void finishMain() {
        mController.pause().stop().destroy();
    }

    /** 重启主界面：静态栏目列表清空，只能从保存的数据读回 */
    private MainActivity restart() {
        finishMain();
        // All four lists are cleared, home and government, shown and hidden.
        ColumnDataUtils.showColumnDatas.clear();
        ColumnDataUtils.unshowColumnDatas.clear();
        ColumnDataUtils.showColumnGovDatas.clear();
        ColumnDataUtils.unshowColumnGovDatas.clear();
        return start();
    }

    private static View page(MainActivity main, String tag) {
        // The tags are the ones MainActivity gives its page fragments; an unknown tag leads to a
        // NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<String> tabs(View page) {
        TabLayout tabLayout = page.findViewById(R.id.tabColumn);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            names.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return names;
    }

    private static List<String> items(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        List<String> names = new ArrayList<>();
        // Each name goes through item(), which idles the looper first, so the holder exists before
        // it is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) item(page, listId, i).findViewById(R.id.tvColumn)).getText().toString());
        }
        return names;
    }

    private static View item(View page, int listId, int position) {
        // A short idle lets pending layout passes run; without them
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((RecyclerView) page.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** 长按一个栏目后拖到另一个栏目上 */
    private static void drag(View page, int from, int to) {
        RecyclerView list = page.findViewById(R.id.showList);
        View a = item(page, R.id.showList, from);
        View b = item(page, R.id.showList, to);
        // Both gestures start from the center of the dragged item.
        float ax = a.getX() + a.getWidth() / 2f, ay = a.getY() + a.getHeight() / 2f;
        // 拖过目标中心一些才交换
        float bx = b.getX() + b.getWidth() / 2f + (b.getX() - a.getX()) * 0.3f;
        // Example: with a at x 0, b at x 200 and width 100, bx = 250 + 60 = 310.
        float by = b.getY() + b.getHeight() / 2f + (b.getY() - a.getY()) * 0.3f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // Holding for 1000 ms passes the long-press timeout, so ItemTouchHelper starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Ten moves, 20 ms apart, step evenly from the start point to the target.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    ax + (bx - ax) * i / 10, ay + (by - ay) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bx, by, 0));
        // Half a second lets the drop animation and any swap settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void homeEditorReordersDeletesAddsBackKeepsFixedAndSurvivesRestart() {
        MainActivity main = start();
        View home = page(main, "mainPagerFragment");
        MainFragemt fragment = (MainFragemt) main.getSupportFragmentManager().findFragmentByTag("mainPagerFragment");
        // Default home column order when nothing has been saved.
        assertEquals(Arrays.asList("要闻", "推荐", "政策", "公告", "部门", "区县", "数据", "专题"), tabs(home));

        home.findViewById(R.id.show_layout).performClick();
        // The editor does not open on the click alone, so the test polls for it.
        runUntil("编辑栏目", fragment::isOnModifyColumnState);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_mod_column).getVisibility());
        TextView modBtn = home.findViewById(R.id.mod_btn);
        // The edit button switches the delete marks on and its label changes.
        modBtn.performClick();
        assertEquals("完成", modBtn.getText().toString());
        // 要闻固定：没有删除标记，拖不动
        assertEquals(View.GONE, item(home, R.id.showList, 0).findViewById(R.id.deleteColumn).getVisibility());
        // Dragging the fixed column from 0 to 2 must leave it first.
        drag(home, 0, 2);
        assertEquals("要闻", items(home, R.id.showList).get(0));
        // Moving 3 to 1 turns [要闻, 推荐, 政策, 公告] into [要闻, 公告, 推荐, 政策].
        drag(home, 3, 1);
        assertEquals(Arrays.asList("要闻", "公告", "推荐", "政策"), items(home, R.id.showList).subList(0, 4));

        // 拖动后删除 政策(删的是×所在的栏目)，再删除 数据
        item(home, R.id.showList, 3).findViewById(R.id.deleteColumn).performClick();
        // After the drag, position 3 holds 政策, so its delete mark removes that tab, going from 8
        // tabs to 7.
        runUntil("删除政策", () -> tabs(home).size() == 7);
        assertEquals(Arrays.asList("要闻", "公告", "推荐", "部门"), tabs(home).subList(0, 4));
        // After that deletion the list is [要闻, 公告, 推荐, 部门, 区县, 数据, 专题], so position 5 is 数据.
        item(home, R.id.showList, 5).findViewById(R.id.deleteColumn).performClick();
        runUntil("删除数据", () -> tabs(home).size() == 6);
        modBtn.performClick();
        assertEquals("编辑", modBtn.getText().toString());
        // Hidden columns appear in the order they were deleted.
        assertEquals(View.VISIBLE, home.findViewById(R.id.unshowList).getVisibility());
        assertEquals(Arrays.asList("政策", "数据"), items(home, R.id.unshowList));
        // After the edit, the first page must still be shown with its rows.
        assertFirstPageHasRows(ColumnDataUtils.showColumnDatas);

        // 加回 政策
        item(home, R.id.unshowList, 0).findViewById(R.id.addColumn).performClick();
        // A column added back goes to the end of the shown list.
        runUntil("加回政策", () -> tabs(home).size() == 7);
        List<String> saved = Arrays.asList("要闻", "公告", "推荐", "部门", "区县", "专题", "政策");
        assertEquals(saved, tabs(home));
        assertFirstPageHasRows(ColumnDataUtils.showColumnDatas);

        View restarted = page(restart(), "mainPagerFragment");
        assertEquals(saved, tabs(restarted));
        // After the restart, only 数据 remains hidden, read back from preferences.
        assertEquals(Arrays.asList("数据"), items(restarted, R.id.unshowList));
    }

    @Test
    public void savedColumnsWithoutFixedOneStillShowIt() {
        // Mode 0 is MODE_PRIVATE; both keys hold JSON arrays of column names, and the saved shown
        // list leaves out the fixed column.
        app().getSharedPreferences("column_datas", 0).edit()
                .putString("show_columns", "[\"专题\",\"推荐\"]").putString("unshow_columns", "[\"要闻\"]").commit();
        View home = page(start(), "mainPagerFragment");
        // The fixed column is put first even though it was saved as hidden.
        assertEquals(Arrays.asList("要闻", "专题", "推荐"), tabs(home));
        // Default columns found in neither saved list end up hidden, in default order.
        assertEquals(Arrays.asList("政策", "公告", "部门", "区县", "数据"), items(home, R.id.unshowList));
    }

    @Test
    public void govColumnsListFromServerNoDetailToastAndEditorSaves() throws Exception {
        MainActivity main = start();
        // navi2 switches the main pager to the government page.
        page(main, "mainPagerFragment").findViewById(R.id.navi2).performClick();
        View gov = page(main, "govPagerFragment");
        assertEquals(Arrays.asList("政府文件", "政务会议", "人事信息"), tabs(gov));

        // 政府文件 列表来自服务器，只有一页
        View files = ColumnDataUtils.showColumnGovDatas.get(0).getFragment().getView();
        RecyclerView fileList = files.findViewById(R.id.newsList);
        // The server returns two rows for this column.
        runUntil("政府文件", () -> fileList.getAdapter().getItemCount() == 2);
        // With a single page, the footer shows the no-more-data text.
        runUntil("没有更多", () -> "没有更多数据了".equals(footerText(files)));
        // 刷新后重新载入，不重复
        ((RefreshLayout) files).autoRefresh();
        // The refresh header is the layout's first child; it stays visible while a refresh runs.
        View header = ((ViewGroup) files).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        runUntil("刷新完成", () -> header.getVisibility() == View.GONE);
        // Still 2 rows, so the refresh replaced the list instead of appending to it.
        assertEquals(2, fileList.getAdapter().getItemCount());
        assertEquals("市人民政府关于印发年度重点工作的通知", rowTitle(fileList, 0));
        // 刷新的回答还没到：已清掉的行不再显示；服务器恢复后再刷新
        try (ServerSocket silent = silencePortal()) {
            ((RefreshLayout) files).autoRefresh();
            // 300 ms into a refresh that gets no answer, the old rows are already gone; closing
            // the socket at the end of the try block makes the pending request fail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(0, fileList.getChildCount());
        }
        // sPortal is reassigned so stopServers stops the new instance.
        sPortal = PortalServer.start();
        // The failed refresh has to finish before a new one can start.
        runUntil("刷新结束", () -> header.getVisibility() == View.GONE);
        ((RefreshLayout) files).autoRefresh();
        runUntil("政府文件", () -> fileList.getAdapter().getItemCount() == 2);

        // 人事信息：没有详情页的行提示，有的打开详情
        ((TabLayout) gov.findViewById(R.id.tabColumn)).getTabAt(2).select();
        // Selecting a tab scrolls the pager with a Scroller, which normally moves forward on each
        // drawn frame.
        ViewPager columns = gov.findViewById(R.id.newsPager);
        RecyclerView hrList = ColumnDataUtils.showColumnGovDatas.get(2).getFragment().getView().findViewById(R.id.newsList);
        // 每帧绘制时推进翻页滚动，停下后载入该栏目
        runUntil("人事信息", () -> {
            // Robolectric draws no frames, so computeScroll is called by hand on every poll until
            // the page settles and loads.
            columns.computeScroll();
            return hrList.getAdapter().getItemCount() == 2;
        });
        assertEquals("干部任前公示", rowTitle(hrList, 1));
        // Row 1 has no detail page: it shows a toast and starts nothing.
        hrList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("暂无详情", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also consumes the recorded intent, so the next call sees only the
        // row-0 click.
        assertNull(shadowOf(main).getNextStartedActivity());
        hrList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the row's URL and ID as extras.
        assertTrue(detail.getStringExtra("newsUrl").endsWith("/files/gov.html"));
        assertEquals("720001", detail.getStringExtra("id"));

        // 编辑：政府文件固定，删除 政务会议 后保存
        GovFragemt fragment = (GovFragemt) main.getSupportFragmentManager().findFragmentByTag("govPagerFragment");
        // Same editor flow as on the home page, now for the government columns.
        gov.findViewById(R.id.show_layout).performClick();
        runUntil("编辑栏目", fragment::isOnModifyColumnState);
        gov.findViewById(R.id.mod_btn).performClick();
        // The fixed first government column has no delete mark.
        assertEquals(View.GONE, item(gov, R.id.showList, 0).findViewById(R.id.deleteColumn).getVisibility());
        // Moving 2 to 1 turns [政府文件, 政务会议, 人事信息] into [政府文件, 人事信息, 政务会议].
        drag(gov, 2, 1);
        assertEquals(Arrays.asList("政府文件", "人事信息", "政务会议"), items(gov, R.id.showList));
        // Position 2 now holds 政务会议, which is the column being deleted.
        item(gov, R.id.showList, 2).findViewById(R.id.deleteColumn).performClick();
        runUntil("删除政务会议", () -> tabs(gov).size() == 2);
        gov.findViewById(R.id.mod_btn).performClick();
        assertFirstPageHasRows(ColumnDataUtils.showColumnGovDatas);

        View restarted = page(restart(), "govPagerFragment");
        assertEquals(Arrays.asList("政府文件", "人事信息"), tabs(restarted));
        assertEquals(Arrays.asList("政务会议"), items(restarted, R.id.unshowList));
    }

    /** 编辑后正在显示的第一页还在，行也还在 */
    private static void assertFirstPageHasRows(List<ColumnData> columns) {
        // Half a second lets the pager rebuild its pages after the edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View first = columns.get(0).getFragment().getView();
        // The view must be attached, so it is the page on screen and not a view from a fragment
        // that was replaced.
        assertTrue(first != null && first.isAttachedToWindow());
        assertTrue(((RecyclerView) first.findViewById(R.id.newsList)).getAdapter().getItemCount() > 0);
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.newsTitle)).getText().toString();
    }

    private static String footerText(View refresh) {
        ViewGroup layout = (ViewGroup) refresh;
        // The footer is the refresh layout's last child; anything other than a visible
        // ClassicsFooter counts as "".
        View footer = layout.getChildAt(layout.getChildCount() - 1);
        return footer instanceof ClassicsFooter && footer.getVisibility() == View.VISIBLE ? ((TextView) footer).getText().toString() : "";
    }
}
