/*
 * Hosts the home screen: a bottom navigation row that switches pages of MainActivity, a scrollable
 * tab strip with a news ViewPager, and a panel for editing which columns are shown. The tabs, the
 * pager and the grid of shown columns all read the same ColumnDataUtils.showColumnDatas list, and
 * the second list holds the hidden columns; the edit code moves ColumnData objects between the two
 * lists and then refreshes every adapter that reads them. A column's data is loaded lazily through
 * pagerLoadData once the pager comes to rest. Structural changes always first move the pager to
 * page 0 and then apply the change in a posted Runnable, so the change runs on a later pass of the
 * UI thread.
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
 * Fragment for the home page whose views are inflated once and kept in mView, so initView may run
 * again over the same view tree.
 */
public class MainFragemt extends BaseFragment{
    private Context mContext = null;
    private View mView = null;
    /**
     * Set by initView; nothing in this class reads it.
     */
    private boolean isInit = false;
    private boolean isLoadData = false;
    private boolean  isVisible = false;
    private LinearLayout layoutMain;
    private LinearLayout layoutGov;
    private LinearLayout layoutI;
    private LinearLayout layoutService;

    private TabLayout tabColumn;
    private ViewPager newsPager;

    private RecyclerView showRecyView;
    private ItemTouchInterceptor showRecyInterceptor;

    private RecyclerView unshowRecyView;

    private ColumnPagerAdapter fragmentAdapter;
    private ColumnShowAdapter showColumnAdapter;
    private ColumnUnShowAdapter unshowColumnAdapter;

    private TextView addMoreTitle;
    /**
     * Stays -1 until a tab or page is selected; pagerLoadData ignores -1 because it fails the
     * range check.
     */
    private int tabCurrentIndex = -1; //当前选中的item

    /**
     * Edit mode of the shown-column grid, turned on and off by mod_btn; long-press dragging is
     * possible only while this is true.
     */
    private boolean isOnModMode = false;//当前处于编辑模式
    /**
     * Whether the edit panel is shown; it changes only when a show or hide animation ends.
     */
    private boolean isShowColumnModifyUi = false;
	

    /**
     * Records visibility and sets the activity title when the fragment becomes visible; onAttach
     * covers the case where the hint arrives before a context exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        
        if (isVisibleToUser){
            if(mContext != null){
                ((MainActivity)mContext).setAppTitle("北海市人民政府");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Whichever of onAttach and setUserVisibleHint runs second finds both a context and the
        // visible flag, so the title gets set in either order.
        if (isVisible){
            if (mContext != null){
                ((MainActivity)mContext).setAppTitle("北海市人民政府");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a rebuilt view hierarchy reuses the old views instead of
        // inflating new ones; it is inflated with no parent.
        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_main_activity,null);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Wires up navigation, tabs, pager and both column lists; the steps after setupWithViewPager
     * rely on fragmentAdapter already wrapping showColumnDatas.
     */
    private void initView(View view){
        isInit = true;
        layoutMain = view.findViewById(R.id.navi1);
        layoutGov = view.findViewById(R.id.navi2);
        layoutI = view.findViewById(R.id.navi3);
        layoutService = view.findViewById(R.id.navi4);

        // Marks the home entry as selected; index 0 means layoutMain in selectNavi.
        selectNavi(0);
        layoutMain.setOnClickListener(mClicklistener);
        layoutGov.setOnClickListener(mClicklistener);
        layoutI.setOnClickListener(mClicklistener);
        layoutService.setOnClickListener(mClicklistener);
        tabColumn = view.findViewById(R.id.tabColumn);
        newsPager = view.findViewById(R.id.newsPager);
        tabColumn.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The adapter is given the shared shown-column list, so later edits to that list show up
        // after a notifyDataSetChanged.
        fragmentAdapter = new ColumnPagerAdapter(getChildFragmentManager(),ColumnDataUtils.showColumnDatas);
        newsPager.setAdapter(fragmentAdapter);
        tabColumn.setupWithViewPager(newsPager);

        tabColumn.addOnTabSelectedListener(columnTabListener);
        newsPager.addOnPageChangeListener(columnPagerListener);
        
        // Rebuilds the column fragments before the pager is told its data changed, so each page
        // has a fragment.
        ColumnDataUtils.reLoadColumnFragment();
        fragmentAdapter.notifyDataSetChanged();
        
        showRecyView = view.findViewById(R.id.showList);
        showColumnAdapter = new ColumnShowAdapter(ColumnDataUtils.showColumnDatas);
        // Shown columns are laid out four per row.
        GridLayoutManager glmShowColumn = new GridLayoutManager(mContext,4,GridLayoutManager.VERTICAL,false);
        showRecyView.setLayoutManager(glmShowColumn);
        showRecyView.setAdapter(showColumnAdapter);

        showColumnAdapter.setOnItemClick(new ColumnShowAdapter.ClickEvent() {
            @Override
            public void onItemClick(int position) {
                // Dragging is allowed only when the last clicked column is not fixed;
                // isLongPressDragEnabled reads columnCanMove.
                ColumnData column = ColumnDataUtils.showColumnDatas.get(position);
                columnCanMove = !column.isFixed();
            }

            @Override
            public void onDelete(final int position) {
            	// A position past the end is ignored, so a stale index from the adapter cannot
            	// reach remove.
            	if (position >= ColumnDataUtils.showColumnDatas.size()){
                    return;
                }
            	// The pager goes back to page 0 first and the removal is posted, so the list
            	// changes on a later pass of the UI thread rather than in the middle of this
            	// callback.
            	newsPager.setCurrentItem(0,true);
                newsPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the column to the end of the hidden list; this path does not save,
                        // but leaving edit mode saves when the shown list's size differs from its
                        // snapshot.
                        ColumnData column = ColumnDataUtils.showColumnDatas.remove(position);
                        column.setShow(false);
                        ColumnDataUtils.unshowColumnDatas.add(column);
                        showColumnAdapter.notifyDataSetChanged();
                        unshowColumnAdapter.notifyDataSetChanged();
                        fragmentAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        
        showColumnAdapter.notifyDataSetChanged();
        
        setshowRecyItemTouchHelper();
        unshowRecyView = view.findViewById(R.id.unshowList);
        // Each row of the hidden list gets full width and wraps its content height.
        LinearLayoutManager linearManager = new LinearLayoutManager(mContext){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearManager.setOrientation(LinearLayoutManager.VERTICAL);
        unshowRecyView.setLayoutManager(linearManager);
        unshowColumnAdapter = new ColumnUnShowAdapter(ColumnDataUtils.unshowColumnDatas);
        unshowRecyView.setAdapter(unshowColumnAdapter);
        unshowRecyView.setHasFixedSize(true);
        unshowRecyView.setNestedScrollingEnabled(false);
        //视图重建时沿用同一个列表，分割线只加一次
        if (unshowRecyView.getItemDecorationCount() == 0) {
            unshowRecyView.addItemDecoration(new MyDividerItemDecoration(getResources().getColor(R.color.columnTextColor),1,RecyclerView.VERTICAL));
        }
        // Adding works like deleting in reverse: the column is appended to the end of the shown
        // list and the result is saved at once through notifyColumnDatas.
        unshowColumnAdapter.setOnAddButtonClick(new ColumnUnShowAdapter.ClickEvent() {
            @Override
            public void onAddButtonClick(final int position) {
            	if (position >= ColumnDataUtils.unshowColumnDatas.size()){
                    return;
                }
            	newsPager.setCurrentItem(0,true);
            	newsPager.post(new Runnable() {
					
					@Override
					public void run() {
						ColumnData column = ColumnDataUtils.unshowColumnDatas.remove(position);
	                    column.setShow(true);
	                    ColumnDataUtils.showColumnDatas.add(column);
	                    showColumnAdapter.notifyDataSetChanged();
	                    unshowColumnAdapter.notifyDataSetChanged();
	                    notifyColumnDatas();
	                    // When the last hidden column has been added, the heading and the empty
	                    // list are hidden.
	                    if(ColumnDataUtils.unshowColumnDatas.size() <= 0){
	                        addMoreTitle.setVisibility(View.INVISIBLE);
	                        unshowRecyView.setVisibility(View.INVISIBLE);
	                    }
					}
				});
            }
        });
        unshowColumnAdapter.notifyDataSetChanged();
        // addMoreTitle is assigned after the add callback is registered; that is enough because
        // the callback only runs on a later click.
        addMoreTitle = view.findViewById(R.id.tv_add_more);
        modBtn = view.findViewById(R.id.mod_btn);
        view.findViewById(R.id.hide_layout).setOnClickListener(columnModUiClickListener);
        view.findViewById(R.id.show_layout).setOnClickListener(columnModUiClickListener);
        modBtn.setOnClickListener(columnModUiClickListener);
        modBtn.setText(getResources().getString(R.string.column_common_title));
        // A rebuilt view always starts outside edit mode, matching the button text set just above.
        isOnModMode = false;
        layoutModColumn = view.findViewById(R.id.layout_mod_column);
        layoutModHeader = view.findViewById(R.id.layout_mod_header);
        // An empty hidden list starts with its heading and list hidden.
        if(ColumnDataUtils.unshowColumnDatas.size() <= 0){
            addMoreTitle.setVisibility(View.INVISIBLE);
            unshowRecyView.setVisibility(View.INVISIBLE);
        }
        
        
        // Loads data for the first column as soon as the view is ready.
        pagerLoadData(0);
    }

    /**
     * Maps each navigation entry to a MainActivity page: navi1 to 0, navi2 to 1, navi4 to 2 and
     * navi3 to 3.
     */
    private View.OnClickListener mClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.navi1: //主页
                    if(mContext != null){
                        ((MainActivity)mContext).setCurrentPager(0);
                    }
                    break;
                case R.id.navi2://政务
                    if(mContext != null){
                        ((MainActivity)mContext).setCurrentPager(1);
                    }
                    break;
                case R.id.navi3://我的
                    if(mContext != null){
                        ((MainActivity)mContext).setCurrentPager(3);
                    }
                    break;
                case R.id.navi4://服务
                    if(mContext != null){
                        ((MainActivity)mContext).setCurrentPager(2);
                    }
                    break;
            }
        }
    };

    /**
     * Marks exactly one entry as selected; index 2 is layoutService and 3 is layoutI, the same
     * order as the page numbers above. Other values change nothing.
     */
    private void selectNavi(int index){
        switch (index)
        {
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
            default:
            	break;
        }
    }
    //栏目界面

    private TabLayout.OnTabSelectedListener columnTabListener = new TabLayout.OnTabSelectedListener() {
        // Tab selection and page selection both record the current index; data is loaded only when
        // scrolling stops.
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab == null){
                return;
            }
            tabCurrentIndex = tab.getPosition();
            Log.d("LcLog","onTabSelected="+tabCurrentIndex);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private ViewPager.OnPageChangeListener columnPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            tabCurrentIndex = position;
            Log.d("LcLog","onPageSelected="+tabCurrentIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("LcLog","onPageScrollStateChanged="+state+","+tabCurrentIndex);
            // Waiting for SCROLL_STATE_IDLE means a fling across several pages loads only the page
            // it stops on.
            if (state == ViewPager.SCROLL_STATE_IDLE){
                pagerLoadData(tabCurrentIndex);
            }
        }
    };

    /**
     * Ignores an index outside the shown list, then posts the load so it runs after pending
     * layout; force is passed on to the column fragment's loadData.
     */
    private void pagerLoadData(final int index,final boolean force){
        if (index < 0 || index >= ColumnDataUtils.showColumnDatas.size()){
            return;
        }
        newsPager.post(new Runnable() {
            @Override
            public void run() {
                ColumnDataUtils.showColumnDatas.get(index).getFragment().loadData(force);
            }
        });

    }
    private void pagerLoadData(int index){
        pagerLoadData(index,false);
    }

    //栏目拖动排序
    private void setshowRecyItemTouchHelper(){
        // Drag-to-reorder for the shown grid; swiping is off and dragging may go in any of the
        // four directions.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback(){

            //是否开启长按拖动
            @Override
            public boolean isLongPressDragEnabled() {
                // Both conditions must hold: edit mode is on and the last clicked column is not
                // fixed.
                return columnCanMove && isOnModMode;
            }

            //是否开启滑动
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            //获取拖动的方向
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags,0);
            }

            //当某个itemView的位置改变时执行
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Adapter positions can be -1 or out of date while a drag is running, so both ends
                // are checked before the list is read.
                if (toPosition < 0 || toPosition >= ColumnDataUtils.showColumnDatas.size()){
                    return false;
                }

                if (fromPosition < 0 || fromPosition >= ColumnDataUtils.showColumnDatas.size()){
                    return false;
                }
                ColumnData fromColumn = ColumnDataUtils.showColumnDatas.get(fromPosition);
                ColumnData toColumn = ColumnDataUtils.showColumnDatas.get(toPosition);
                // A fixed column can neither be moved nor have another column dropped onto its
                // place.
                if (fromColumn.isFixed() || toColumn.isFixed()){
                    return false;
                }
                Log.d("LcLog","onMove:"+fromPosition+","+toPosition);
                // Inserts a copy first and then removes the original, adjusting the index for the
                // shift. Example with [a,b,c,d,e], moving 1 to 3: insert b at 4 gives
                // [a,b,c,d,b,e], then remove 1 gives [a,c,d,b,e]. Moving 3 to 1: insert d at 1
                // gives [a,d,b,c,d,e], then remove 4 gives [a,d,b,c,e].
                ColumnDataUtils.showColumnDatas.add(fromPosition < toPosition ? toPosition + 1 : toPosition,fromColumn);
                ColumnDataUtils.showColumnDatas.remove(fromPosition >= toPosition ? fromPosition + 1 : fromPosition);
                return true;
            }

            //当RecyclerView的item位置移动完（在onMove()方法中返回true的时候执行，可以理解为拖动完执行）
            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                // Runs after onMove has already changed the list, so these checks look at the
                // columns now at fromPos and toPos before the grid is told about the move.
                if (toPos < 0 || toPos >= ColumnDataUtils.showColumnDatas.size()){
                    return;
                }

                if (fromPos < 0 || fromPos >= ColumnDataUtils.showColumnDatas.size()){
                    return;
                }
                ColumnData fromColumn = ColumnDataUtils.showColumnDatas.get(fromPos);
                ColumnData toColumn = ColumnDataUtils.showColumnDatas.get(toPos);
                if (fromColumn.isFixed() || toColumn.isFixed()){
                    return;
                }
                Log.d("LcLog","onMoved:"+fromPos+","+toPos);
                // The adapter is told about the move only here, which keeps the grid in step with
                // the list that onMove changed.
                showColumnAdapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            }
        });
        helper.attachToRecyclerView(showRecyView);
        // The helper is also wrapped in an ItemTouchInterceptor that is kept in a field.
        showRecyInterceptor = new ItemTouchInterceptor(helper);
    }
    /**
     * Starts true so dragging is possible before any column has been clicked; changed by
     * onItemClick.
     */
    private boolean columnCanMove = true;

    private TextView modBtn;
    private View layoutModColumn;
    private View layoutModHeader;

    /**
     * Rebuilds the pager's fragments from the current lists, then resets and saves the column data
     * with the fragment's context.
     */
    private void notifyColumnDatas(){
        ColumnDataUtils.reLoadColumnFragment();
        fragmentAdapter.notifyDataSetChanged();

        ColumnDataUtils.resetColumDatas();
        ColumnDataUtils.saveColumnDatas(mContext);
    }

    /**
     * Reports whether the edit panel is shown, not whether edit mode is on.
     */
    public boolean isOnModifyColumnState(){
        return isShowColumnModifyUi;
    }

    private List<String> preModColumnTitles = new ArrayList<>();
    /**
     * Compares the shown list with the name snapshot taken on entering edit mode; a size change or
     * any name out of order counts as a change. Example: snapshot [A,B,C] against [A,C,B] differs
     * at index 1 and returns true.
     */
    private boolean checkColumnSortIsChange(){
        if (preModColumnTitles.size() != ColumnDataUtils.showColumnDatas.size()){
            return true;
        }
        int size = preModColumnTitles.size();
        for (int i = 0;i<size;i++){
            ColumnData column = ColumnDataUtils.showColumnDatas.get(i);
            if (!preModColumnTitles.get(i).equals(column.getName())){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True while the panel's show or hide animation is running; further requests are ignored until
     * it ends.
     */
    private boolean modColumnLayoutIsOnAnim = false;
    public boolean isOnModifyColumnAnim(){
        return modColumnLayoutIsOnAnim;
    }
    /**
     * Shows or hides the edit panel, doing nothing if it is already in that state or an animation
     * is running. The panel becomes visible before its enter animation; on hide it becomes
     * invisible only when the exit animation ends.
     */
    public void showModColumnLayoutByAnimation(final boolean isShow){
        if(isShow && isShowColumnModifyUi){
            return;
        }
        if (!isShow && !isShowColumnModifyUi){
            return;
        }
        if(modColumnLayoutIsOnAnim){
            return;
        }
        
        modColumnLayoutIsOnAnim = true;

        Animation animation = null;
        if(isShow){
            layoutModColumn.setVisibility(View.VISIBLE);
            layoutModHeader.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_enter_top);
        }else{
            animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_exit_top);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow){
                    layoutModColumn.setVisibility(View.INVISIBLE);
                    layoutModHeader.setVisibility(View.INVISIBLE);
                }
                modColumnLayoutIsOnAnim = false;
                layoutModColumn.clearAnimation();
                // The shown state changes only here, so isOnModifyColumnState keeps reporting the
                // old state until the animation finishes.
                isShowColumnModifyUi = isShow;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only the column panel is animated; the header is simply shown or hidden with it.
        layoutModColumn.startAnimation(animation);
    }

    private View.OnClickListener columnModUiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            switch (view.getId()){
                case R.id.show_layout:
                    showModColumnLayoutByAnimation(true);
                    break;
                case R.id.hide_layout:
                    showModColumnLayoutByAnimation(false);
                    break;
                // Toggles edit mode. Entering hides the hidden-column list and takes a name
                // snapshot; leaving shows the list again if it has items and saves only when the
                // order or count changed.
                case R.id.mod_btn:
                    if(isOnModMode){
                        modBtn.setText(getResources().getString(R.string.column_common_title));
                        isOnModMode = false;
                        if(ColumnDataUtils.unshowColumnDatas.size() > 0){
                            addMoreTitle.setVisibility(View.VISIBLE);
                            unshowRecyView.setVisibility(View.VISIBLE);
                        }

                        if (checkColumnSortIsChange()){
                            // Like add and delete, saving moves the pager to page 0 and posts the
                            // fragment rebuild for a later pass.
                            newsPager.setCurrentItem(0,true);
                            newsPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyColumnDatas();
                                }
                            });
                        }
                    }else{
                        modBtn.setText(getResources().getString(R.string.column_mod_title));
                        isOnModMode = true;
                        addMoreTitle.setVisibility(View.INVISIBLE);
                        unshowRecyView.setVisibility(View.INVISIBLE);

                        // The snapshot is taken fresh each time edit mode starts, so
                        // checkColumnSortIsChange compares only against this session.
                        preModColumnTitles.clear();
                        for(ColumnData column : ColumnDataUtils.showColumnDatas){
                            preModColumnTitles.add(column.getName());
                        }
                    }
                    // The grid is redrawn in the new mode in both branches, so its items match the
                    // new edit state.
                    showColumnAdapter.setModMode(isOnModMode);
                    showColumnAdapter.notifyDataSetChanged();

                    break;

            }
        }
    };

}
