/*
 * Browses a word library in two steps. Choosing a ji button and one of the four second-level
 * buttons lists the bu entries for that combined key, and tapping a bu lists its words. The
 * library is static and shared across instances; LoadThread loads it once from kx_jibu.data and
 * then calls initJiBu on the UI thread. The static s_bu, s_ji and s_szx let a caller preselect a
 * state, which initJiBu shows and highlights on open. contentGridView_.autoFinishActivity_ records
 * whether the grid holds words (true) or bu entries (false), and that decides what a grid tap
 * does.
 */
package com.branetix.sudic.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branetix.sudic.FontCustom;
import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.jibu.WordLibMgr;
import com.branetix.sudic.ui.gridview.TextGridView;

import java.util.List;

public class KxIndexActivity extends AppCompatActivity implements View.OnClickListener, TextGridView.TextGridViewCallback
{
    /**
     * Static, so a load started by one instance keeps running, and its result is kept, when the
     * activity is recreated.
     */
    static LoadThread s_loadThread_;
    static WordLibMgr s_wordLib;

    private TextGridView contentGridView_;
    public static String s_bu = "";
    public static String s_ji = "";
    public static String s_szx = "";

    private Button currJiButton_ = null;
    private Button currJiSecondButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kx_index);
        contentGridView_ = findViewById(R.id.contentGridView);
        // Static registration that sends grid item taps to this activity instance.
        TextGridView.setItemClickListnerSwkx(this);
        TextView bujiLabel = findViewById(R.id.jibuTitleLabel);
        bujiLabel.setTypeface(FontCustom.setCjkFont(this));
        loadLib();
    }

    @Override
    public void onTextGridViewItemClicked(String word)
    {
        // When the grid already holds words, the tap is not a bu choice and is ignored here.
        if(contentGridView_.autoFinishActivity_)
            return;

        // The key is the ji text followed by the second-level text, not trimmed.
        String jiStr = currJiButton_.getText().toString() + currJiSecondButton.getText().toString();
        List<String> words = s_wordLib.find_words(word, jiStr);
        if(words != null  && words.size() > 0)
        {
            // With key J, bu B and 5 words, the title is "J B部 共5字". autoFinishActivity_ then
            // becomes true because the grid now holds words. An empty result leaves the bu list in
            // place.
            ShowResult(String.format("%s %s部 共%d字", jiStr, word, words.size()), words);
            contentGridView_.autoFinishActivity_ = true;
        }
    }

    private void loadLib()
    {
        // While a load is running this returns without calling initJiBu. The running thread calls
        // initJiBu on the activity that opened last, this one.
        if(s_loadThread_ != null && s_loadThread_.isAlive())
        {
            s_loadThread_.theAct = this;
            return;
        }

        // Created once and kept in the static field; is_load reports whether its data has been
        // parsed yet.
        if(s_wordLib == null)
            s_wordLib = new WordLibMgr("康熙·綱目");

        if(!s_wordLib.is_load())
        {
            // Only the raw bytes are read here; LoadThread parses them through load. If the file
            // cannot be read, no thread starts and nothing is shown.
            byte[] bytes = Common.ReadBytesOfFile("kx_jibu.data");
            if(bytes != null)
            {
                s_wordLib.set_data(bytes);
                s_loadThread_ = new LoadThread();
                s_loadThread_.theAct = this;
                s_loadThread_.start();
            }
        }
        else
            initJiBu();
    }

    private void initJiBu()
    {
        // A preselected bu takes precedence over a ji alone. With neither set, the grid stays
        // empty and only the buttons are updated.
        if(!s_bu.isEmpty())
        {
            List<String> words = s_wordLib.find_words(s_bu, s_ji+s_szx);
            if(words != null && words.size() > 0)
            {
                ShowResult(String.format("%s %s部 共%d字", s_ji+s_szx, s_bu, words.size()), words);
                contentGridView_.autoFinishActivity_ = true;
            }
        }
        else if(!s_ji.isEmpty())
        {
            List<String> buLists = s_wordLib.find_bu(s_ji+s_szx);
            ShowResult(s_ji+s_szx+" 共"+String.format("%d", buLists.size())+"部", buLists);
            contentGridView_.autoFinishActivity_ = false;
        }

        // Highlights the button whose text equals s_ji, greys every other one and remembers the
        // match as currJiButton_. With no match, currJiButton_ keeps its previous value.
        LinearLayout jiParentLayout = findViewById(R.id.kxJiParentLayout);
        for(int i =0; i< jiParentLayout.getChildCount(); i++)
        {
            View view = jiParentLayout.getChildAt(i);
            if(view instanceof Button)
            {
                Button btn = (Button) view;
                if(btn.getText().toString().equals(s_ji))
                {
                    currJiButton_ = btn;
                    checkBtn(btn, true);
                }
                else
                    checkBtn(btn, false);
            }
        }

        LinearLayout secondJiParentLayout = findViewById(R.id.kxSecondJiParentLayout);
        for(int i=0; i<secondJiParentLayout.getChildCount(); i++)
        {
            View view = secondJiParentLayout.getChildAt(i);
            if(view instanceof Button)
            {
                Button btn = (Button) view;
                if(btn.getText().toString().equals(s_szx))
                {
                    currJiSecondButton = btn;
                    checkBtn(btn, true);
                }
                else
                    checkBtn(btn, false);
            }
        }

    }

    /**
     * Selected buttons are black with white text; unselected ones are grey with black text.
     */
    private void checkBtn(Button btn, boolean check)
    {
        if(check)
        {
            btn.setBackgroundColor(Color.parseColor("#000000"));
            btn.setTextColor(Color.WHITE);
        }
        else
        {
            btn.setBackgroundColor(Color.parseColor("#c1c1c1"));
            btn.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.backBtn:
                finish();
                break;

            // Selecting a second-level button deselects the previous one and, once a ji is also
            // chosen, lists the bu entries.
            case R.id.kxUpBtn:
            case R.id.kxMidBtn:
            case R.id.kxDownBtn:
            case R.id.kxNoBtn:
                if(currJiSecondButton == view)
                    checkBtn(currJiSecondButton, true);
                else
                {
                    if(currJiSecondButton != null)
                        checkBtn(currJiSecondButton, false);
                    currJiSecondButton = (Button) view;
                    checkBtn(currJiSecondButton, true);
                }

                if(currJiButton_ != null)
                    SearchJi();
                break;

            // Any other id is treated as a ji button, so every view wired to this listener apart
            // from those above must be a Button.
            default:
                if(currJiButton_ == view)
                    checkBtn(currJiButton_, true);
                else
                {
                    if(currJiButton_ != null)
                        checkBtn(currJiButton_, false);
                    currJiButton_ = (Button) view;
                    checkBtn(currJiButton_, true);
                }

                if(currJiSecondButton != null)
                    SearchJi();
                break;
        }
    }


    private void SearchJi()
    {
        if(currJiButton_ == null || currJiSecondButton == null)
            return;
        // Does nothing until the library is parsed, so taps during loading only change the
        // highlight.
        if(!s_wordLib.is_load())
            return;

        // Trimmed, unlike the key built in onTextGridViewItemClicked.
        String strKx = currJiButton_.getText().toString() + currJiSecondButton.getText().toString();
        strKx = strKx.trim();
        List<String> bus = s_wordLib.find_bu(strKx);
        ShowResult(strKx +" 共"+String.format("%d", bus.size())+"部", bus);

        contentGridView_.autoFinishActivity_ = false;
    }

    private void ShowResult(String title, List<String> datas)
    {
        TextView titleLabel = findViewById(R.id.jibuTitleLabel);
        titleLabel.setText(title);
        if(contentGridView_ != null)
            contentGridView_.setDataSource(datas);
    }

    /**
     * Parses the library off the UI thread, then shows the preselected state through initJiBu on
     * the UI thread of theAct.
     */
    class LoadThread extends Thread
    {
        KxIndexActivity theAct;
        @Override
        public void run()
        {
            s_wordLib.load();
            theAct.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    theAct.initJiBu();
                }
            });
        }
    }



}
