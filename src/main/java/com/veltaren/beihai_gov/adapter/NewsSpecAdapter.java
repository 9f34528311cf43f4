/*
 * Binds a list of SpecBean items to rows of one item layout, showing each item's channel
 * description as the title and its file name as a picture URL that Glide loads as a bitmap. A
 * click on a row reaches the callback set through setOnItemClick, with the position stored at the
 * row's last bind. The list is kept by reference, so getItemCount follows its current size.
 */
package com.veltaren.beihai_gov.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.bean.SpecBean;

import java.util.List;

public class NewsSpecAdapter extends RecyclerView.Adapter {
    private ClickEvent mClickEvent = null;
    /**
     * Holds the last inflated row, replaced on each onCreateViewHolder; onBindViewHolder passes it
     * to Glide as the request's view.
     */
    private View mView;
    private List<SpecBean> mList;

    public interface ClickEvent {
        void onItemClick(int position);
    }

    public NewsSpecAdapter(List<SpecBean> mList) {
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        mView = View.inflate(viewGroup.getContext(), R.layout.item_spec_news, null);
        return new MainNoticeHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MainNoticeHolder mViewHolder = (MainNoticeHolder) holder;
        mViewHolder.position = position;
        SpecBean mData = mList.get(position);
        mViewHolder.data = mData;
        mViewHolder.titleView.setText(mData.getChnlDesc());

        String pictureUrl = mData.getFileName();
        // Glide loads only once a row has been inflated and the URL is non-null and non-empty;
        // otherwise the thumbnail is left as it is.
        if (mView != null && pictureUrl != null && !pictureUrl.equals("")) {
            Glide.with(mView).asBitmap().load(pictureUrl).into(mViewHolder.newsThumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MainNoticeHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public int position;
        private ImageView newsThumbnail;
        public SpecBean data;

        /**
         * Finds the title and image views once and attaches a listener that reports the position
         * field as set by the latest bind.
         */
        public MainNoticeHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.newsTitle);
            newsThumbnail = view.findViewById(R.id.newsThumbnail);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickEvent != null) {
                        mClickEvent.onItemClick(position);
                    }
                }
            });
        }

    }

    public void setOnItemClick(ClickEvent mClickEvent) {
        this.mClickEvent = mClickEvent;
    }

}
