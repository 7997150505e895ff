/*
 * Shows a flat string list in a RecyclerView as headers and entries. Strings beginning with "_"
 * become group headers and all others selectable items, decided per position by getItemViewType.
 * Tapping an item passes its text to TextGridView.callClickCb and then finishes the context, which
 * therefore must be an Activity.
 */
package com.branetix.sudic.ui.gridview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branetix.sudic.FontCustom;
import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;

import java.util.ArrayList;
import java.util.List;

public class FavoGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled by copying the caller's list in the constructor, so later edits to that list do not
     * appear here.
     */
    private List<String> mData = new ArrayList<>();
    private Context mContext;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_GROUP = 1;

    public FavoGroupAdapter(Context context, List<String> data) {
        mContext = context;
        mData.addAll(data);
    }

    /**
     * For example "_Verbs" is a header and "Verbs" an item.
     */
    private boolean isTitle(int pos) {
        String sep = mData.get(pos);
        return sep.startsWith("_");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // viewType comes from getItemViewType, which only yields the two handled values.
        switch (viewType) {
            case TYPE_GROUP: {
                View itemView = inflater.inflate(
                        R.layout.favo_group_item, parent, false);
                holder = new GroupViewHolder(itemView);
            }
            break;
            case TYPE_ITEM: {
                View itemView = inflater.inflate(
                        R.layout.favo_item, parent, false);
                holder = new ItemViewHolder(itemView);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                ((ItemViewHolder) holder).mTitle.setText(mData.get(position));
                // The listener reads the entry at the position it was bound with.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before finish, so its receiver sees the choice while
                        // this activity is still open.
                        TextGridView.callClickCb(mData.get(position));
						((Activity)mContext).finish();
                    }
                });
                break;
            case TYPE_GROUP:
                ((GroupViewHolder) holder).mTitle.setText(mData.get(position).replace("_", ""));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(position) ? TYPE_GROUP : TYPE_ITEM;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;

        public GroupViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.theTextItem);
         }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.theTextItem);

			// Font comes from Common.activity_, not mContext, and only item rows get it; header
			// rows keep the layout's font.
			mTitle.setTypeface( FontCustom.setCjkFont(Common.activity_) );
        }
    }
}
