/*
 * Lets the user choose which dictionaries are shown and set the font zoom, with a WebView preview
 * of the zoom. Toggling a switch writes straight to the shared dictionary object, and moving the
 * seek bar saves the zoom at once. Leaving by the back button or the back key goes through
 * checkOk. It requires at least one visible dictionary, compares the dictionary set and the zoom
 * with their values on entry, reports the differences as bit flags to a static callback and then
 * closes.
 */
package com.branetix.sudic.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.CommonDic;
import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.dic.HtmlFormater;

public class SettingActivity extends AppCompatActivity implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener
{
    private HtmlFormater htmlFormater_ = new HtmlFormater();
    /**
     * Receives a bit set: 1 when the visible dictionaries changed, 2 when the zoom changed, 3 for
     * both and 0 for neither.
     */
    public interface SettingDicOkCallback
    {
        public void onDicSettingOk(int changes);
    }
    /**
     * Captured when the activity is constructed, before any seek bar change, as the zoom baseline
     * for checkOk.
     */
    private int preZoom_ = Common.getZoom();
    private long preDicValue = 0;
    /**
     * Static, so it is shared by all instances and stays set until setCb replaces it.
     */
    private static SettingDicOkCallback cb_;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(!fromUser) return;
        // Seek bar progress 0 stands for a zoom of 100, so progress 20 stores 120. Changes made by
        // code are ignored.
        Common.saveZoom(progress + 100);
        showDemoFont();
    }

    private void showDemoFont()
    {
        String html = htmlFormater_.original_to_html("字體大小", false, false);
        WebView demoFontWebView = findViewById(R.id.demoFontWebView);
        demoFontWebView.loadDataWithBaseURL(null,html, "text/html", "UTF-8", null);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static void setCb(SettingDicOkCallback cb)
    {
        cb_ = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final ListView dicListView = findViewById(R.id.dicListView);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return DicManager.Instance().dics_.size();
            }

            @Override
            public Object getItem(int position) {
                return DicManager.Instance().dics_.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null)
                {
                    convertView = getLayoutInflater().inflate(R.layout.setting_list_item, null);
                }

                CommonDic tCommonDic = DicManager.Instance().dics_.get(position);
                TextView label = convertView.findViewById(R.id.dicNameTextView);
                label.setText(tCommonDic.get_name());
                Switch settingDicSwitch = convertView.findViewById(R.id.settingDicSwitch);
                // The tag is set before setChecked. A listener left on a recycled switch therefore
                // writes the matching dictionary's own state back.
                settingDicSwitch.setTag(tCommonDic);
                settingDicSwitch.setChecked(tCommonDic.is_visible());
                settingDicSwitch.setOnCheckedChangeListener(SettingActivity.this);

                TextView showTextView = convertView.findViewById(R.id.showTextView);
                showTextView.setText(tCommonDic.is_visible()?"已顯示":"已隱藏");
                return convertView;
            }
        };

        AppCompatSeekBar demoFontSeekBar = findViewById(R.id.demoFontSeekBar);
        // Inverse of the save in onProgressChanged: a zoom of 120 shows progress 20.
        demoFontSeekBar.setProgress(Common.getZoom()-100);
        demoFontSeekBar.setOnSeekBarChangeListener(this);

        WebView demoFontWebView = findViewById(R.id.demoFontWebView);
        demoFontWebView.getSettings().setSupportZoom(true);
        demoFontWebView.getSettings().setJavaScriptEnabled(true);
        demoFontWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        showDemoFont();
        dicListView.setAdapter(adapter);
        // Taken after the list is built, as the baseline that checkOk compares against.
        preDicValue = getDicValue();
    }

    /**
     * Encodes visibility as a decimal number in which digit i is 1 when dictionary i is visible.
     * Dictionaries 0 and 2 visible give 1 + 100 = 101. Only equality with the entry value is used.
     */
    private long getDicValue()
    {
        long value = 0;
        for(int i = 0; i < DicManager.Instance().dics_.size(); i++)
        {
            if(DicManager.Instance().dics_.get(i).is_visible())
            {
                value += Math.pow(10, i);
            }
        }

        return value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.backBtn:
                checkOk();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so leaving goes through checkOk, which may refuse.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            checkOk();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean checkOk()
    {
        boolean allowFinish = false;
        for(CommonDic dic: DicManager.Instance().dics_)
        {
            if(dic.is_visible()) {
                allowFinish = true;
                break;
            }
        }

        // With every dictionary hidden, a toast asks for at least one and the activity stays open.
        if(!allowFinish) {

            Toast.makeText(getApplicationContext(),
                    "必須顯示至少一個字典！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if(cb_ != null)
        {
            int changes = 0;
            if(preDicValue != getDicValue())
            {
                changes = changes|1;
            }

            if(preZoom_ != Common.getZoom())
            {
                changes = changes|2;
            }

            cb_.onDicSettingOk(changes);
        }

        finish();

        return true;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonDic tDic = (CommonDic) buttonView.getTag();
        if(tDic != null)
        {
            tDic.set_visible(isChecked);
            // Requires the switch's direct parent to be a RelativeLayout that also holds
            // showTextView.
            RelativeLayout parentLayout = (RelativeLayout) buttonView.getParent();
            TextView showTextView = parentLayout.findViewById(R.id.showTextView);
            showTextView.setText(tDic.is_visible()?"已顯示":"已隱藏");
        }
    }
}
