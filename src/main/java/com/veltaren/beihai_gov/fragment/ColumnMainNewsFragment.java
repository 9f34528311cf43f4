/*
 * Shows the home headline news: a rotating banner on top and a paged news list below, both fed
 * from the same docList endpoint under different channel ids. A refresh, whether pulled by the
 * user or started by loadData through autoRefresh, first requests the banner items. Only in that
 * request's onFinish does it request page one of the list, so the two requests run one after the
 * other. Load-more requests the next list page and appends it. The list callbacks share the page
 * counter, the end-of-list flag and the success flag with the refresh layout, which the list
 * request closes in its own onFinish.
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
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.veltaren.beihai_gov.BaseActivity;
import com.veltaren.beihai_gov.NewsDetailActivity;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.adapter.NewsAdapter;
import com.veltaren.beihai_gov.bean.NewsBean;
import com.veltaren.beihai_gov.callback.LoadingDialogCallback;
import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.data.NewsData;
import com.veltaren.beihai_gov.utils.BannerGlideImageLoader;
import com.veltaren.beihai_gov.utils.Tools;
import com.veltaren.beihai_gov.view.AutoHeightRecyclerView;
import com.veltaren.beihai_gov.view.MyDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页要闻：轮播图与新闻列表
 */

public class ColumnMainNewsFragment extends BaseFragment {
    private final static String TAG = "ColumnMainNewsFragment";
    private final static String EMPTY_TEXT = "暂无要闻";
    private Banner banner;
    private AutoHeightRecyclerView mListView;
    private NewsAdapter mListAdapter;
    private RefreshLayout srfl;
    private Context mContext = null;
    private View mView = null;
    /**
     * Set once initView has wired the views, so a repeated onViewCreated with the cached view does
     * not attach listeners and decorations a second time.
     */
    private boolean isInit = false;
    /**
     * True after the first automatic load; it blocks further plain loadData() calls until
     * loadData(true) clears it.
     */
    private boolean isLoadData = false;
    /**
     * Last list page requested. A refresh sets it to 0 and then increments it to 1, each load-more
     * increments it, and a failed request decrements it back.
     */
    private int currentPage = 1;
    private List<NewsData> mListData = new ArrayList<>();
    //轮播图数据
    private List<NewsData> mBannerDatas=new ArrayList<>();
    /**
     * Filled in step with mBannerDatas and bannerTitles, so banner position i refers to the same
     * item in all three lists.
     */
    private List<String> bannerImgUrls=new ArrayList<>();
    private List<String> bannerTitles=new ArrayList<>();
    /**
     * Passed to the refresh layout as the no-more-data flag. It is true when the last requested
     * page reached the server's totalPage.
     */
    private boolean noMoreDate = false;
    /**
     * Success flag of the latest list request, handed to finishRefresh and finishLoadMore.
     */
    private boolean loadListState = false;

    @Override
    public void onAttach(Context context) {
        // Kept for building intents, adapters and headers. The request callbacks cast it to
        // BaseActivity, so the host activity must be a BaseActivity.
        this.mContext = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once and then reused, so the banner, list and adapter survive view
        // recreation together with the isInit guard.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_column_main_news, null);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    // 初始化视图
    private void initView(View views) {
        if (isInit || views == null) {
            return; // 防止重新布局
        }
        Log.d(TAG,"initView");
        isInit = true;
        banner=views.findViewById(R.id.banner);
        banner.setOnBannerListener(bannerListener);//设置监听
        banner.isAutoPlay(true);//开启自动轮播
        banner.setIndicatorGravity(BannerConfig.RIGHT);//设置指示器位置
        banner.setImageLoader(new BannerGlideImageLoader(-1,-1));//设置图片加载器
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);//设置banner的样式
        banner.setDelayTime(5000);//设置轮播时间
        banner.setBannerAnimation(Transformer.Default);
        mListView = views.findViewById(R.id.newsList);
        srfl = views.findViewById(R.id.refl);
        srfl.setEnableRefresh(true);//启用下拉刷新
        srfl.setEnableLoadMore(true);//启用上拉加载
        srfl.setRefreshHeader(new ClassicsHeader(mContext));
        srfl.setRefreshFooter(new ClassicsFooter(mContext));
        srfl.setOnRefreshListener(refreshListener);
        srfl.setOnLoadMoreListener(loadMoreListener);
        srfl.setEnableAutoLoadMore(true);//开启自动加载功能
        srfl.setDisableContentWhenLoading(true);//当上拉加载的时候，禁止掉内容
        srfl.setDisableContentWhenRefresh(true);//当下拉刷新的时候，禁止掉内容
        srfl.setEnableScrollContentWhenLoaded(true);//当加载完成的时候，可以回滚到初始的状态
        srfl.setEnableScrollContentWhenRefreshed(true);//当刷新完成的时候，可以回滚到初始的状态
        srfl.setPrimaryColors(getResources().getColor(R.color.refreshBgColor), getResources().getColor(R.color.refreshTextColor));
        // Without this override, items created without explicit layout params get the default
        // params; here they fill the width and wrap their height.
        LinearLayoutManager manager = new LinearLayoutManager(mContext){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(manager);

        mListAdapter = new NewsAdapter(mContext, mListData);
        // Gives the adapter the list and the empty-state container and text, which notifyList
        // later uses with EMPTY_TEXT.
        mListAdapter.setView(mListView, views.findViewById(R.id.cont_empty), views.findViewById(R.id.tv_empty));
        mListView.setAdapter(mListAdapter);
        mListView.setHasFixedSize(true);
        mListView.setNestedScrollingEnabled(false);
        // Separates rows with a 10dp gap in the theme background color.
        mListView.addItemDecoration(new MyDividerItemDecoration(getResources().getColor(R.color.themeBgColor), Tools.dp2px(mContext, 10), RecyclerView.VERTICAL));

        mListAdapter.setOnItemClick(new NewsAdapter.ClickEvent() {
            @Override
            public void onItemClick(int position) {
                if(position>=mListData.size()){//数据源为空
                    return;
                }
                NewsData data= mListData.get(position);

                //跳转到详情
                Intent intent=new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("newsTitle", data.getNewsTitle());
                intent.putExtra("newsImageUrl", data.getNewsImageUrl());
                intent.putExtra("newsDate", data.getNewsDate());
                intent.putExtra("newsUrl", data.getNewsUrl());
                // The id travels as a string through concatenation. The banner click sends no id
                // extra.
                intent.putExtra("id",data.getId()+"");
                Log.e(TAG, "onItemClick: "+mListData.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void loadData(boolean isRefresh) {
        // A forced load clears the once-only flag so the check below lets it through.
        if (isRefresh) {
            isLoadData = false;
        }
        // Returns before initView has run, while srfl is still null, and after the first load
        // unless forced. A plain loadData() therefore triggers at most one automatic refresh.
        if (!isInit || isLoadData) {
            return;
        }
        isLoadData = true;
        // autoRefresh shows the header and calls refreshListener, which starts the
        // banner-then-list chain.
        srfl.autoRefresh();
    }

    @Override
    public void loadData() {
        loadData(false);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // A refresh reloads the banner first; the list is reloaded from the banner request's
            // onFinish.
            requestBannerList(false);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Appends the next page without clearing the list and without a progress dialog.
            requestNewsList(false,false);
        }
    };

    //轮播图的回调事件
    private OnBannerListener bannerListener=new OnBannerListener() {
        @Override
        public void OnBannerClick(int i) {
            if(i>=mBannerDatas.size()){//非法数据
                return;
            }
            NewsData data=mBannerDatas.get(i);

            //跳转到详情
            Intent intent=new Intent(mContext, NewsDetailActivity.class);
            // Unlike the list click, no id extra is added here, so the detail screen receives only
            // title, image, date and URL.
            intent.putExtra("newsTitle", data.getNewsTitle());
            intent.putExtra("newsImageUrl", data.getNewsImageUrl());
            intent.putExtra("newsDate", data.getNewsDate());
            intent.putExtra("newsUrl", data.getNewsUrl());
            mContext.startActivity(intent);
        }
    };



    //请求轮播图，完成后再请求新闻列表
    private void requestBannerList(boolean isShowProgressDialog){
        // All parameters are sent as one JSON string in the "param" query value.
        JSONObject object=new JSONObject();
        try{
            object.put("userID","0");
            object.put("channelId",Config.CHANNEL_ID_BANNER);
            object.put("imei", Config.device_imei);
            object.put("pageNumber","1");
            // Requests a single page of six banner items.
            object.put("pageSize","6");
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e(TAG, "channelId:102680");
        String url="http://m.gov-portal.example:9087/bhnet/app/docList";
        OkGo.<String>get(url)
                .tag(mContext)
                .params("param", object.toString())
                .execute(new LoadingDialogCallback((BaseActivity)mContext,isShowProgressDialog){
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        if(code==200){
                            String content = response.body();
                            Gson gson=new Gson();
                            NewsBean newsBean=gson.fromJson(content, NewsBean.class);
                            // The three banner lists are rebuilt only when result is 1 and data is
                            // present; any other body keeps the previous banner.
                            if(newsBean!=null && newsBean.result==1 && newsBean.data!=null){//数据存在
                                mBannerDatas.clear();
                                bannerImgUrls.clear();
                                bannerTitles.clear();
                                for(int i=0;i<newsBean.data.size();i++){
                                    bannerImgUrls.add(newsBean.data.get(i).pictureUrl);
                                    bannerTitles.add(newsBean.data.get(i).title);

                                    NewsData newsData=new NewsData();
                                    newsData.setNewsTitle(newsBean.data.get(i).title);
                                    newsData.setNewsImageUrl(newsBean.data.get(i).pictureUrl);
                                    newsData.setNewsUrl(newsBean.data.get(i).pubUrl);
                                    newsData.setNewsDate(Tools.getDateFromTime(newsBean.data.get(i).createTime));
                                    newsData.setId(newsBean.data.get(i).docId);
                                    newsData.setSource(newsBean.data.get(i).source);
                                    mBannerDatas.add(newsData);
                                }
                                // Titles and image URLs are set as parallel lists of equal length
                                // before start applies them.
                                banner.setBannerTitles(bannerTitles);
                                banner.setImages(bannerImgUrls);//设置图片url数据
                                banner.start();//开始轮播
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        String data=response.body();
                        int code=response.code();
                        String message=response.message();
                        // The error is logged and shown as a toast, and onFinish still runs
                        // afterwards.
                        Log.e(TAG,"onError :"+data+",cody:"+code+",message:"+message);
                        Tools.showToast(mContext,message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success and failure alike, so a failed banner request still
                        // reloads the list; true makes it a page-one reload.
                        requestNewsList(true,false);
                    }
                });

    }


    /**
     * 请求新闻列表数据
     */
    private void requestNewsList(boolean isReFresh,boolean isShowProgressDialog) {
        // On refresh the old rows are removed and the adapter is told at once. The page is set to
        // 0 so the increment below requests page 1.
        if (isReFresh) {
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
            currentPage=0;
        }
        // Example: after page 2 has loaded, a load-more sends pageNumber 3.
        currentPage++;

        JSONObject object=new JSONObject();
        try{
            object.put("userID","0");
            object.put("channelId",Config.CHANNEL_ID_MAIN_NEWS);
            object.put("imei", Config.device_imei);
            object.put("pageNumber",""+currentPage);
            object.put("pageSize",""+Config.NEWS_LIST_PAGE_SIZE);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e(TAG, "channelId:102662,pageNumber:"+currentPage);
        String url="http://m.gov-portal.example:9087/bhnet/app/docList";
        OkGo.<String>get(url)
                .tag(mContext)
                .params("param", object.toString())
                .execute(new LoadingDialogCallback((BaseActivity)mContext,isShowProgressDialog){
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        // Success and end-of-list are assumed until the body proves otherwise. A
                        // non-200 code, or a body without result 1 and data, leaves noMoreDate
                        // true, so the footer reports no more data.
                        loadListState = true;
                        noMoreDate = true;
                        if(code==200){
                            String content = response.body();
                             Gson gson=new Gson();
                             NewsBean newsBean=gson.fromJson(content, NewsBean.class);
                            if(newsBean!=null && newsBean.result==1 && newsBean.data!=null){//数据存在
                                // Example: with totalPage 3, page 2 gives false and page 3 gives
                                // true, which stops further load-more.
                                noMoreDate = currentPage >= newsBean.totalPage;
                                for(int i=0;i<newsBean.data.size();i++){
                                    NewsData newsData=new NewsData();
                                    newsData.setNewsTitle(newsBean.data.get(i).title);
                                    newsData.setNewsImageUrl(newsBean.data.get(i).pictureUrl);
                                    newsData.setNewsUrl(newsBean.data.get(i).pubUrl);
                                    newsData.setNewsDate(Tools.getDateFromTime(newsBean.data.get(i).createTime));
                                    newsData.setId(newsBean.data.get(i).docId);
                                    newsData.setSource(newsBean.data.get(i).source);
                                    // Rows are appended here, but the adapter is told about them
                                    // only in onFinish.
                                    mListData.add(newsData);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadListState = false;
                        // Rolls the counter back so the next load-more retries the same page.
                        // Example: a failed page 3 leaves currentPage at 2, and the next attempt
                        // sends 3 again. noMoreDate keeps its previous value.
                        currentPage--;
                        String data=response.body();
                        int code=response.code();
                        String message=response.message();
                        Log.e(TAG,"onError :"+data+",cody:"+code+",message:"+message);
                        Tools.showToast(mContext,message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // This callback serves both refresh and load-more, so both are finished
                        // whichever gesture started the request.
                        srfl.finishRefresh(0, loadListState);//延迟0ms结束刷新
                        srfl.finishLoadMore(0,loadListState,noMoreDate);//不延迟，结束加载并标记是否还有更多数据
                        srfl.setNoMoreData(noMoreDate);
                        // The adapter is refreshed once per request, after success or failure,
                        // with the empty-state text for an empty list.
                        mListAdapter.notifyList(EMPTY_TEXT);
                        srfl.finishRefresh();
                    }
                });

    }

}
