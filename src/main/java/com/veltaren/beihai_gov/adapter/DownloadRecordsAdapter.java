/*
 * Shows downloaded news items as rows with a title, news date, download date, an optional
 * thumbnail and a checkbox, and switches between the list and an empty placeholder. Callers change
 * the list they passed in, then call notifyList. notifyList sets the visibility of the list and
 * empty views registered through setView, then rebinds every row. In modify state each row's
 * checkbox container appears. Ticking a box writes the flag into the matching bean, so the checked
 * state lives in the list rather than in the views.
 */
package com.veltaren.beihai_gov.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.greendaobean.DownloadNewsBean;

import java.util.List;

public class DownloadRecordsAdapter extends RecyclerView.Adapter {

    /**
     * Placeholder text used when notifyList is called without an argument.
     */
    private static final String COMMON_EMPTY_TEXT = "暂无收藏";
    private List<DownloadNewsBean> mList;
    private Context mContext;
    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View mView;
    private ClickEvent mClickEvent = null;

    /**
     * When true, rows show their checkbox container; read on each bind.
     */
    private boolean isInModify = false;

    /**
     * Optional views supplied by setView; notifyList skips any that are null.
     */
    private View recylerView;
    private View emptyView;
    private TextView emptyTextView;

    public DownloadRecordsAdapter(Context context, List<DownloadNewsBean> res) {
        mContext = context;
        mList = res;
    }

    /**
     * Only updates the flag; rows change once they are rebound, for instance by notifyList.
     */
    public void setModifyState(boolean flag) {
        isInModify = flag;
    }

    public void setView(View recylerView, View emptyView, TextView emptyTextView) {
        this.recylerView = recylerView;
        this.emptyView = emptyView;
        this.emptyTextView = emptyTextView;
    }

    /**
     * Leaves emptyTextView as it was, which is null unless the three-view form ran earlier; in
     * that case notifyList sets no placeholder text.
     */
    public void setView(View recylerView, View emptyView) {
        this.recylerView = recylerView;
        this.emptyView = emptyView;
    }

    /**
     * Example: with 0 items, emptyText goes into emptyTextView, the list becomes INVISIBLE and the
     * empty view VISIBLE; with 3 items it is the reverse. Each visibility is changed only when it
     * differs, and INVISIBLE keeps the hidden view's space in the layout.
     */
    public void notifyList(String emptyText) {
        if (mList.size() > 0) {
            if ((recylerView != null) && (recylerView.getVisibility() != View.VISIBLE))
                recylerView.setVisibility(View.VISIBLE);
            if ((emptyView != null) && (emptyView.getVisibility() == View.VISIBLE))
                emptyView.setVisibility(View.INVISIBLE);
        } else {
            if (emptyTextView != null) {
                emptyTextView.setText(emptyText);
            }
            if ((recylerView != null) && (recylerView.getVisibility() == View.VISIBLE))
                recylerView.setVisibility(View.INVISIBLE);
            if ((emptyView != null) && (emptyView.getVisibility() != View.VISIBLE))
                emptyView.setVisibility(View.VISIBLE);
        }
        // Runs in both branches so that rows are rebound, picking up list edits and the current
        // modify flag.
        notifyDataSetChanged();
    }

    public void notifyList() {
        notifyList(COMMON_EMPTY_TEXT);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        mView = View.inflate(viewGroup.getContext(), R.layout.item_favorite, null);
        return new DownloadHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        DownloadHolder holder = (DownloadHolder) viewHolder;
        holder.position = i;
        DownloadNewsBean currData = mList.get(i);
        holder.data = currData;
        holder.titleView.setText(currData.getTitle());
        // Both dates are shown with a text label in front of the bean's value.
        holder.dateView.setText("新闻日期：" + currData.getNewsDate());
        holder.tvDownloadDate.setVisibility(View.VISIBLE);
        holder.tvDownloadDate.setText("下载日期：" + currData.getDownDate());
        // holder.position is already set to i, so if this call fires the checkbox listener, it
        // writes the same value back into this row's bean.
        holder.checkBox.setChecked(currData.getCheck());
        holder.contCheck.setVisibility(isInModify ? View.VISIBLE : View.GONE);

        String imgUrl = currData.getImgUrl();
        // Treats null, an empty URL or the literal text "null" as no image, so such rows hide the
        // thumbnail and skip Glide.
        boolean hasImage = imgUrl != null && (!imgUrl.equals("")) && (!imgUrl.equals("null"));
        holder.thumbnail.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        // Glide loads only when a context exists and the URL passed the check above.
        if (mContext != null && hasImage) {
            Glide.with(mContext)
                    .load(imgUrl)
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClick(ClickEvent event) {
        mClickEvent = event;
    }

    public class DownloadHolder extends RecyclerView.ViewHolder {

        public int position;
        public ImageView thumbnail;
        public TextView titleView;
        public TextView dateView;
        public TextView tvDownloadDate;
        public CheckBox checkBox;
        public DownloadNewsBean data;
        public View contCheck;

        public DownloadHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.favorite_thumbnail);
            titleView = itemView.findViewById(R.id.favorite_title);
            dateView = itemView.findViewById(R.id.favorite_date);
            tvDownloadDate = itemView.findViewById(R.id.tv_download_date);
            checkBox = itemView.findViewById(R.id.checkBox);
            contCheck = itemView.findViewById(R.id.cont_check);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mClickEvent) {
                        mClickEvent.onItemClick(position);
                    }
                }
            });
            // Keeps each bean's check flag in step with its checkbox, whether the user or
            // setChecked during binding changes it.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position comes from the last bind and can be out of range if the list has
                    // shrunk since; the check prevents indexing past the end.
                    if ((position >= 0) && (position < mList.size())) {
                        mList.get(position).setCheck(isChecked);
                    }
                }
            });
        }
    }

    /**
     * onItemClick receives the bind-time position of the tapped row.
     */
    public interface ClickEvent {
        void onItemClick(int position);
    }

}
