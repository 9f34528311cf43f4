/*
 * Shows a paged list of government items for one channel inside a pull-to-refresh layout. The
 * caller picks the channel by passing a type string to setFragmentType. The view is inflated and
 * wired once, after which loadData triggers the layout's auto refresh. Pull-to-refresh requests
 * page 1 and load-more requests the next page, each appending the parsed items to mListData, the
 * same list the adapter reads. The network callback records success and no-more-data in two fields
 * that onFinish uses to close the refresh and load-more states, and tapping an item opens a detail
 * screen or shows a toast when it has no publish URL.
 */
package com.veltaren.beihai_gov.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.veltaren.beihai_gov.adapter.GovAdapter;
import com.veltaren.beihai_gov.bean.GovCommonBean;
import com.veltaren.beihai_gov.callback.LoadingDialogCallback;
import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.utils.Tools;
import com.veltaren.beihai_gov.view.AutoHeightRecyclerView;
import com.veltaren.beihai_gov.view.MyDividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnGovCommonFragment extends BaseFragment {
    private static final String TAG = "ColumnGovCommonFragment";

    /**
     * Set in onAttach and used to build the header and footer, to start activities, as the request
     * tag, and as the dialog host, where it is cast to BaseActivity.
     */
    private Context mContext = null;
    private View mView = null;
    /**
     * Guards initView so the cached view is wired only once per fragment instance, without
     * stacking listeners or item decorations.
     */
    private boolean isInit = false;
    /**
     * Keeps loadData from starting more than one automatic refresh unless the refresh flag forces
     * it.
     */
    private boolean isLoadData = false;
    /**
     * Number of the page last requested; onError steps it back by one so the next load-more asks
     * for the same page again.
     */
    private int currentPage = 1;

    private AutoHeightRecyclerView mListView;
    private GovAdapter mListAdapter;
    private String mFragmentType = "";
    /**
     * This same instance is handed to GovAdapter, so it is only cleared or appended in place, each
     * time followed by notifyDataSetChanged.
     */
    private List<GovCommonBean> mListData = new ArrayList<GovCommonBean>();
    private RefreshLayout srfl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned on later calls, so a recreated view reuses it
        // and initView's isInit check skips the setup.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_column_list, null);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public ColumnGovCommonFragment() {

    }

    /**
     * 设置Fragment类型
     *
     * @param fragmentType
     */
    public void setFragmentType(String fragmentType) {
        this.mFragmentType = fragmentType;
        Log.e(TAG, "setFragmentType: " + fragmentType);
    }

    /**
     * Any other string, including the default empty one, gives null, and requestNewsList then
     * sends nothing.
     */
    private String getChannelIdByFragmentType() {
        switch (mFragmentType) {
            case "政府文件":
                return Config.CHANNEL_ID_GOV_FILE;
            case "政务会议":
                return Config.CHANNEL_ID_MEETING;
            case "人事信息":
                return Config.CHANNEL_ID_HR;
        }
        return null;
    }

    /**
     * 初始化View
     *
     * @param view
     */
    private void initView(View view) {
        Log.d(TAG, "initView：" + (view == null) );
        if (isInit || view == null) {
            return;
        }
        isInit = true;
        mListView = view.findViewById(R.id.newsList);
        srfl = view.findViewById(R.id.refl);
        srfl.setEnableRefresh(true);
        srfl.setEnableLoadMore(true);
        srfl.setRefreshHeader(new ClassicsHeader(mContext));
        srfl.setRefreshFooter(new ClassicsFooter(mContext));
        srfl.setOnRefreshListener(refreshListener);
        srfl.setOnLoadMoreListener(loadMoreListener);
        srfl.setEnableAutoLoadMore(true);
        srfl.setDisableContentWhenLoading(true);
        srfl.setDisableContentWhenRefresh(true);
        srfl.setEnableScrollContentWhenLoaded(true);
        srfl.setEnableScrollContentWhenRefreshed(true);
        srfl.setPrimaryColors(getResources().getColor(R.color.refreshBgColor), getResources().getColor(R.color.refreshTextColor));

        // Default row params are overridden so each row fills the list's width and wraps its
        // content height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mListAdapter = new GovAdapter(mListData);
        mListView.setAdapter(mListAdapter);
        mListView.setHasFixedSize(true);
        mListView.setNestedScrollingEnabled(false);
        // The divider is drawn in the theme background colour, 10dp thick after conversion to
        // pixels.
        mListView.addItemDecoration(new MyDividerItemDecoration(getResources().getColor(R.color.themeBgColor), Tools.dp2px(mContext, 10.0F), OrientationHelper.VERTICAL));
        mListAdapter.setOnItemClick(new GovAdapter.ClickEvent() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("newsTitle", mListData.get(i).getTitle());
                intent.putExtra("newsImageUrl", mListData.get(i).getPictureUrl());
                intent.putExtra("newsDate", mListData.get(i).getPubTime());
                // Concatenating with "" turns a null URL or id into the text "null", so the check
                // below tests the raw getter instead.
                intent.putExtra("newsUrl", ""+mListData.get(i).getPubUrl());
                intent.putExtra("id", ""+mListData.get(i).getDocId());
                Log.e(TAG, "onItemClick: "+mListData.get(i).getDocId() );
                if(mListData.get(i).getPubUrl() == null){
                    Tools.showToast(mContext,"暂无详情");
                }else {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    //下拉刷新监听
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Refresh clears the list and fetches page 1; showLoading is false because the header
            // already shows progress.
            requestNewsList(true, false);
        }
    };

    //上拉加载监听
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Load-more appends the next page without a loading dialog.
            requestNewsList(false, false);
        }
    };

    /**
     * 请求新闻内容
     *
     * @param isRefresh   是否刷新
     * @param showLoading
     */
    private void requestNewsList(boolean isRefresh, boolean showLoading) {
        String type = getChannelIdByFragmentType();
        // With no channel id the method returns before changing the list or page, and no request
        // or onFinish follows.
        if (type == null || type.equals("")) {
            return;
        }
        // Example: refresh sets currentPage to 0 and the increment makes it 1; with currentPage at
        // 3, load-more requests page 4.
        if (isRefresh) {
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
            currentPage = 0;
        }
        currentPage++;

        // Every value is sent as a string inside one JSON object, passed as the single "param"
        // query parameter.
        JSONObject json = new JSONObject();
        try {
            json.put("userID", "0");
            json.put("channelId", type);
            json.put("imei", Config.device_imei);
            json.put("pageNumber", ""+currentPage );
            json.put("pageSize", ""+Config.NEWS_LIST_PAGE_SIZE );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "channelId:" + type + ",pageNumber:" + currentPage);

        OkGo.<String>get("http://app.example:9087/portal/app/docList").tag(mContext)
                .params("param", json.toString())
                .execute(new LoadingDialogCallback((BaseActivity) mContext, showLoading) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Any HTTP success counts as loaded. noMoreDate starts as true, so a
                        // response whose result is not 1, or that fails to parse, also stops
                        // further load-more.
                        loadListState = true;
                        noMoreDate = true;
                        try {
                            JSONObject result = new JSONObject(response.body());
                            // Only a result of 1 adds items; any other value leaves the list as it
                            // was.
                            if (result.getInt("result") == 1) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<GovCommonBean>>() {
                                }.getType();
                                List<GovCommonBean> govCommonBean = gson.fromJson(result.getString("data"), type);

                                // Example: on page 2 of 3 this gives false and load-more stays
                                // open; on page 3 of 3 it gives true.
                                noMoreDate = currentPage >= result.getInt("totalPage");

                                // Items are appended, since a refresh already emptied the list
                                // before the request was sent.
                                mListData.addAll(govCommonBean);
                                mListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failure marks the load as unsuccessful and undoes the page increment;
                        // the toast shows the HTTP status message.
                        loadListState = false;
                        currentPage--;
                        String errStr = response.body();
                        int errCode = response.code();
                        String errMsg = response.message();
                        Log.e(TAG, "onError :" + errStr + ",cody:" + errCode + ",message:" + errMsg);
                        Tools.showToast(mContext, errMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after either onSuccess or onError, so both paths end the
                        // header and footer animations with no delay, using the flags set above.
                        srfl.finishRefresh(0, loadListState);
                        srfl.finishLoadMore(0, loadListState, noMoreDate);
                        srfl.setNoMoreData(noMoreDate);
                        srfl.finishRefresh();
                    }
                });
    }

    /**
     * These are fields because the anonymous callback must assign them in onSuccess or onError and
     * read them later in onFinish.
     */
    private boolean noMoreDate = false;
    private boolean loadListState = false;

    @Override
    public void loadData(boolean isRefresh) {
        // Passing true clears the once-only guard, so a fresh automatic refresh starts.
        if (isRefresh) {
            isLoadData = false;
        }
        // Before initView has run, the call does nothing and leaves isLoadData unset, so a later
        // call can still load.
        if (!isInit || isLoadData) {
            return;
        }
        isLoadData = true;
        // autoRefresh shows the header and fires refreshListener, which calls
        // requestNewsList(true, false).
        srfl.autoRefresh();
    }

    @Override
    public void loadData() {
        // The plain form loads only the first time after the view is set up.
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
