/*
 * Browses a character dictionary by ji and bu: a shared WordLibMgr is filled from "sw_jibu.data"
 * on a background LoadThread, then initJiBu highlights the ji button matching s_ji and fills the
 * grid. Tapping a ji button lists its bu through find_bu. Tapping a bu lists its characters
 * through find_words. The next tap on a character goes through TextGridView's finishing path. The
 * statics outlive each activity instance, so a reopened screen reuses the loaded library and any
 * running load.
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

public class SwIndexActivity extends AppCompatActivity implements View.OnClickListener, TextGridView.TextGridViewCallback
{
    /**
     * Static, so the parsed library is loaded once and shared by every instance of this screen.
     */
    static WordLibMgr s_wordLib = new WordLibMgr("說文·綱目");
	/**
	 * Kept static so a screen created while a load runs joins that load instead of starting a
	 * second one.
	 */
	static LoadThread s_loadThread_;

    /**
     * Preselection read by initJiBu: a non-empty s_bu shows that bu's characters within s_ji, else
     * a non-empty s_ji shows its bu list, and with both empty only the buttons are updated.
     */
    public static String s_ji = "";
    public static String s_bu = "";

    private TextGridView contentGridView_;
    private Button currJiButton_ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sw_index);
        // Registers this screen for grid taps made while autoFinishActivity_ is false, which land
        // in onTextGridViewItemClicked.
        TextGridView.setItemClickListnerSwkx( this );

        contentGridView_ = findViewById(R.id.contentGridView);
		{
			TextView tv = findViewById(R.id.jibuTitleLabel);
			tv.setTypeface(FontCustom.setCjkFont(this));
		}

		// Must follow the findViewById calls, because initJiBu, reached directly or from the
		// thread, uses contentGridView_.
		loadLib();
    }

    private void checkBtn(Button btn, boolean check)
    {
        if( check) {
            btn.setBackgroundColor(Color.BLACK);
            btn.setTextColor(Color.WHITE);
        }else {
            btn.setBackgroundColor(Color.parseColor("#c1c1c1"));
            btn.setTextColor(Color.BLACK);
        }
    }

    // click result zi
    @Override
    public void onTextGridViewItemClicked(String str)
    {
        // Only in bu-list mode. Showing the characters flips the grid to true, so the next tap
        // picks a character and closes the screen; a bu with no characters keeps the bu list.
        if( contentGridView_.autoFinishActivity_ == false )
        {
            // Relies on currJiButton_ having been set by initJiBu or onClick before the grid holds
            // a bu list.
            String ji = currJiButton_.getText().toString();
            List<String> ds = s_wordLib.find_words(str, ji);
            if( ds!=null && ds.size()>0 ) {
                // For ji "A", bu "B" and 12 results the title reads "A B 共12字".
                ShowResult(String.format("%s %s 共%d字", ji, str, ds.size()), ds);
                contentGridView_.autoFinishActivity_ = true;
            }
        }
    }

    private void loadLib()
    {
		// A load is already running; its callback performs initJiBu on this screen.
		if( s_loadThread_ != null && s_loadThread_.isAlive() )
		{
			// Rebinds the running thread to this instance so its UI callback updates the visible
			// screen rather than an earlier one.
			s_loadThread_.theAct = this;
			return;
		}
		
        if( s_wordLib == null )
        {
            s_wordLib = new WordLibMgr("說文·綱目");
        }
		
        if (!s_wordLib.is_load()) {
            byte[] byteArray = Common.ReadBytesOfFile("sw_jibu.data");
			
			// If the file cannot be read, no thread starts and the screen stays without content.
			if( byteArray != null )
			{
				// set_data only hands over the bytes; the parsing in load() runs on the thread.
				s_wordLib.set_data(byteArray);

				s_loadThread_ = new LoadThread();
				s_loadThread_.theAct = this;
				s_loadThread_.start();
			}
        }
        else {
            // Library already loaded, so the screen is filled right away on the UI thread.
            initJiBu();
        }
    }

    private void initJiBu()
    {
        if (!s_bu.isEmpty()) {
            List<String> ds = s_wordLib.find_words(s_bu, s_ji);
            if (ds != null && ds.size() > 0) {
                ShowResult(String.format("%s %s 共%d字", s_ji, s_bu, ds.size()), ds);
                contentGridView_.autoFinishActivity_ = true;
            }
        } else if (!s_ji.isEmpty()) {
            List<String> ds = s_wordLib.find_bu(s_ji);
            ShowResult(s_ji + " 共" + String.format("%d", ds.size()) + "部", ds);
            contentGridView_.autoFinishActivity_ = false;
        }

        // display the jibus
        LinearLayout btnLayout = findViewById(R.id.kxJiParentLayout);
        // Matches button text against s_ji exactly, without trimming; if nothing matches, every
        // button is unchecked and currJiButton_ keeps its prior value.
        for (int i = 0; i < btnLayout.getChildCount(); i++) {
            View view = btnLayout.getChildAt(i);

            if (view instanceof Button) {
                Button button = (Button) view;
                if (button.getText().toString().equals(s_ji)) {
                    currJiButton_ = button;
                    checkBtn(currJiButton_, true);
                } else checkBtn(button, false);
            }
        }
    }

    class LoadThread extends Thread
    {
		SwIndexActivity theAct;
	
        public void run()
        {
			// load() runs off the UI thread, and initJiBu touches views, so it is posted back
			// through runOnUiThread on theAct.
			s_wordLib.load();
			theAct.runOnUiThread(new Runnable(){
				public void run()
				{
					theAct.initJiBu();
				}
			});
        }
    };
	
	@Override
	public void onClick(View view)
	{
		if( view.getId() == R.id.backBtn )
		{
			finish();
			return;
		}
		
		// Re-tapping the selected button keeps it checked and still re-runs the search.
		if( currJiButton_ == view ) checkBtn(currJiButton_, true);
        else {
            if (currJiButton_ != null) checkBtn(currJiButton_, false);
            // Every view routed here other than backBtn must be a Button, or this cast fails.
            currJiButton_ = (Button) view;
            checkBtn(currJiButton_, true);
        }

        if (currJiButton_ != null) SearchJi();
	}
	
    private void SearchJi()
    {
        if( currJiButton_ == null ) return;

        // Taps made before loading finishes are ignored.
        if( s_wordLib.is_load() == false ) return;

        String strJibu = currJiButton_.getText().toString().trim();

        List<String> ds = s_wordLib.find_bu(strJibu);
        // For ji "A" with 5 bu the title reads "A 共5部"; the false flag routes the next tap to
        // onTextGridViewItemClicked.
        ShowResult(strJibu + " 共" + String.format("%d", ds.size()) + "部", ds);
        contentGridView_.autoFinishActivity_ = false;
    }

    private void ShowResult(String searchKey, List<String> ds)
    {
        TextView resultLabel = findViewById(R.id.jibuTitleLabel);
        resultLabel.setText(searchKey);
        if( contentGridView_ != null ) contentGridView_.setDataSource( ds );
    }
}
