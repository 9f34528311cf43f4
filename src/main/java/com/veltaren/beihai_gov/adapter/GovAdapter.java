/*
 * Binds GovCommonBean entries to rows that show the title and a date made by Tools.getDateFromTime
 * from the value of getPubTime. A tap anywhere on a row goes to the single ClickEvent set through
 * setOnItemClick. The adapter keeps the caller's list reference and reads it on every bind and
 * count.
 */
package com.veltaren.beihai_gov.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.bean.GovCommonBean;
import com.veltaren.beihai_gov.utils.Tools;

import java.util.List;

public class GovAdapter extends RecyclerView.Adapter {

    private List<GovCommonBean> mList;
    private ClickEvent mClickEvent = null;

    public GovAdapter(List<GovCommonBean> res) {
        mList = res;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_gov, null);
        return new MainNoticeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        MainNoticeHolder holder = (MainNoticeHolder) viewHolder;
        // Saved for the row click listener, which reports this index rather than asking the holder
        // for its current adapter position.
        holder.position = i;
        GovCommonBean govData = mList.get(i);
        holder.data = govData;
        holder.titleView.setText(govData.getTitle());
        // The shown date is whatever Tools.getDateFromTime returns for this entry's publish time.
        holder.dateView.setText(Tools.getDateFromTime(govData.getPubTime()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClick(ClickEvent event) {
        mClickEvent = event;
    }

    public class MainNoticeHolder extends RecyclerView.ViewHolder {

        public int position;
        public TextView titleView;
        public TextView dateView;
        public GovCommonBean data;
        private ImageView newsThumbnail;

        public MainNoticeHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.newsTitle);
            dateView = itemView.findViewById(R.id.newsDate);
            newsThumbnail = itemView.findViewById(R.id.newsThumbnail);
            // The whole row is the click target; nothing is reported if no listener has been set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mClickEvent) {
                        mClickEvent.onItemClick(position);
                    }
                }
            });
        }
    }

    /**
     * onItemClick receives an index into the list passed to the constructor.
     */
    public interface ClickEvent {
        void onItemClick(int position);
    }

}
