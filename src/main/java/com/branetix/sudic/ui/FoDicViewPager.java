/*
 * Pager adapter that shows one WebView page per dictionary in FoDicManager's shown list. ViewInfo
 * pairs a dictionary with its page. instantiateItem inflates and configures the page the first
 * time and reuses the same view afterwards, so loaded content survives paging away and back.
 * showResult(index, result) pushes content in, loading a URL for web dictionaries and rendering
 * HTML for local ones. Link taps from every page go to one static listener set through
 * setDicWebLinkClickedListener.
 */
package com.branetix.sudic.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.CommonDic;
import com.branetix.sudic.dic.FoDicManager;

import java.util.List;
import java.util.Vector;

public class FoDicViewPager extends PagerAdapter
{
    /**
     * Static, so all adapters share one listener; while it is null, WebViews follow links
     * themselves.
     */
    private static DicWebLinkClickedListener webclickedListener_;
    public static void setDicWebLinkClickedListener(DicWebLinkClickedListener listener){webclickedListener_ = listener;}
    class ViewInfo
    {
        public View view_ ;
        public CommonDic dic_ = null;
        /**
         * Last string passed to showResult, used to skip reloading identical content.
         */
        private String currShowInfo_;
        /**
         * Must run after dic_ is set, because the title comes from dic_; the title label is
         * optional in the layout.
         */
        public void init(View _view)
        {
            view_ = _view;
            TextView titleLabel = view_.findViewById(R.id.titleLabel);
            if(titleLabel != null)
                titleLabel.setText(dic_.get_name());

            WebView webView = view_.findViewById(R.id.contentWebView);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true); //设置支持javascript脚本
            settings.setDefaultTextEncodingName("UTF-8"); //设置编码
            settings.setAllowUniversalAccessFromFileURLs(false); //不允许file URL中的JS访问任意来源
            settings.setAllowFileAccess(true); //设置在WebView内部是否允许访问文件
            settings.setAllowFileAccessFromFileURLs(false); //不允许file URL中的JS读取其他file资源
            settings.setSupportZoom(true); //支持放缩
            settings.setBuiltInZoomControls(true);  //让WebView支持缩放
            settings.setDisplayZoomControls(false);  //隐藏WebView缩放按钮
            settings.setDomStorageEnabled(true);  //允许js代码操作小型数据存储空间

            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning true tells the WebView the link was handled and must not be
                    // loaded; false lets it navigate.
                    if(webclickedListener_ != null)
                    {
                        return webclickedListener_.onWebLinkClicked(url);
                    }
                    return false;
                }
            });

            // A transparent background lets the page layout show behind the content.
            webView.setBackgroundColor(Color.TRANSPARENT);
            //初始化长按
            Common.callCommonCmd(Common.CMD_INIT_WEB_LONG_PRESS, webView);
        }

        /**
         * Returns early if the page is not inflated yet, and skips a string equal to the last one
         * unless Common.canLoadSameUrl_ is set. Every call that reaches the end resets the flag,
         * so setting it lets only the next call through.
         */
        public void showResult(String str)
        {
            if(view_ == null)
                return;
            if(!Common.canLoadSameUrl_ && currShowInfo_ != null && currShowInfo_.equals(str))
                return;
            if(dic_ != null)
            {
                WebView webView = view_.findViewById(R.id.contentWebView);
                if (dic_.is_web())
                    webView.loadUrl(str);
                else
                {
                    try
                    {
                        // Local HTML uses the app's files directory as its base URL, so relative
                        // links and resources in the content resolve against files stored there;
                        // errors are ignored.
                        webView.loadDataWithBaseURL("file://" + Common.activity_.getFilesDir().getAbsolutePath() + "/", str, "text/html", "UTF-8", null);
                    }catch (Exception e)
                    {
                    }
                }
            }
            currShowInfo_ = str;
            Common.canLoadSameUrl_ = false;
        }
        public void takePhoto()
        {
            WebView webView = view_.findViewById(R.id.contentWebView);
            Common.shotAndSaveView(webView);
        }
    }
    /**
     * Pager position i is index i here, following the order of shownDics_ when reloadData ran.
     */
    private List<ViewInfo> dicViews_ = new Vector<>();

    public void takePhoto(int currIndex)
    {
        if(currIndex >=0 && currIndex < dicViews_.size())
            dicViews_.get(currIndex).takePhoto();
    }

    public FoDicViewPager()
    {
        reloadData();
    }

    /**
     * Appends one ViewInfo per shown dictionary and keeps any entries already present.
     */
    public void reloadData()
    {
        for(int i=0; i< FoDicManager.Instance().shownDics_.size(); i++)
        {
            ViewInfo it = new ViewInfo();
            it.dic_ = FoDicManager.Instance().shownDics_.get(i);
            dicViews_.add(it);
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // Reuses the cached view when there is one; a position is inflated only the first time it
        // is shown.
        View view = dicViews_.get(position).view_;
        if (dicViews_.get(position).view_ == null)
        {
            view = Common.activity_.getLayoutInflater().inflate(R.layout.dic_layout, null);
            dicViews_.get(position).init(view);
        }

        container.addView(view);
        return view;
    }

    @Override
    public int getCount()
    {
        return dicViews_.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object)
    {
        // Only detaches the view. view_ stays set, so instantiateItem reattaches the same page
        // with its content.
        container.removeView(dicViews_.get(position).view_);
    }

    public void showResult(int index, String result)
    {
        dicViews_.get(index).showResult(result);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // instantiateItem returns the page View itself as the key, so an identity check is enough.
        return view == object;
    }
}
