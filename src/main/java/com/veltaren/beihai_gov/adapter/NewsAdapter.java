/*
 * Binds a list of NewsData items to RecyclerView rows built from one item layout, showing title,
 * date and an optional picture loaded through Glide. When the first-big-image flag is set, row 0
 * uses a larger picture view in place of the small one. The host sets a click callback through
 * setOnItemClick and can set a list view and an empty-state view through setView. notifyList then
 * switches between those two views by list size before refreshing every row. The list is held by
 * reference, so callers change it and then call notifyList.
 */
package com.veltaren.beihai_gov.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.data.NewsData;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter {
    /**
     * Only the three-argument constructor sets this; when true, row 0 with a usable picture shows
     * the big thumbnail and hides its top and side spacer views.
     */
    private boolean isFirstShowBigImg = false;
    /**
     * Stays null until setOnItemClick is called, and row clicks are ignored while it is null.
     */
    private ClickEvent mClickEvent = null;
    /**
     * Holds only the most recently inflated row, because every onCreateViewHolder call overwrites
     * it.
     */
    private View mView;
    private Context mContext;
    private List<NewsData> mList;
    /**
     * Set by setView and toggled by notifyList; any of these may stay null, and notifyList then
     * skips it.
     */
    private View recylerView, emptyView;
    private TextView emptyTextView;

    public interface ClickEvent {
        void onItemClick(int position);
    }

    public NewsAdapter(Context mContext, List<NewsData> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }
    public NewsAdapter(Context mContext, List<NewsData> mList,boolean isFirstShowBigImg) {
        this.mContext = mContext;
        this.isFirstShowBigImg = isFirstShowBigImg;
        this.mList = mList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        mView = View.inflate(viewGroup.getContext(), R.layout.item_news, null);
        return new MainNoticeHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MainNoticeHolder mViewHolder = (MainNoticeHolder) holder;
        // The position is stored on the holder so the click listener built in the constructor can
        // report it; it is rewritten on each bind as holders are recycled.
        mViewHolder.position = position;
        NewsData mData = mList.get(position);
        mViewHolder.data = mData;
        mViewHolder.titleView.setText(mData.getNewsTitle());
        mViewHolder.dateView.setText(mData.getNewsDate());

        // For example, position 0 with the flag on takes the big-image path, while position 0 with
        // the flag off or any later position does not.
        boolean isSetBigImg = position == 0 && isFirstShowBigImg;
        String pictureUrl = mData.getNewsImageUrl();
        // A picture counts as present only if the URL is non-null, non-empty and not the literal
        // text "null".
        boolean isLoadPicture = pictureUrl != null && !pictureUrl.equals("") && !pictureUrl.equals("null");
        // The side spacers hide only in the big-image case, which needs row 0, the flag and a
        // picture; every other row keeps them visible.
        mViewHolder.vLeft.setVisibility((isSetBigImg && isLoadPicture)?View.GONE:View.VISIBLE);
        mViewHolder.vRight.setVisibility((isSetBigImg && isLoadPicture)?View.GONE:View.VISIBLE);
        if (isLoadPicture) {
            mViewHolder.newsThumbnailBig.setVisibility(isSetBigImg ? View.VISIBLE : View.GONE);
            mViewHolder.newsThumbnail.setVisibility(isSetBigImg ? View.GONE : View.VISIBLE);
            // The two visibilities were just set to opposite values, so exactly one branch runs,
            // and Glide loads into whichever view is visible, caching the decoded resource on
            // disk.
            if (mViewHolder.newsThumbnailBig.getVisibility() == View.VISIBLE) {
                Glide.with(mContext).load(pictureUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mViewHolder.newsThumbnailBig);
            } else if (mViewHolder.newsThumbnail.getVisibility() == View.VISIBLE) {
                Glide.with(mContext).load(pictureUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mViewHolder.newsThumbnail);
            }
        } else {
            // Both images are hidden when there is no picture, so a recycled holder shows no image
            // view for this row.
            mViewHolder.newsThumbnailBig.setVisibility(View.GONE);
            mViewHolder.newsThumbnail.setVisibility(View.GONE);
        }
        // Only row 0 may show the top spacer, and only when it is not using the big picture: row 0
        // without a picture shows it, row 0 with flag and picture hides it, row 5 always hides it.
        if (position == 0) {
            if (isSetBigImg && isLoadPicture){
                mViewHolder.vTop.setVisibility(View.GONE);
            }else {
                mViewHolder.vTop.setVisibility(View.VISIBLE);
            }
        } else {
            mViewHolder.vTop.setVisibility(View.GONE);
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
        private ImageView newsThumbnailBig;
        public View vLeft,vRight,vTop;

        public NewsData data;
        public TextView dateView;

        /**
         * Looks up the row's views once and attaches one click listener, which reads the holder's
         * position field at click time and so follows later rebinds.
         */
        public MainNoticeHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.newsTitle);
            dateView = view.findViewById(R.id.newsDate);
            vTop = view.findViewById(R.id.v_top);
            vLeft = view.findViewById(R.id.v_left);
            vRight = view.findViewById(R.id.v_right);
            newsThumbnail = view.findViewById(R.id.newsThumbnail);
            newsThumbnailBig = view.findViewById(R.id.newsThumbnail_big);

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
    /**
     * This form also lets notifyList set the empty message; the two-argument form leaves any
     * earlier emptyTextView in place.
     */
    public void setView(View recylerView,View emptyView,TextView emptyTextView){
        this.recylerView = recylerView;
        this.emptyView = emptyView;
        this.emptyTextView = emptyTextView;
    }
    public void setView(View recylerView,View emptyView){
        this.recylerView = recylerView;
        this.emptyView = emptyView;
    }

    /**
     * Shows the list and hides the empty view when the list has items; otherwise it writes
     * emptyText, hides the list and shows the empty view.
     */
    public void notifyList(String emptyText) {
        if (mList.size() > 0) {
            if (recylerView != null && recylerView.getVisibility() != View.VISIBLE) {
                recylerView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                // INVISIBLE is used rather than GONE, so the hidden view keeps its layout space.
                emptyView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (emptyTextView != null) {
                emptyTextView.setText(emptyText);
            }
            if (recylerView != null && recylerView.getVisibility() == View.VISIBLE) {
                recylerView.setVisibility(View.INVISIBLE);
            }
            if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Runs in both branches so every row rebinds after the visibility switch.
        notifyDataSetChanged();
    }

    public void setOnItemClick(ClickEvent mClickEvent) {
        this.mClickEvent = mClickEvent;
    }

}
