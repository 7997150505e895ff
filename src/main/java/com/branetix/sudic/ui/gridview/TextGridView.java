/*
 * GridView of strings whose tap handling depends on autoFinishActivity_. When true, the tapped
 * string goes to the s_cb_ callback and the hosting activity is finished. When false, it goes to
 * s_cb_for_kxsw_ and the screen stays open. Both callbacks are static, so they are shared by every
 * grid and each registration replaces the previous one. setDataSource creates the adapter on first
 * use and afterwards swaps its list.
 */
package com.branetix.sudic.ui.gridview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.branetix.sudic.FontCustom;
import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;

import java.util.List;

public class TextGridView extends GridView implements AdapterView.OnItemClickListener
{
	public interface TextGridViewCallback {
		void onTextGridViewItemClicked(String str);
	}
	/**
	 * Static slots hold one receiver each for the whole process; they keep a reference to whatever
	 * object registered last.
	 */
	private static TextGridViewCallback s_cb_;
	private static TextGridViewCallback s_cb_for_kxsw_;

    /**
     * Public so hosts switch tap behaviour as they change what the grid lists; starts true.
     */
    public boolean autoFinishActivity_;
	private GridViewAdapter adapter_;

    /**
     * The AttributeSet constructor is the one layout inflation calls, and it is the only one
     * defined.
     */
    public TextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
		autoFinishActivity_ = true;
        this.setOnItemClickListener(this);
    }

    public static void setItemClickListner( TextGridViewCallback cb )
    {
        s_cb_ = cb;
    }
    public static void setItemClickListnerSwkx( TextGridViewCallback cb )
    {
        s_cb_for_kxsw_ = cb;
    }

    public static void callClickCb( String str )
    {
        // With no receiver registered the tap is dropped, but onItemClick still finishes the
        // activity.
        if( s_cb_!=null ) s_cb_.onTextGridViewItemClicked( str );
    }
    public static void callClickKxSwCb( String str )
    {
        if( s_cb_for_kxsw_!=null ) s_cb_for_kxsw_.onTextGridViewItemClicked( str );
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        if( autoFinishActivity_ )
        {
            // adapter_ exists here, since items can only be tapped after setDataSource attached
            // it.
            String ch = adapter_.ds_.get(i);
            callClickCb(ch);

            // close the hosting activity once an item is picked
            Context ctx = view.getContext();
            // If the view's context is not an Activity itself, nothing is closed.
            if( ctx instanceof Activity ) ((Activity)ctx).finish();
        }
        else{
            String ch = adapter_.ds_.get(i);
            callClickKxSwCb(ch);
        }
    }

	public void setDataSource( List<String> ds )
    {
        // Reusing one adapter keeps the grid's attached adapter; later calls only replace the list
        // and notify.
        if( adapter_ == null )
        {
            adapter_ = new GridViewAdapter(getContext(), ds );
            this.setAdapter( adapter_ );
        }
        else {
            adapter_.setDataSource( ds );
        }
	}

    // adapter
    private class GridViewAdapter extends BaseAdapter
    {
        private List<String> ds_;
        private LayoutInflater inflater_;
        private Context context_;

        public GridViewAdapter( Context c, List<String> ds ) {
            context_ = c;
            inflater_ = LayoutInflater.from( c );
            // Held by reference, so the caller's list is what getView reads.
            ds_ = ds;
        }

        public void setDataSource( List<String> ds )
        {
            ds_ = ds;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid.
            return ds_==null? 0 : ds_.size();
        }

        @Override
        public Object getItem(int i) {
            return ds_==null? null : ds_.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views already carry the CJK font, so it is set once per inflated view.
            if( convertView == null )
            {
                convertView = inflater_.inflate(R.layout.text_grid_view_item, null);
                ((TextView)convertView.findViewById(R.id.theTextItem)).setTypeface( FontCustom.setCjkFont(Common.activity_) );
            }

            if( convertView == null ) return null;

            ((TextView)convertView.findViewById(R.id.theTextItem)).setText( ds_.get(position) );
            return convertView;
        }
    }
}
