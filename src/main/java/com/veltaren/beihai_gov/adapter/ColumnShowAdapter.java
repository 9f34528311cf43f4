/*
 * Lists the columns currently shown as rows of titles, each with a delete icon, and reports taps
 * to a single ClickEvent listener. In modification mode, set through setModMode, the delete icon
 * appears only on columns that are not fixed. Fixed columns always have their title marked
 * selected. A title tap reports the position stored at bind time, while a delete tap reports the
 * holder's current adapter position.
 */
package com.veltaren.beihai_gov.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.data.ColumnData;

import java.util.List;

public class ColumnShowAdapter extends RecyclerView.Adapter {

    private List<ColumnData> mList;
    private ClickEvent mClickEvent = null;
    private boolean isModMode = false;

    public ColumnShowAdapter(List<ColumnData> mList) {
        this.mList = mList;
    }

    /**
     * Only changes the flag; rows already bound keep their icons until the caller triggers a
     * rebind, for example with notifyDataSetChanged.
     */
    public void setModMode(boolean value) {
        isModMode = value;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_column_show, null);
        return new ColumnShowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ColumnShowHolder holder = (ColumnShowHolder) viewHolder;
        // Stored so the title click listener can report which row was tapped; it is only as
        // current as the last bind.
        holder.position = i;
        ColumnData currColumn = mList.get(i);
        holder.data = currColumn;
        holder.titleColumn.setText(currColumn.getName());
        // Example: in mod mode a non-fixed column shows the delete icon and a fixed one hides it;
        // outside mod mode every delete icon is gone.
        if (isModMode && (!currColumn.isFixed()))
            holder.deleteColumn.setVisibility(View.VISIBLE);
        else
            holder.deleteColumn.setVisibility(View.GONE);
        // Selected state follows isFixed in every mode, independent of the delete icon.
        holder.titleColumn.setSelected(currColumn.isFixed());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClick(ClickEvent event) {
        mClickEvent = event;
    }

    public class ColumnShowHolder extends RecyclerView.ViewHolder {

        public int position;
        public TextView titleColumn;
        public ImageView deleteColumn;
        public ColumnData data;

        @SuppressLint("ClickableViewAccessibility")
        public ColumnShowHolder(View itemView) {
            super(itemView);
            deleteColumn = itemView.findViewById(R.id.deleteColumn);
            titleColumn = itemView.findViewById(R.id.tvColumn);
            titleColumn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickEvent != null) mClickEvent.onItemClick(position);
                }
            });
            titleColumn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The click fires on the press instead of on release; returning true for the
                    // down event keeps it from reaching the title's own touch handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        titleColumn.performClick();
                        return true;
                    }else {
                        return false;
                    }
                }
            });
            deleteColumn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete index comes from getAdapterPosition, the holder's place in the
                    // adapter now, which is -1 (NO_POSITION) while the row is being removed.
                    if (mClickEvent != null) mClickEvent.onDelete(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Both callbacks receive row indexes into the list passed to the constructor.
     */
    public interface ClickEvent {
        void onItemClick(int position);

        void onDelete(int position);
    }

}
