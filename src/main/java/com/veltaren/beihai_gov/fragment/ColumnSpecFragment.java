/*
 * Shows a list of sub-channels fetched from the channelList endpoint and opens the tapped channel
 * in the news detail screen. Pull-to-refresh, or loadData through autoRefresh, runs getList, which
 * sends the query built by getParams. When the server answers with result 1, getList replaces the
 * whole list with the parsed channel entries. The request's onFinish closes the refresh header
 * after success or failure.
 */
package com.veltaren.beihai_gov.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veltaren.beihai_gov.NewsDetailActivity;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.adapter.NewsSpecAdapter;
import com.veltaren.beihai_gov.bean.SpecBean;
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

public class ColumnSpecFragment extends BaseFragment {
    private final static String TAG = "ColumnSpecFragment";
    private AutoHeightRecyclerView mListView;
    private NewsSpecAdapter mListAdapter;
    private RefreshLayout srfl;
    private Context mContext = null;
    private View mView = null;
    private boolean isInit = false;
    private boolean isLoadData = false;
    /**
     * Sent as pageNumber by getParams.
     */
    private int currentPage = 1;
    private List<SpecBean> mListData = new ArrayList<>();
    private boolean noMoreDate = false;
    private boolean loadListState = false;

    @Override
    public void onAttach(Context context) {
        // Used to build the refresh header, footer, layout manager, divider size and detail
        // intents.
        this.mContext = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; isInit keeps initView from wiring the same views twice.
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

    // 初始化视图
    private void initView(View views) {
        // Together with isInit this makes initView run once per fragment instance.
        if (isInit || views == null) {
            return; // 防止重新布局
        }
        isInit = true;

        mListView = views.findViewById(R.id.newsList);
        srfl = views.findViewById(R.id.refl);
        srfl.setEnableRefresh(true);//启用下拉刷新
        srfl.setEnableLoadMore(true);//启用上拉加载
        srfl.setRefreshHeader(new ClassicsHeader(mContext));
        srfl.setRefreshFooter(new ClassicsFooter(mContext));
        srfl.setOnRefreshListener(refreshListener);
        srfl.setEnableAutoLoadMore(true);//开启自动加载功能
        srfl.setDisableContentWhenLoading(true);//当上拉加载的时候，禁止掉内容
        srfl.setDisableContentWhenRefresh(true);//当下拉刷新的时候，禁止掉内容
        srfl.setEnableScrollContentWhenLoaded(true);//当加载完成的时候，可以回滚到初始的状态
        srfl.setEnableScrollContentWhenRefreshed(true);//当刷新完成的时候，可以回滚到初始的状态
        srfl.setPrimaryColors(getResources().getColor(R.color.refreshBgColor), getResources().getColor(R.color.refreshTextColor));
        // Gives items created without explicit layout params the full width and their own content
        // height.
        LinearLayoutManager manager = new LinearLayoutManager(mContext){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(manager);

        // The adapter holds this same mListData instance, so getList changes the list in place and
        // then notifies the adapter.
        mListAdapter = new NewsSpecAdapter(mListData);
        mListView.setAdapter(mListAdapter);
        mListView.setHasFixedSize(true);
        mListView.setNestedScrollingEnabled(false);
        mListView.addItemDecoration(new MyDividerItemDecoration(getResources().getColor(R.color.themeBgColor), Tools.dp2px(mContext, 10), RecyclerView.VERTICAL));

        mListAdapter.setOnItemClick(new NewsSpecAdapter.ClickEvent() {
            @Override
            public void onItemClick(int position) {
                //跳转到详情
                Intent intent=new Intent(mContext, NewsDetailActivity.class);
                // Maps channel fields onto the detail screen's extras: chnlDesc as the title,
                // dataPath as the URL and parentId as the id, with empty image and date.
                intent.putExtra("newsTitle", mListData.get(position).getChnlDesc());
                intent.putExtra("newsImageUrl","");
                intent.putExtra("newsDate", "");
                intent.putExtra("newsUrl", mListData.get(position).getDataPath());
                intent.putExtra("id",mListData.get(position).getParentId()+"");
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
        // Skips the call before initView has set srfl, and repeats of the first load unless
        // forced.
        if (!isInit || isLoadData) {
            return;
        }
        isLoadData = true;
        // autoRefresh calls refreshListener, which runs getList.
        srfl.autoRefresh();
    }

    @Override
    public void loadData() {
        loadData(false);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            getList();
        }
    };

    private void getList() {
        String url = "http://m.gov-portal.example:9087/bhnet/app/channelList";
        OkGo.<String>get(url)
                .tag(getContext())
                .params("param", getParams())
                .execute(new LoadingDialogCallback(getActivity(), true) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        loadListState = true;
                        noMoreDate = true;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // When result is not 1, the current list and adapter stay unchanged.
                            if (jsonObject.getInt("result") == 1) {
                                Gson gson = new Gson();
                                // A TypeToken carries the generic List<SpecBean> type that Gson
                                // needs to build the right element type.
                                Type type = new TypeToken<List<SpecBean>>() {
                                }.getType();

                                List<SpecBean> list = gson.fromJson(jsonObject.getString("data"), type);
                                // Each refresh replaces the list instead of appending, so repeated
                                // refreshes do not duplicate entries.
                                mListData.clear();
                                mListData.addAll(list);
                                mListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks result or data, is only
                            // logged; the list stays unchanged and onFinish still closes the
                            // refresh.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success and error, so the refresh header never stays open.
                        srfl.finishRefresh();
                    }
                });
    }

    // 频道列表请求参数
    private String getParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", "0");
            jsonObject.put("imei", Config.device_imei);
            // The channel list is always requested under this fixed parent channel id.
            jsonObject.put("parentChannelId", "102668");
            jsonObject.put("pageNumber", currentPage + "");
            jsonObject.put("pageSize", Config.NEWS_LIST_PAGE_SIZE + "");
            // Returns the complete JSON string; if a put throws, the fallback below returns the
            // fields added so far.
            return jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }

}
