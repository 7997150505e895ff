/*
 * Adapter that gives the pager one page per dictionary in DicManager.Instance().shownDics_. Each
 * page is a ViewInfo that pairs the dictionary with its layout, which is inflated and set up the
 * first time the page is created and reused after that. destroyItem only detaches that view, so a
 * page's WebView and what it last showed survive paging away. showResult and takePhoto pick a page
 * by dictionary position and ignore indexes out of range. A static listener, shared by all
 * adapters, decides whether a link clicked in any page is handled outside the WebView.
 */
package com.branetix.sudic.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.CommonDic;
import com.branetix.sudic.dic.DicManager;

import java.util.List;
import java.util.Vector;

public class DicViewPager extends PagerAdapter {

    /**
     * List order follows shownDics_ at load time, so a page position equals a dictionary index.
     */
    private List<ViewInfo>dicViews_ = new Vector<ViewInfo>();
    /**
     * Static, so the last listener set applies to pages of every adapter.
     */
    private static DicWebLinkClickedListener webclickedListener_;
    public static void setDicWebLinkClickedListener(DicWebLinkClickedListener listener){
        webclickedListener_ = listener;
    }

    //-----------------------------------------------------------------------------
    // Name: takePhoto()
    // Desc:
    //-----------------------------------------------------------------------------
    public void takePhoto(int dicIndex){
        // Indexes outside 0..size-1 are ignored.
        if (dicIndex >= 0 && dicIndex < dicViews_.size()){
            ViewInfo vi = dicViews_.get(dicIndex);
            vi.takePhoto();
        }
    }

    //-----------------------------------------------------------------------------
    // Name: DicViewPager()
    // Desc:
    //-----------------------------------------------------------------------------
    public DicViewPager(){

        reloadData();
    }

    //-----------------------------------------------------------------------------
    // Name: reloadData()
    // Desc:
    //-----------------------------------------------------------------------------
    public void reloadData(){
        // Appends one ViewInfo per shown dictionary without clearing the list first.
        for(int i = 0; i<DicManager.Instance().shownDics_.size();++i){
            ViewInfo vi = new ViewInfo();
            vi.dic_ = DicManager.Instance().shownDics_.get(i);
            dicViews_.add(vi);
        }
    }

    //-----------------------------------------------------------------------------
    // Name: instantiateItem()
    // Desc:
    //-----------------------------------------------------------------------------
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // A page seen before reuses its view instead of inflating a new one.
        View v = dicViews_.get(position).view_;
        if (v==null){
            LayoutInflater inflater = Common.activity_.getLayoutInflater();
            // Inflated without a parent because container.addView attaches it just below.
            v = inflater.inflate(R.layout.dic_layout, null);
            dicViews_.get(position).init(v);
        }


        // The view itself is returned as the page key, which isViewFromObject relies on.
        container.addView(v);
        return v;
    }

    //-----------------------------------------------------------------------------
    // Name: getCount()
    // Desc:
    //-----------------------------------------------------------------------------
    @Override
    public int getCount(){
        return dicViews_.size();
    }

    //-----------------------------------------------------------------------------
    // Name: destroyItem()
    // Desc:
    //-----------------------------------------------------------------------------
    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // Only detaches the view; ViewInfo keeps it for the next instantiateItem.
        container.removeView(dicViews_.get(position).view_);
    }

    //-----------------------------------------------------------------------------
    // Name: showResult()
    // Desc: 显示查询结果
    //-----------------------------------------------------------------------------
    public void showResult(int dicIndex, String str){
        if (dicIndex >= 0 && dicIndex < dicViews_.size()){
            ViewInfo vi = dicViews_.get(dicIndex);
            vi.showResult(str);
        }

    }

    //-----------------------------------------------------------------------------
    // Name: isViewFromObject()
    // Desc: REQUIRED Overridden method: Determines whether a page View is
    //       associated with a specific key object as returned by
    //       instantiateItem(). This method is required for a PagerAdapter to
    //       function properly.
    //-----------------------------------------------------------------------------
    @Override
    public boolean isViewFromObject(View view, Object object){
        // Page keys are the views themselves, so identity comparison is enough.
        return view == object;
    }


    //-----------------------------------------------------------------------------
    // Name:
    // Desc: 字典对应的View信息
    //-----------------------------------------------------------------------------
    class ViewInfo{
        /**
         * Set by reloadData before init reads its name.
         */
        public CommonDic dic_ = null;
        public View view_;
        /**
         * Last string shown, used to skip loading the same content twice.
         */
        private String currShowInfo_;
        public void init(View view){
            view_ = view;

            // The title label is optional in the layout; without it no title is set.
            TextView tv = view_.findViewById(R.id.titleLabel);
            if (tv != null)
                tv.setText(dic_.get_name());

            WebView wv = view_.findViewById(R.id.contentWebView);
            WebSettings webSetting = wv.getSettings();
            // Scripts run in dictionary pages; file access is allowed, while file URLs may not
            // reach other files or origins.
            webSetting.setJavaScriptEnabled(true);
            webSetting.setDefaultTextEncodingName("UTF-8");
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setAllowFileAccess(true);
            webSetting.setAllowFileAccessFromFileURLs(false);

            webSetting.setSupportZoom(true);
            webSetting.setBuiltInZoomControls(true);
            webSetting.setDisplayZoomControls(false);
            // 加上这一句，localStorage才有效
            webSetting.setDomStorageEnabled(true);

            wv.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 返回true表示链接已由监听器处理，WebView不再加载；返回false由WebView自行加载
                    if (webclickedListener_!= null) {
                        // The listener's return value decides: true keeps the WebView from loading
                        // the link itself.
                        return webclickedListener_.onWebLinkClicked(url);
                    }

                    return false;
                }
            });

            wv.setBackgroundColor(Color.TRANSPARENT); // 设置透明背景色


            // Long-press handling for the WebView is set up through a shared Common command.
            Common.callCommonCmd(Common.CMD_INIT_WEB_LONG_PRESS, wv);


        }

        //-----------------------------------------------------------------------------
        // Name: showResult()
        // Desc: 显示结果
        //-----------------------------------------------------------------------------
        public void showResult(String str){
            // A result for a page that has not been created yet is dropped, not stored.
            if (view_ == null)
                return;

            // Skips a repeat of the shown string unless canLoadSameUrl_ is set; the flag is reset
            // after every pass, so it allows one repeat, e.g. "a" then "a" skips the second, but
            // setting the flag first loads it.
            if (!Common.canLoadSameUrl_ && currShowInfo_!= null && currShowInfo_.equals(str))
                return;

            if (dic_!= null){
                WebView wv = view_.findViewById(R.id.contentWebView);

                // Web dictionaries get the string as a URL; others get it as HTML markup.
                if (dic_.is_web())
                    wv.loadUrl(str);
                else{
                    try{
                        // The app's files directory is the base URL, so relative links in the
                        // markup resolve there; load errors are swallowed.
                        wv.loadDataWithBaseURL("file://" + Common.activity_.getFilesDir().getAbsolutePath() + "/", str, "text/html", "UTF-8", null);
                    }catch (Exception ex) {
                    }
                }
            }

            currShowInfo_= str;
            Common.canLoadSameUrl_ =false;
        }

        //-----------------------------------------------------------------------------
        // Name: takePhoto()
        // Desc: 屏幕截图
        //-----------------------------------------------------------------------------
        public void takePhoto(){
            // Assumes the page has been created, since view_ is read without a check.
            WebView wv = view_.findViewById(R.id.contentWebView);

            Common.shotAndSaveView(wv);
        }

    }

}
