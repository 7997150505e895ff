/*
 * Shows two tabs, search history and favourites, and lets the user clear either one or open the
 * email export screen. onCreate inflates both tab layouts, hands them to the indicator view, and
 * fills them from HistoryManager through refreshTab1 and refreshTab2. Favourites are flattened
 * into favoData_: each group title, marked with a leading underscore, is followed by its words.
 * The list is shown in a three-column grid where titles take a full row. Clearing asks for
 * confirmation, then refreshes only the tab that was showing.
 */
package com.branetix.sudic.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.HistoryManager;
import com.branetix.sudic.ui.gridview.FavoGroupAdapter;
import com.branetix.sudic.ui.gridview.TextGridView;
import com.branetix.sudic.ui.tab.ViewPagerIndicatorView;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener
{
    private GridLayoutManager layoutManager_;
    private FavoGroupAdapter favoAdapter_;
    /**
     * Flat list behind the favourites grid. refreshTab2 replaces it each time, and the span lookup
     * reads the field on every call, so the lookup sees the current list.
     */
    private List<String> favoData_ = new Vector<>();
    private ViewPagerIndicatorView viewPagerIndicatorView;
    View tab1View_;
    View tab2View_;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        viewPagerIndicatorView = findViewById(R.id.viewpager_indicator_view);

        List<Map.Entry<String, View>> viewDatas = new Vector<>();
        View view1 = LayoutInflater.from(this).inflate(R.layout.activity_history_tab1, null);

        View view2 = LayoutInflater.from(this).inflate(R.layout.activity_history_tab2, null);

        viewDatas.add(new AbstractMap.SimpleEntry("搜尋痕跡", view1));
        viewDatas.add(new AbstractMap.SimpleEntry("備忘本", view2));

        viewPagerIndicatorView.setupLayout(viewDatas);

        tab1View_ = view1;
        tab2View_ = view2;

        // tab1View_ and tab2View_ must be assigned before the refresh calls, which find their
        // views through them.
        refreshTab1();

        RecyclerView favoRecyclerView = view2.findViewById(R.id.favoRecyclerView);
        layoutManager_ = new GridLayoutManager(this, 3);
        // Sets the adapter first; the layout manager with its span lookup is attached afterwards.
        refreshTab2();
        // group titles (prefixed with "_") span the whole row
        layoutManager_.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int i)
            {
                // Titles fill all three columns and words one column each. A group g with words a
                // and b becomes _g, a, b: one full row, then a and b side by side.
                if(favoData_.get(i).startsWith("_"))
                    return 3;
                return 1;
            }
        });
        favoRecyclerView.setLayoutManager(layoutManager_);
    }

    /**
     * Builds a new list and a new adapter instead of updating the old ones. Every group adds its
     * title row, even an empty one.
     */
    private void refreshTab2()
    {
        favoData_ = new Vector<>();
        RecyclerView favoRecyclerView = tab2View_.findViewById(R.id.favoRecyclerView);
        for(HistoryManager.FavoriteGroupItem it : HistoryManager.instance().favorite_words_)
        {
            String title = "_" + it.group;
            favoData_.add(title);
            favoData_.addAll(it);
        }
        favoAdapter_ = new FavoGroupAdapter(this, favoData_);
        favoRecyclerView.setAdapter(favoAdapter_);
    }

    private void refreshTab1()
    {
        TextGridView historyGridView = tab1View_.findViewById(R.id.historyGridView);
        historyGridView.setDataSource(HistoryManager.instance().words_);
    }

    @Override
    public void onClick(View view)
    {
        int id =view.getId();
        if(id == R.id.backBtn)
            finish();
        else if(id == R.id.clearBtn)
        {
            // Tab 0 is search history; any other index is treated as the favourites tab.
            if(viewPagerIndicatorView.getCurrTabIndex() == 0)
            {
                new AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("確定清除所有搜尋痕跡嗎？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                HistoryManager.instance().clear();
                                refreshTab1();
                            }
                        }).setNegativeButton("否",null).show();
            }
            else
            {
                new AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("確定清空備忘本嗎？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                HistoryManager.instance().clearFavoriteWords();
                                refreshTab2();
                                // Updates the main screen's favourite button so its state matches
                                // the emptied favourites list.
                                Common.activity_.updateFavorButtonState();
                            }
                        }).setNegativeButton("否",null).show();
            }
        }
        else if(id == R.id.emailBtn)
        {
            Intent intent = new Intent();
            intent.setClass(this, EmailHistoryActivity.class);
            startActivity(intent);
        }
    }
}
