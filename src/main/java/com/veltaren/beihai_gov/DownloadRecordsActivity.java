/*
 * Lists downloaded news records from the local database and lets the user open one, delete the
 * selected ones, or clear them all. initView wires one click listener to every button and backs
 * the adapter with downloadNewsBeanList, which refreshList refills in place from
 * DbController.searchAll. Two bars swap with the mode: the manage bar shows in browse mode and the
 * modify bar while items can be checked, with isInModifyState pushed into the adapter at each
 * switch. Deleting removes the cached page and image files for each chosen record, then its
 * database rows, then reloads the list.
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

import com.veltaren.beihai_gov.adapter.DownloadRecordsAdapter;
import com.veltaren.beihai_gov.greendaobean.DownloadNewsBean;
import com.veltaren.beihai_gov.utils.DbController;
import com.veltaren.beihai_gov.utils.FileUtil;
import com.veltaren.beihai_gov.utils.Tools;
import com.veltaren.beihai_gov.view.MyDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadRecordsActivity extends BaseActivity {
    private RecyclerView mRecyView;
    private DownloadRecordsAdapter downloadRecordsAdapter;
    private View contManage, contModify;
    private boolean isInModifyState = false;
    /**
     * Database access obtained from DbController.getInstance in initView; every read and delete on
     * this screen goes through it.
     */
    private DbController mDbController;

    /**
     * Single list instance shared with the adapter; it is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing current data.
     */
    private List<DownloadNewsBean> downloadNewsBeanList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the favorites layout; the title text is replaced in initView.
        setContentView(R.layout.activity_favorite);
        initView();
    }

    private void initView() {
        mDbController = DbController.getInstance(this);
        isInModifyState = false;
        contManage = findViewById(R.id.cont_manage);
        contModify = findViewById(R.id.cont_modify);
        // The screen starts in browse mode with the modify bar hidden.
        contModify.setVisibility(View.GONE);

        contModify.setOnClickListener(mClickListener);
        contManage.setOnClickListener(mClickListener);
        findViewById(R.id.go_back).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_delete).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_clear).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_complete).setOnClickListener(mClickListener);
        findViewById(R.id.favorite_manage).setOnClickListener(mClickListener);

        TextView tv_title = findViewById(R.id.tv_favorite_title);
        tv_title.setText("我的下载");

        mRecyView = findViewById(R.id.mList);
        // Default item params are forced to full width and content height, so rows created without
        // explicit params span the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyView.setLayoutManager(layoutManager);

        // RecyclerView中没有item的Empty view
        downloadNewsBeanList = new ArrayList<>();
        // The adapter receives the same list object that refreshList later mutates.
        downloadRecordsAdapter = new DownloadRecordsAdapter(this, downloadNewsBeanList);
        // Gives the adapter the list and the empty-state container and text views.
        downloadRecordsAdapter.setView(mRecyView, findViewById(R.id.cont_empty), findViewById(R.id.tv_empty));

        mRecyView.setAdapter(downloadRecordsAdapter);
        mRecyView.setHasFixedSize(true);
        mRecyView.setNestedScrollingEnabled(false);
        // Divider in the column text color, 10 dp thick after conversion to pixels by Tools.dp2px.
        MyDividerItemDecoration divideLine = new MyDividerItemDecoration(getResources().getColor(R.color.columnTextColor), Tools.dp2px(this,10.0F),RecyclerView.VERTICAL);
        mRecyView.addItemDecoration(divideLine);

        downloadRecordsAdapter.setOnItemClick(new DownloadRecordsAdapter.ClickEvent() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes the same list the adapter draws from, so it maps directly to the
                // tapped record.
                DownloadNewsBean newsBean = downloadNewsBeanList.get(pos);
                Intent intent = new Intent(DownloadRecordsActivity.this, NewsDetailActivity.class);
                intent.putExtra("newsTitle", newsBean.getTitle());
                intent.putExtra("newsImageUrl", newsBean.getImgUrl());
                intent.putExtra("newsDate", newsBean.getNewsDate());
                // The stored file path is passed as newsUrl, and id is sent as an empty string.
                intent.putExtra("newsUrl", newsBean.getFilePath());
                intent.putExtra("id", "");
                startActivity(intent);
            }
        });

        // Must run before the next line, which reads the freshly loaded list size to show the
        // manage bar only when records exist.
        refreshList();
        contManage.setVisibility(downloadNewsBeanList.size()<=0?View.GONE:View.VISIBLE);
    }

    private void refreshList() {
        // Cleared first so a reload never duplicates records; the database result is then copied
        // in.
        downloadNewsBeanList.clear();
        List<DownloadNewsBean> downloadNewsBeans = mDbController.searchAll();
        // A null or empty result hides both bars, leaving only the empty state; a non-empty result
        // leaves bar visibility to the caller.
        if (null != downloadNewsBeans && downloadNewsBeans.size() > 0) {
            downloadNewsBeanList.addAll(downloadNewsBeans);
        } else{
            contManage.setVisibility(View.GONE);
            contModify.setVisibility(View.GONE);
        }
        // The adapter is refreshed in both branches, including after the list was emptied.
        downloadRecordsAdapter.notifyList();
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.favorite_clear://清空
                    Tools.showDialog(DownloadRecordsActivity.this, "温馨提示", "您确定要清空所有已下载新闻吗？", "清空", "取消",
                            new Tools.DialogOnClickListener() {
                                @Override
                                public void onYes() {
                                    // Leaves modify mode before wiping so the adapter stops
                                    // showing selection state.
                                    isInModifyState = false;
                                    downloadRecordsAdapter.setModifyState(isInModifyState);
                                    // Removes every database row, then passes the whole HTML and
                                    // image storage paths held by NewsDetailActivity to
                                    // FileUtil.deleteFile.
                                    mDbController.deleteAll();
                                    File file = new File(NewsDetailActivity.basePathHtml);
                                    FileUtil.deleteFile(file);

                                   File file2 = new File(NewsDetailActivity.baseImageUrl);
                                    FileUtil.deleteFile(file2);
                                    // Reloading an empty table hides both bars through
                                    // refreshList.
                                    refreshList();
                                }

                                @Override
                                public void onCancel() {
                                   return;
                                }
                            });
                    break;
                case R.id.favorite_delete://删除
                    // The dialog opens only if at least one record is checked; otherwise a toast
                    // asks for a selection.
                    if (checkHasSelectedDownload() > 0) {
                        Tools.showDialog(DownloadRecordsActivity.this, "温馨提示", "您要删除当前选中的所有已下载新闻吗？", "删除", "取消",
                                new Tools.DialogOnClickListener() {
                                    @Override
                                    public void onYes() {
                                        List<DownloadNewsBean> newsBeans = new ArrayList<>();
                                        for (int i = 0; i < downloadNewsBeanList.size();i++) {
                                            // Checked records are gathered during the loop and
                                            // removed from the database in one call afterwards, so
                                            // the list is not changed while it is being iterated.
                                            if (downloadNewsBeanList.get(i).getCheck()) {
                                                newsBeans.add(downloadNewsBeanList.get(i));
                                                // 删除缓存文件
                                                String filePath ="";
                                                filePath = downloadNewsBeanList.get(i).getFilePath();
                                                // Drops the first six characters of the stored path
                                                // and uses the rest as the page file to delete; a
                                                // 20-character value keeps its last 14. A stored
                                                // path shorter than six characters makes substring
                                                // throw.
                                                String newsUrl = filePath.substring(6, filePath.length());
                                                File file = new File(newsUrl);
                                                FileUtil.deleteFile(file);
                                                // The image URL field is used directly as a file
                                                // path.
                                                File file2 = new File(downloadNewsBeanList.get(i).getImgUrl());
                                                FileUtil.deleteFile(file2);
                                            }
                                        }
                                        // Deletes only the collected rows; unchecked records stay.
                                        mDbController.deleteByEntities(newsBeans);
                                        isInModifyState = false;
                                        downloadRecordsAdapter.setModifyState(isInModifyState);
                                        contManage.setVisibility(View.VISIBLE);
                                        contModify.setVisibility(View.GONE);
                                        // Back to the manage bar; refreshList hides both bars if
                                        // the list is now empty.
                                        refreshList();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        Toast.makeText(DownloadRecordsActivity.this, "请选择需要删除的记录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.favorite_complete://完成
                    // Leaving modify mode keeps each record's check flag; the manage button clears
                    // them on the next entry.
                    contManage.setVisibility(View.VISIBLE);
                    contModify.setVisibility(View.GONE);
                    isInModifyState = false;
                    downloadRecordsAdapter.setModifyState(isInModifyState);
                    downloadRecordsAdapter.notifyList();
                    break;
                case R.id.favorite_manage://管理
                    contManage.setVisibility(View.GONE);
                    contModify.setVisibility(View.VISIBLE);
                    isInModifyState = true;
                    // Clears old selections before the adapter enters modify mode, so a new
                    // session starts with nothing checked.
                    resetAllItemCheckState();
                    downloadRecordsAdapter.setModifyState(isInModifyState);
                    downloadRecordsAdapter.notifyList();
                    break;
                case R.id.go_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Sets every record's check flag to false; an empty list returns at once.
     */
    public void resetAllItemCheckState() {
        if (downloadNewsBeanList.size() <= 0) {
            return ;
        }
        for (DownloadNewsBean downloadNews : downloadNewsBeanList) {
            downloadNews.setCheck(false);
        }
    }

    /**
     * Counts records whose check flag is set, returning 0 for an empty list; the delete button
     * uses this to choose between the confirm dialog and a toast.
     */
    public int checkHasSelectedDownload() {
        int count = 0;
        if (downloadNewsBeanList.size() <= 0) {
            return count;
        }

        for (DownloadNewsBean downloadNews : downloadNewsBeanList) {
            if (downloadNews.getCheck()) {
                count = count+1;
            }
        }
        return count;
    }
}
