/*
 * Lists columns that are not shown, each as a title with an add icon; tapping the icon reports
 * that row's position to the ClickEvent set through setOnAddButtonClick. The adapter keeps the
 * caller's list reference, so edits to that list appear after the adapter is notified.
 */
package com.veltaren.beihai_gov.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.data.ColumnData;

import java.util.List;

public class ColumnUnShowAdapter extends RecyclerView.Adapter {

    private List<ColumnData> mList;
    private ClickEvent mClickEvent = null;

    public ColumnUnShowAdapter(List<ColumnData> mList) {
        this.mList = mList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_column_unshow, null);
        return new ColumnUnShowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ColumnUnShowHolder holder = (ColumnUnShowHolder) viewHolder;
        // Captured at bind time; the add listener reports this value, so it reflects the last bind
        // of this holder.
        holder.position = i;
        ColumnData currColumn = mList.get(i);
        holder.data = currColumn;
        holder.titleColumn.setText(currColumn.getName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnAddButtonClick(ClickEvent event) {
        mClickEvent = event;
    }

    public class ColumnUnShowHolder extends RecyclerView.ViewHolder {

        public int position;
        public TextView titleColumn;
        public ImageView addColumn;
        public ColumnData data;

        public ColumnUnShowHolder(View itemView) {
            super(itemView);
            addColumn = itemView.findViewById(R.id.addColumn);
            titleColumn = itemView.findViewById(R.id.tvColumn);
            // Only the add icon gets a listener here; no callback is set for the title.
            addColumn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickEvent != null) mClickEvent.onAddButtonClick(position);
                }
            });
        }
    }

    /**
     * onAddButtonClick receives an index into the list given to the constructor.
     */
    public interface ClickEvent {
        void onAddButtonClick(int position);
    }

}
