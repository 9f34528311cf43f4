/*
 * Shows a pull-to-refresh, paged list of news items for one category set through setFragmentType,
 * and opens a detail screen when an item is tapped. The view is inflated once and wired once in
 * initView. loadData then starts the refresh layout's auto-refresh, whose listener calls
 * requestNewsList to fetch page one, while the load-more listener fetches the next page.
 * requestNewsList maps the category to a channel ID, sends a GET request with a JSON parameter,
 * and in the callback appends parsed items to mListData, which the adapter shares. onFinish closes
 * the refresh or load-more state using the loadListState and noMoreDate flags that the success and
 * error callbacks set.
 */
package com.veltaren.beihai_gov.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veltaren.beihai_gov.BaseActivity;
import com.veltaren.beihai_gov.NewsDetailActivity;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.adapter.NewsAdapter;
import com.veltaren.beihai_gov.bean.NewsBean;
import com.veltaren.beihai_gov.callback.LoadingDialogCallback;
import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.data.NewsData;
import com.veltaren.beihai_gov.utils.Tools;
import com.veltaren.beihai_gov.view.AutoHeightRecyclerView;
import com.veltaren.beihai_gov.view.MyDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must be a BaseActivity, because requestNewsList casts mContext to it to build
 * the loading callback; any other host throws ClassCastException when a request starts.
 */
public class CommonNewsListFragment extends BaseFragment {

    private final static String TAG = "CommonNewsListFragment" ;

    private final static String EMPTY_TEXT = "暂无新闻" ;

    /**
     * Set in onAttach and used for views, intents, toasts and the request tag, so it is null until
     * the fragment is attached.
     */
    private Context mContext = null ;

    private RefreshLayout srfl ;
    private AutoHeightRecyclerView mListView ;

    private NewsAdapter mListAdapter ;

    /**
     * Fragment 类型
     */
    private String mFragmentType = "" ;

    private View mView = null ;

    /**
     * isInit lets initView do its wiring only once, even when onViewCreated runs again with the
     * cached view. isLoadData stops repeated loadData calls from refreshing again until a refresh
     * is forced.
     */
    private boolean isInit = false ;
    private boolean isLoadData = false ;

    /**
     * 页数指示，默认第一页
     */
    private int currentPage = 1 ;
    /**
     * 每页显示的内容数量
     */

    private boolean noMoreDate = false ;

    /**
     * True after the last request reached onSuccess and false after onError. onFinish passes it to
     * the refresh and load-more finish calls as their success flag.
     */
    private boolean loadListState = false ;

    /**
     * Handed to the adapter in initView, so it is only cleared or appended to in place and never
     * replaced.
     */
    private List<NewsData> mListData = new ArrayList<>() ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context ;
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the list, its adapter and its data when the fragment's
        // view is created again.
        if (mView == null) {
            //  首次创建时加载布局
            mView = inflater.inflate(R.layout.fragment_column_list, null);
        }

        return mView ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void setFragmentType(String fragmentType) {
        mFragmentType = fragmentType ;
    }

    private void initView(View view) {

        if (!isInit && view != null) {
            isInit = true ;
            mListView = view.findViewById(R.id.newsList);
            srfl = view.findViewById(R.id.refl) ;
            /**
             * 开启刷新、开启加载更多
             */
            srfl.setEnableRefresh(true) ;
            srfl.setEnableLoadMore(true) ;
            /**
             * 设置RefreshHeader为 经典刷新Header
             */
            srfl.setRefreshHeader(new ClassicsHeader(mContext));
            /**
             * 设置RefreshFooter为 经典加载Footer
             */
            srfl.setRefreshFooter(new ClassicsFooter(mContext));
            /**
             * 监听刷新事件
             */
            srfl.setOnRefreshListener(refreshListener);

            /**
             * 监听加载更多事件
             */
            srfl.setOnLoadMoreListener(loadMoreListener);

            /**
             * 滚动到底部时自动加载更多
             */
            srfl.setEnableAutoLoadMore(true);
            // Blocks touches on the content while a load or refresh runs, and lets it scroll once
            // that operation has ended.
            srfl.setDisableContentWhenLoading(true);
            srfl.setDisableContentWhenRefresh(true);
            srfl.setEnableScrollContentWhenLoaded(true);
            srfl.setEnableScrollContentWhenRefreshed(true);
            srfl.setPrimaryColors(getResources().getColor(R.color.refreshBgColor), getResources().getColor(R.color.refreshTextColor));

            // Items take the full width and wrap their height unless they set other layout params.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext){
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } ;
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mListView.setLayoutManager(layoutManager);

            mListAdapter = new NewsAdapter(mContext, mListData, true) ;
            mListAdapter.setView(mListView, view.findViewById(R.id.cont_empty), view.findViewById(R.id.tv_empty));
            mListView.setAdapter(mListAdapter);
            mListView.setHasFixedSize(true);
            mListView.setNestedScrollingEnabled(false);
            // 设置条目的分割线
            mListView.addItemDecoration(new MyDividerItemDecoration(getResources().getColor(R.color.themeBgColor), Tools.dp2px(mContext, 10.0F), RecyclerView.VERTICAL));
            // Taps at or past the end of mListData are ignored, for example one arriving after a
            // refresh has cleared the list.
            mListAdapter.setOnItemClick(new NewsAdapter.ClickEvent() {
                @Override
                public void onItemClick(int position) {

                    if (position >= mListData.size()) {
                        return ;
                    }

                    NewsData newsData = mListData.get(position);
                    Intent MIntent = new Intent(mContext, NewsDetailActivity.class);
                    // 将新闻信息传递到详情界面.
                    MIntent.putExtra("newsTitle",newsData.getNewsTitle());
                    MIntent.putExtra("newsImageUrl",newsData.getNewsImageUrl());
                    MIntent.putExtra("newsDate",newsData.getNewsDate());
                    MIntent.putExtra("newsUrl",newsData.getNewsUrl());
                    // The id is turned into a String by concatenation, so the detail screen has to
                    // read it as a string extra.
                    MIntent.putExtra("id",""+newsData.getId());
                    mContext.startActivity(MIntent);
                }
            });
        }

    }

    @Override
    public void loadData(boolean isRefresh) {
        // A forced refresh clears isLoadData so the gate below lets it through. A call made before
        // initView has run does nothing and leaves isLoadData false, so a later call can still
        // load.
        if (isRefresh) {
            isLoadData = false ;
        }

        if (isInit && !isLoadData) {
            isLoadData = true ;
            // autoRefresh shows the header and fires refreshListener, which reloads the list from
            // page one.
            srfl.autoRefresh();
        }
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        loadData(false);
    }


    /**
     * 根据 Fragment 类型返回频道 ID，未知类型返回 null
     */
    private String getChannelIdByFragmentType() {

        // An empty or null type yields null, and requestNewsList then returns without sending a
        // request.
        if (mFragmentType == null || mFragmentType.equals("")) {
            return null;
        }

        switch (mFragmentType) {
            case "政策" :
                return Config.CHANNEL_ID_POLICY;

            case "部门" :
                return Config.CHANNEL_ID_SECTION;

            case "推荐" :
                return Config.CHANNEL_ID_AREA_TOWN ;

            case "公告" :
                return Config.CHANNEL_ID_NOTICE ;

            case "区县" :
                return Config.CHANNEL_ID_AREA_TOWN ;

            case "数据" :
                return Config.CHANNEL_ID_SHUJU ;

            default:
                return null ;
        }

    }

    /**
     * 监听刷新事件
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {

            // No loading dialog is asked for here; the refresh header shows the progress.
            requestNewsList(true, false) ;
            
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {

            requestNewsList(false, false) ;

        }
    };

    /**
     * 获取列表数据
     */
    private void requestNewsList(boolean isRefresh, boolean needDialog) {

        // With no channel for this type, nothing is sent and the list and page counter stay
        // unchanged.
        String channelType = getChannelIdByFragmentType() ;
        if (channelType == null || channelType.equals("")) {
            return ;
        }

        // A refresh empties the list and sets currentPage to 0, so the increment below requests
        // page 1. A load-more moves on from the current page, for example from 1 to 2.
        if (isRefresh) {
            // 整体刷新
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
            currentPage = 0 ;
        }

        currentPage++ ;

        // The page number and size are sent as strings inside one JSON object, which goes out as
        // the single query parameter named param.
        JSONObject dataObj = new JSONObject() ;
        try {
            dataObj.put("userID", "0");
            dataObj.put("channelId", channelType) ;
            dataObj.put("imei", Config.device_imei) ;
            dataObj.put("pageNumber", currentPage + "") ;
            dataObj.put("pageSize", Config.NEWS_LIST_PAGE_SIZE + "") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "channelId:" + channelType + ",pageNumber:" + currentPage) ;

        // The request is tagged with the context, so requests can be cancelled by that tag.
        OkGo.<String>get("http://m.news-portal.example:9087/bhnet/app/docList")
                .tag(mContext)
                .params("param", dataObj.toString())
                .execute(new LoadingDialogCallback((BaseActivity) mContext, needDialog) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int errorCode = response.code() ;
                        // Both flags are set before the body is parsed, so a response that fails
                        // the checks below still finishes as a success with no more data. Only a
                        // valid result replaces noMoreDate.
                        loadListState = true;
                        noMoreDate = true;
                        if (errorCode == 200) {
                            String responseInfo = response.body() ;

                            NewsBean newsList = (NewsBean) new Gson().fromJson(responseInfo, NewsBean.class);

                            if (newsList == null || newsList.result != 1 || newsList.data == null) {
                                return ;
                            }

                            // For example, currentPage 3 and totalPage 3 give true, so the footer
                            // stops offering more; page 2 of 3 gives false.
                            noMoreDate = currentPage >= newsList.totalPage ;

                            for (int i = 0 ; i < newsList.data.size() ; i++) {
                                NewsData data = new NewsData() ;
                                data.setNewsTitle(newsList.data.get(i).title);
                                // Items in the notice category get an empty image URL, so they
                                // show no picture.
                                if (mFragmentType.equals("公告")) {
                                    data.setNewsImageUrl("");
                                } else {
                                    data.setNewsImageUrl(newsList.data.get(i).pictureUrl);
                                }
                                data.setNewsUrl(newsList.data.get(i).pubUrl);
                                // createTime comes from the response and is turned into display
                                // text by Tools.getDateFromTime.
                                data.setNewsDate(Tools.getDateFromTime(newsList.data.get(i).createTime));
                                data.setId(newsList.data.get(i).docId);
                                mListData.add(data);
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadListState = false;
                        // Rolls the page back so the next load-more asks for the same page again.
                        // After a failed refresh this returns currentPage from 1 to 0.
                        currentPage -- ;
                        String responseInfo = response.body() ;
                        int errorCode = response.code() ;
                        String errorMessage = response.message() ;

                        Log.e(TAG, "onError :" + responseInfo + ",cody:" + errorCode + ",message:" + errorMessage) ;

                        Tools.showToast(mContext, errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both finish calls run whether the request was a refresh or a load-more.
                        // The 0 delay closes them at once, and noMoreDate also sets whether the
                        // footer offers more.
                        srfl.finishRefresh(0, loadListState);
                        srfl.finishLoadMore(0, loadListState, noMoreDate) ;
                        srfl.setNoMoreData(noMoreDate);
                        // Passes the empty-list text to the adapter, which was given the
                        // empty-state views in initView, after the new items have been appended.
                        mListAdapter.notifyList(EMPTY_TEXT);

                        // 最后finish
                        srfl.finishRefresh() ;

                    }
                }) ;
    }


}
