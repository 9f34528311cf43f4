/*
 * Runs the government news page: a scrollable tab strip bound to a ViewPager of column fragments,
 * a bottom navigation row that forwards clicks to the host activity, and a panel for reordering,
 * hiding and adding columns. Column state lives in the static lists showColumnGovDatas and
 * unshowColumnGovDatas of ColumnDataUtils. Each edit changes those lists and then notifies the
 * grid, list and pager adapters built over them. Edits that affect the pager first move it to page
 * 0 and post the list change to run later. A page's data is loaded when the pager goes idle on it,
 * and for page 0 at setup. Adding a column, and leaving edit mode with a changed order, both end
 * in notifyColumnDatas, which rebuilds the fragments and saves the lists.
 */
package com.veltaren.beihai_gov.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaren.beihai_gov.MainActivity;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.adapter.ColumnPagerAdapter;
import com.veltaren.beihai_gov.adapter.ColumnShowAdapter;
import com.veltaren.beihai_gov.adapter.ColumnUnShowAdapter;
import com.veltaren.beihai_gov.data.ColumnData;
import com.veltaren.beihai_gov.utils.ColumnDataUtils;
import com.veltaren.beihai_gov.utils.ItemTouchInterceptor;
import com.veltaren.beihai_gov.view.MyDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The host context is cast to MainActivity for the title and for bottom navigation, so the
 * fragment must be attached to that activity.
 */
public class GovFragemt extends BaseFragment {
    private Context mContext = null;
    private View mView = null;
    private ViewPager newsPager;
    private LinearLayout layoutGov, layoutI, layoutService, layoutMain;
    /**
     * isVisible keeps the last value passed to setUserVisibleHint, so onAttach can set the title
     * if visibility was reported before attachment.
     */
    private boolean isInit = false, isLoadData = false, isVisible = false;
    private TabLayout tabColumn;//频道Tab
    private ColumnPagerAdapter fragmentAdapter;//频道页面view adapter
    /**
     * Both the tab listener and the pager listener write this index. While it is still -1,
     * pagerLoadData's range check ignores it.
     */
    private int tabCurrentIndex = -1;//记录新闻栏目TabLayout当前的选择位置

    /**
     * used to swap the column
     */
    private RecyclerView showRecyView;//显示的频道
    private ColumnShowAdapter showColumnAdapter;//显示的频道Adapter
    /**
     * Wraps the drag helper built in setshowRecyItemTouchHelper and is stored only here.
     */
    private ItemTouchInterceptor showRecyInterceptor;
    private RecyclerView unshowRecyView;//没有显示的频道
    private ColumnUnShowAdapter unshowColumnAdapter;//没有显示的频道Adapter

    private boolean isOnModMode = false;//是否处于Mod状态
    private View layoutModColumn;//添加修改频道的布局
    private View layoutModHeader;//添加修改频道Header
    private TextView addMoreTitle;//更多频道的提示Title
    private TextView modBtn;//修改频道按钮
    private boolean isShowColumnModifyUi = false;//修改频道子UI是否处于显示状态
    private List<String> preModColumnTitles = new ArrayList<String>();//进入修改频道状态前的频道title，在退出频道修改状态会进行比较，有变化后才会更新UI
    private boolean columnCanMove = true;//频道是否可以移动

    /**
     * 新闻栏目TabLayout 监听事件
     */
    private TabLayout.OnTabSelectedListener columnTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A null tab is ignored, so the last recorded index stays unchanged.
            if (tab == null) {
                return;
            }
            tabCurrentIndex = tab.getPosition();
            Log.d("LcLog", "onTabSelected=" + tabCurrentIndex);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    /**
     * 新闻栏目ViewPager 监听事件
     */
    private ViewPager.OnPageChangeListener columnPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // This runs when the swipe target is chosen, before the pager settles. The idle
            // handler below reads the index recorded here.
            tabCurrentIndex = position;
            Log.d("LcLog", "onPageSelected=" + tabCurrentIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("LcLog", "onPageScrollStateChanged=" + state + "," + tabCurrentIndex);
            // Data is loaded, unforced, only for the page the pager settles on, not for pages
            // passed during a swipe.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                pagerLoadData(tabCurrentIndex, false);
            }
        }
    };

    /**
     * This can be called before onAttach, when mContext is still null. In that case the title is
     * set in onAttach from the saved isVisible flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible && mContext != null) {
            ((MainActivity) mContext).setAppTitle("北海市人民政府");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (isVisible && mContext != null) {
            ((MainActivity) context).setAppTitle("北海市人民政府");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned on later calls, so a recreated fragment view
        // reuses the same tree, adapters and decorations. initView still runs again each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_gov_activity, null);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        isInit = true;
        layoutMain = view.findViewById(R.id.navi1);
        layoutGov = view.findViewById(R.id.navi2);
        layoutI = view.findViewById(R.id.navi3);
        layoutService = view.findViewById(R.id.navi4);

        // Index 1 marks layoutGov as selected, which highlights this page's own entry in the
        // bottom row.
        selectNavi(1);
        layoutMain.setOnClickListener(mClicklistener);
        layoutGov.setOnClickListener(mClicklistener);
        layoutI.setOnClickListener(mClicklistener);
        layoutService.setOnClickListener(mClicklistener);

        tabColumn = view.findViewById(R.id.tabColumn);
        newsPager = view.findViewById(R.id.newsPager);

        tabColumn.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The pager adapter is built over the shown-column list, so each visible column is one
        // page, in list order.
        fragmentAdapter = new ColumnPagerAdapter(getChildFragmentManager(), ColumnDataUtils.showColumnGovDatas);
        newsPager.setAdapter(fragmentAdapter);
        tabColumn.setupWithViewPager(newsPager);
        tabColumn.addOnTabSelectedListener(columnTabListener);
        newsPager.addOnPageChangeListener(columnPagerListener);
        // The column fragments are rebuilt before the pager is notified, so the notification picks
        // up the current fragments.
        ColumnDataUtils.reLoadColumnGovFragment();
        fragmentAdapter.notifyDataSetChanged();

        //初始化显示的频道
        showRecyView = view.findViewById(R.id.showList);
        showColumnAdapter = new ColumnShowAdapter(ColumnDataUtils.showColumnGovDatas);
        // Four columns per row, which is why getMovementFlags allows dragging in all four
        // directions.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        showRecyView.setLayoutManager(gridLayoutManager);
        showRecyView.setAdapter(showColumnAdapter);
        showColumnAdapter.setOnItemClick(new ColumnShowAdapter.ClickEvent() {
            @Override
            public void onItemClick(int position) {
                ColumnData data = ColumnDataUtils.showColumnGovDatas.get(position);
                // Records whether the last clicked column may be dragged. isLongPressDragEnabled
                // reads this flag.
                columnCanMove = !data.isFixed();
            }

            @Override
            public void onDelete(final int position) {
                // A stale position is ignored. For example, with 3 shown columns, position 3
                // returns here.
                if (position >= ColumnDataUtils.showColumnGovDatas.size()) {
                    return;
                }
                // The pager goes to page 0 first. The list change is posted so it runs after this
                // click has been handled.
                newsPager.setCurrentItem(0, true);
                newsPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // The removed column goes to the end of the hidden list with its show flag
                        // cleared. All three adapters are then notified of the change.
                        ColumnData deleteData = ColumnDataUtils.showColumnGovDatas.remove(position);
                        deleteData.setShow(false);
                        ColumnDataUtils.unshowColumnGovDatas.add(deleteData);
                        showColumnAdapter.notifyDataSetChanged();
                        unshowColumnAdapter.notifyDataSetChanged();
                        fragmentAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        showColumnAdapter.notifyDataSetChanged();
        setshowRecyItemTouchHelper();

        //初始化未显示的频道
        unshowRecyView = view.findViewById(R.id.unshowList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Each row of the hidden-column list fills the full width and wraps its height.
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        unshowRecyView.setLayoutManager(layoutManager);
        unshowColumnAdapter = new ColumnUnShowAdapter(ColumnDataUtils.unshowColumnGovDatas);
        unshowRecyView.setAdapter(unshowColumnAdapter);
        unshowRecyView.setHasFixedSize(true);
        // Nested scrolling is turned off for this list.
        unshowRecyView.setNestedScrollingEnabled(false);
        //视图重建时沿用同一个列表，分割线只加一次
        if (unshowRecyView.getItemDecorationCount() == 0) {
            unshowRecyView.addItemDecoration(new MyDividerItemDecoration(getResources().getColor(R.color.columnTextColor), 1, RecyclerView.VERTICAL));
        }
        unshowColumnAdapter.setOnAddButtonClick(new ColumnUnShowAdapter.ClickEvent() {
            @Override
            public void onAddButtonClick(final int position) {
                // Same stale-position guard as onDelete, applied to the hidden list.
                if (position >= ColumnDataUtils.unshowColumnGovDatas.size()) {
                    return;
                }
                newsPager.setCurrentItem(0, true);
                newsPager.post(new Runnable() {
                    @Override
                    public void run() {
                        ColumnData addData = ColumnDataUtils.unshowColumnGovDatas.remove(position);
                        addData.setShow(true);
                        // The added column is appended to the end of the shown list, so it becomes
                        // the last tab.
                        ColumnDataUtils.showColumnGovDatas.add(addData);
                        showColumnAdapter.notifyDataSetChanged();
                        unshowColumnAdapter.notifyDataSetChanged();
                        notifyColumnDatas();
                        // Once the last hidden column has been added, the "more columns" title and
                        // the list are hidden.
                        if (ColumnDataUtils.unshowColumnGovDatas.size() <= 0) {
                            addMoreTitle.setVisibility(View.INVISIBLE);
                            unshowRecyView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
        unshowColumnAdapter.notifyDataSetChanged();
        // This lookup comes after the listeners are registered. It is still in place in time,
        // because those callbacks run only on a later click.
        addMoreTitle = view.findViewById(R.id.tv_add_more);
        modBtn = view.findViewById(R.id.mod_btn);

        //添加频道管理界面，显示、隐藏监听事件
        view.findViewById(R.id.hide_layout).setOnClickListener(columnModUiClickListener);
        view.findViewById(R.id.show_layout).setOnClickListener(columnModUiClickListener);
        modBtn.setOnClickListener(columnModUiClickListener);
        modBtn.setText(getResources().getString(R.string.column_common_title));
        // Every view setup starts outside edit mode, with the button showing the normal title.
        isOnModMode = false;

        layoutModColumn = view.findViewById(R.id.layout_mod_column);
        layoutModHeader = view.findViewById(R.id.layout_mod_header);

        if (ColumnDataUtils.unshowColumnGovDatas.size() <= 0) {
            addMoreTitle.setVisibility(View.INVISIBLE);
            unshowRecyView.setVisibility(View.INVISIBLE);
        }
        // There is no idle scroll event at setup, so the first page is loaded directly, without
        // forcing.
        pagerLoadData(0);

    }

    private View.OnClickListener mClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // navi3 maps to page 3 and navi4 to page 2. This matches selectNavi, where index 2 is
            // layoutService and index 3 is layoutI.
            switch (v.getId()) {
                case R.id.navi1: {
                    if (mContext != null) {
                        ((MainActivity) mContext).setCurrentPager(0);
                    }
                    break;
                }
                case R.id.navi2: {
                    if (mContext != null) {
                        ((MainActivity) mContext).setCurrentPager(1);
                    }
                    break;
                }
                case R.id.navi3: {
                    if (mContext != null) {
                        ((MainActivity) mContext).setCurrentPager(3);
                    }
                    break;
                }
                case R.id.navi4: {
                    if (mContext != null) {
                        ((MainActivity) mContext).setCurrentPager(2);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Exactly one of the four layouts is marked selected for indices 0 to 3. Any other index
     * changes nothing.
     */
    private void selectNavi(int index) {
        switch (index) {
            case 0:
                layoutMain.setSelected(true);
                layoutGov.setSelected(false);
                layoutI.setSelected(false);
                layoutService.setSelected(false);
                break;
            case 1:
                layoutMain.setSelected(false);
                layoutGov.setSelected(true);
                layoutI.setSelected(false);
                layoutService.setSelected(false);
                break;
            case 2:
                layoutMain.setSelected(false);
                layoutGov.setSelected(false);
                layoutI.setSelected(false);
                layoutService.setSelected(true);
                break;
            case 3:
                layoutMain.setSelected(false);
                layoutGov.setSelected(false);
                layoutI.setSelected(true);
                layoutService.setSelected(false);
                break;
        }
    }

    /**
     * Indices outside the shown list, including the initial -1, do nothing. The load is posted so
     * it runs after pending layout, on the fragment held by that column's data, and force is
     * passed through unchanged.
     */
    private void pagerLoadData(final int index, final boolean force) {
        if (index >= 0 && index < ColumnDataUtils.showColumnGovDatas.size()) {
            newsPager.post(new Runnable() {
                @Override
                public void run() {
                    ColumnData data = ColumnDataUtils.showColumnGovDatas.get(index);
                    data.getFragment().loadData(force);
                }
            });
        }
    }

    private void pagerLoadData(int index) {
        pagerLoadData(index, false);
    }

    /**
     * Long-press drag is wired up on the shown-column grid. Swiping is disabled.
     */
    private void setshowRecyItemTouchHelper() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging needs edit mode to be on and the last clicked column to be movable.
                return columnCanMove && isOnModMode;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // All four drag directions are allowed because the grid wraps items across rows.
                int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlag = 0;
                return makeMovementFlags(dragFlag, swipeFlag);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The list is reordered here by inserting first and then removing. Moves that
                // involve a fixed column, or positions outside the list, are refused, and
                // returning false stops ItemTouchHelper from calling onMoved.
                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                if (toPos < 0 || toPos >= ColumnDataUtils.showColumnGovDatas.size()
                        || fromPos < 0 || fromPos >= ColumnDataUtils.showColumnGovDatas.size()) {
                    return false;
                }
                ColumnData fromData = ColumnDataUtils.showColumnGovDatas.get(fromPos);
                ColumnData toData = ColumnDataUtils.showColumnGovDatas.get(toPos);
                if (fromData.isFixed() || toData.isFixed()) {
                    return false;
                }
                Log.d("LcLog", "onMove:" + fromPos + "," + toPos);
                // Trace for fromPos 1 and toPos 3 on [a,b,c,d,e]: insert b at 4 to get
                // [a,b,c,d,b,e], then remove index 1 to get [a,c,d,b,e], so b ends at 3.
                int moveToIndex = toPos;
                if (fromPos < toPos) {//如果是从上往下移动，需要把其数据插入到滑动的数据的下一个位置
                    moveToIndex = toPos + 1;
                }
                //先插入一个显示的频道数据
                ColumnDataUtils.showColumnGovDatas.add(moveToIndex, fromData);
                //再将原来位置的数据移除
                int removeIndex = fromPos;
                // Trace upward for fromPos 3 and toPos 1: insert d at 1 to get [a,d,b,c,d,e], then
                // remove index 4, because the insert shifted the original d up by one.
                if (fromPos >= toPos) {
                    removeIndex = fromPos + 1;
                }

                ColumnDataUtils.showColumnGovDatas.remove(removeIndex);
                return true;
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target,
                                int toPos, int x, int y) {
                // ItemTouchHelper calls this after onMove returns true. The list has already been
                // reordered, and the same range and fixed-column checks are applied before the
                // grid is told to animate the move.
                if (toPos < 0 || toPos >= ColumnDataUtils.showColumnGovDatas.size()
                        || fromPos < 0 || fromPos >= ColumnDataUtils.showColumnGovDatas.size()) {
                    return;
                }
                ColumnData fromData = ColumnDataUtils.showColumnGovDatas.get(fromPos);
                ColumnData toData = ColumnDataUtils.showColumnGovDatas.get(toPos);
                if (fromData.isFixed() || toData.isFixed()) {
                    return;
                }
                Log.d("LcLog", "onMoved:" + fromPos + "," + toPos);
                // The move is reported using the holders' current adapter positions.
                showColumnAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            }
        });
        itemTouchHelper.attachToRecyclerView(showRecyView);
        // The interceptor is built around the same helper that was attached to the grid.
        showRecyInterceptor = new ItemTouchInterceptor(itemTouchHelper);
    }

    /**
     * This flag is true from the start of a show or hide animation until it ends. While it is
     * true, further show or hide requests are ignored.
     */
    private boolean modColumnLayoutIsOnAnim = false;

    /**
     * 添加修改频道界面点击事件
     */
    private View.OnClickListener columnModUiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hide_layout:
                    showModColumnLayoutByAnimation(false);
                    break;
                case R.id.show_layout:
                    showModColumnLayoutByAnimation(true);
                    break;
                case R.id.mod_btn:
                    // Leaving edit mode shows the "more columns" section again, but only if there
                    // are hidden columns.
                    if (isOnModMode) {
                        modBtn.setText(getResources().getString(R.string.column_common_title));
                        isOnModMode = false;
                        if (ColumnDataUtils.unshowColumnGovDatas.size() > 0) {
                            addMoreTitle.setVisibility(View.VISIBLE);
                            unshowRecyView.setVisibility(View.VISIBLE);
                        }
                        // Reordering or deleting during edit mode makes the snapshot differ. In
                        // that case the pager goes to page 0 and the rebuild is posted.
                        if (checkColumnSortIsChange()) {
                            newsPager.setCurrentItem(0, true);
                            newsPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyColumnDatas();
                                }
                            });
                        }
                    } else {
                        // Entering edit mode hides the hidden-column list and snapshots the shown
                        // titles in order, for checkColumnSortIsChange.
                        modBtn.setText(getResources().getString(R.string.column_mod_title));
                        isOnModMode = true;
                        addMoreTitle.setVisibility(View.INVISIBLE);
                        unshowRecyView.setVisibility(View.INVISIBLE);
                        preModColumnTitles.clear();
                        for (ColumnData data : ColumnDataUtils.showColumnGovDatas) {
                            preModColumnTitles.add(data.getName());
                        }
                    }
                    // The grid is redrawn in both directions, so its items reflect the new mode.
                    showColumnAdapter.setModMode(isOnModMode);
                    showColumnAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets callers know whether the edit panel is currently animating.
     */
    public boolean isOnModifyColumnAnim() {
        return modColumnLayoutIsOnAnim;
    }

    /**
     * This turns true only after the show animation finishes, and false only after the hide
     * animation finishes.
     */
    public boolean isOnModifyColumnState() {
        return isShowColumnModifyUi;
    }

    /**
     * Calls are ignored when the panel is already in the requested state or an animation is
     * running. isShowColumnModifyUi changes only when the animation ends.
     */
    public void showModColumnLayoutByAnimation(final boolean isShow) {
        if ((isShow && isShowColumnModifyUi) || (!isShow && !isShowColumnModifyUi)) {
            return;
        }
        if (modColumnLayoutIsOnAnim) {
            return;
        }
        modColumnLayoutIsOnAnim = true;
        Animation anim = null;
        // When showing, the views are made visible before the enter animation starts. When hiding,
        // they are made invisible only after the exit animation ends.
        if (isShow) {
            layoutModColumn.setVisibility(View.VISIBLE);
            layoutModHeader.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_enter_top);
        } else {
            anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_exit_top);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    layoutModColumn.setVisibility(View.INVISIBLE);
                    layoutModHeader.setVisibility(View.INVISIBLE);
                }
                modColumnLayoutIsOnAnim = false;
                layoutModColumn.clearAnimation();
                isShowColumnModifyUi = isShow;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only layoutModColumn is animated. The header's visibility is switched without an
        // animation.
        layoutModColumn.startAnimation(anim);
    }

    /**
     * The fragments are rebuilt before the pager adapter is notified. ColumnDataUtils then resets
     * the column data and saves it through mContext.
     */
    private void notifyColumnDatas() {
        ColumnDataUtils.reLoadColumnGovFragment();
        fragmentAdapter.notifyDataSetChanged();
        ColumnDataUtils.resetColumGovDatas();
        ColumnDataUtils.saveColumnGovDatas(mContext);
    }

    /**
     * Returns true if the size differs or any title differs at the same position. For example,
     * [A,B,C] versus [A,C,B] differs at index 1. Titles are compared with equals, so an unchanged
     * order with renamed titles would also count as changed.
     */
    private boolean checkColumnSortIsChange() {
        if (preModColumnTitles.size() != ColumnDataUtils.showColumnGovDatas.size()) {
            return true;
        }

        int count = preModColumnTitles.size();
        for (int i = 0; i < count; ++i) {
            ColumnData data = ColumnDataUtils.showColumnGovDatas.get(i);
            if (!preModColumnTitles.get(i).equals(data.getName())) {
                return true;
            }
        }
        return false;
    }
}
