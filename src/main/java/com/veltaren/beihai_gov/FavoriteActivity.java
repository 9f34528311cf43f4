/*
 * Shows the user's saved favorite news and lets them open one, delete the selected ones, or clear
 * them all. The data lives in the static FavoriteUtils.favoriteNewsDatas list, which the adapter
 * reads and FavoriteUtils methods change; this screen triggers those changes and calls notifyList
 * after each. The manage bar shows in browse mode and the modify bar while items can be checked,
 * with isInModifyState pushed into the adapter at every switch.
 */
package com.veltaren.beihai_gov;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaren.beihai_gov.adapter.FavoriteAdapter;
import com.veltaren.beihai_gov.utils.FavoriteUtils;
import com.veltaren.beihai_gov.utils.Tools;
import com.veltaren.beihai_gov.view.MyDividerItemDecoration;

public class FavoriteActivity extends BaseActivity {
    private RecyclerView mRecyView;
    private FavoriteAdapter mFavoriteAdapter;
    private View contManage, contModify;
    /**
     * Local copy of the mode; the adapter only learns of it through setModifyState, which has to
     * follow every change for the rows to match.
     */
    private boolean isInModifyState = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initView();
    }

    private void initView() {
        isInModifyState = false;
        contManage = findViewById(R.id.cont_manage);
        contModify = findViewById(R.id.cont_modify);
        // The manage bar shows only when favorites exist at creation; later changes are handled in
        // the click handlers.
        contManage.setVisibility(FavoriteUtils.favoriteNewsDatas.size() <= 0 ? View.GONE : View.VISIBLE);
        contModify.setVisibility(View.GONE);

        contModify.setOnClickListener(mClickListener);
        contManage.setOnClickListener(mClickListener);
        findViewById(R.id.go_back).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_delete).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_clear).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_complete).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_manage).setOnClickListener(mClickListener);

        mRecyView = findViewById(R.id.mList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyView.setLayoutManager(layoutManager);

        // RecyclerView中没有item的Empty view
        mFavoriteAdapter = new FavoriteAdapter(this, FavoriteUtils.favoriteNewsDatas);
        mFavoriteAdapter.setView(mRecyView, findViewById(R.id.cont_empty), findViewById(R.id.tv_empty));

        mRecyView.setAdapter(mFavoriteAdapter);
        mRecyView.setHasFixedSize(true);
        mRecyView.setNestedScrollingEnabled(false);
        MyDividerItemDecoration divideLine = new MyDividerItemDecoration(getResources().getColor(R.color.columnTextColor), Tools.dp2px(this,10.0F),RecyclerView.VERTICAL);
        mRecyView.addItemDecoration(divideLine);

        mFavoriteAdapter.setOnItemClick(new FavoriteAdapter.ClickEvent() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(FavoriteActivity.this, NewsDetailActivity.class);
                // Reads from the static list by position, the order the adapter shows.
                intent.putExtra("newsTitle", FavoriteUtils.favoriteNewsDatas.get(pos).getNewsTitle());
                intent.putExtra("newsImageUrl", FavoriteUtils.favoriteNewsDatas.get(pos).getNewsImageUrl());
                intent.putExtra("newsDate", FavoriteUtils.favoriteNewsDatas.get(pos).getNewsDate());
                intent.putExtra("newsUrl", FavoriteUtils.favoriteNewsDatas.get(pos).getNewsUrl());
                // The news URL is reused as the id extra.
                intent.putExtra("id", FavoriteUtils.favoriteNewsDatas.get(pos).getNewsUrl());
                startActivity(intent);
            }
        });

        // Refreshes the adapter once setup is done so it reflects the static list.
        mFavoriteAdapter.notifyList();
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.favorite_clear: // 清空
                    Tools.showDialog(FavoriteActivity.this, "温馨提示", "您确定要清空所有收藏吗？", "清空", "取消",
                            new Tools.DialogOnClickListener() {
                                @Override
                                public void onYes() {
                                    // Both bars are hidden up front because the list is empty once
                                    // clearing finishes.
                                    contManage.setVisibility(View.GONE);
                                    contModify.setVisibility(View.GONE);
                                    isInModifyState = false;
                                    mFavoriteAdapter.setModifyState(isInModifyState);
                                    // FavoriteUtils clears the stored favorites, and notifyList
                                    // then redraws the adapter.
                                    FavoriteUtils.clearAllFavoriteNews(FavoriteActivity.this);
                                    mFavoriteAdapter.notifyList();
                                }

                                @Override
                                public void onCancel() {
                                   return;
                                }
                            });
                    break;
                case R.id.favorite_delete: //删除
                    // Opens the confirm dialog only when FavoriteUtils reports at least one
                    // checked favorite.
                    if (FavoriteUtils.checkHasSelectedFavoriteNews() > 0) {
                        Tools.showDialog(FavoriteActivity.this, "温馨提示", "您确定要删除当前选中的所有收藏吗？", "删除", "取消",
                                new Tools.DialogOnClickListener() {
                                    @Override
                                    public void onYes() {
                                        // FavoriteUtils removes the checked items, and the list
                                        // size is checked afterwards.
                                        FavoriteUtils.deleteSelectFavorite(FavoriteActivity.this);
                                        // If nothing is left, modify mode ends and both bars hide;
                                        // otherwise the screen stays in modify mode with the
                                        // modify bar shown.
                                        if (FavoriteUtils.favoriteNewsDatas.size() <= 0) {
                                            contManage.setVisibility(View.GONE);
                                            contModify.setVisibility(View.GONE);
                                            isInModifyState = false;
                                            mFavoriteAdapter.setModifyState(isInModifyState);
                                        }
                                        mFavoriteAdapter.notifyList();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    } else {
                        Toast.makeText(FavoriteActivity.this, "您没有选择需要删除的收藏！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.favorite_complete://完成
                    contManage.setVisibility(View.VISIBLE);
                    contModify.setVisibility(View.GONE);
                    // Check flags are kept on leaving modify mode; the manage button resets them
                    // on the next entry.
                    isInModifyState = false;
                    mFavoriteAdapter.setModifyState(isInModifyState);
                    mFavoriteAdapter.notifyList();
                    break;
                case R.id.favorite_manage://管理
                    contManage.setVisibility(View.GONE);
                    contModify.setVisibility(View.VISIBLE);
                    isInModifyState = true;
                    // Clears every favorite's check flag before entering modify mode so no earlier
                    // selection carries over.
                    FavoriteUtils.resetAllItemCheckState();
                    mFavoriteAdapter.setModifyState(isInModifyState);
                    mFavoriteAdapter.notifyList();
                    break;
                case R.id.go_back:
                    finish();
                    break;
            }
        }
    };
}
