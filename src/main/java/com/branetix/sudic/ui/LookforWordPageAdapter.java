/*
 * Supplies the lookup pages for a ViewPager, one for each entry of pageInfos, and each page is
 * backed by a ViewInfo that owns its inflated view and handles its input. Typing in the code field
 * runs search, which asks LookforWordManager for matching words, sorts them by stroke count and
 * records the stroke range. The stroke buttons and the prefix field then narrow that list through
 * loadFilter. Each position's view is inflated once and kept, so destroyItem only detaches it and
 * a later instantiateItem reattaches the same view with its state. The last shown word list sits
 * in a static field, so a new activity can show it again.
 */
package com.branetix.sudic.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.PagerAdapter;

import com.branetix.sudic.R;
import com.branetix.sudic.lookfor.LookforWordInfo;
import com.branetix.sudic.lookfor.LookforWordManager;
import com.branetix.sudic.ui.gridview.TextGridView;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class LookforWordPageAdapter extends PagerAdapter {
    Context context_;
    /**
     * Page type constants. pageInfos pairs each of them with a title, and the lookup manager
     * receives them to choose the code system.
     */
    public final static int WU_BI = 0;
    public final static int PIN_YIN = 1;
    public final static int BISHUN = 2;
    public final static int BIHUASHU = 3;
    public final static int CANGJIE = 4;
    public final static int PART = 50;//部件
    /**
     * Stroke symbols and their digit codes, matched by index. search and loadFilter replace each
     * symbol with its digit, so input such as 一丨 becomes 12 before it is compared with the digit
     * stroke orders.
     */
    String [] bihuas = new String[]{"一", "丨", "丿", "丶", "乚"};
    String [] bihuaNums = new String[]{"1", "2", "3", "4", "5"};
    /**
     * The order here fixes page positions. Each value equals its position, which the activity
     * relies on when it jumps to a page from the menu.
     */
    public static List<AbstractMap.SimpleEntry<String, Integer>> pageInfos =
    Arrays.asList(
            new AbstractMap.SimpleEntry<String, Integer>("五筆查字", WU_BI),
            new AbstractMap.SimpleEntry<String, Integer>("拼音查字", PIN_YIN),
            new AbstractMap.SimpleEntry<String, Integer>("筆順查字", BISHUN),
            new AbstractMap.SimpleEntry<String, Integer>("筆劃數查字", BIHUASHU),
            new AbstractMap.SimpleEntry<String, Integer>("倉頡查字", CANGJIE)
    );

    /**
     * Set true by the activity on entry. The first non-PART page initialized after that shows
     * s_lastSearchResult_, and then the flag is cleared for every later page.
     */
    static boolean isFirstLoad_ = true;
    /**
     * Last word list shown in any page's grid, shared across pages and activity instances. Written
     * by search and by loadFilter.
     */
    static List<String> s_lastSearchResult_;

    /**
     * Per-page state and listener for one page's buttons and three edit fields. result_ holds the
     * last code search matches, and the BH fields bound the stroke count filter.
     */
    class ViewInfo implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener
    {
        public View view_;
        AbstractMap.SimpleEntry<String, Integer> info_;
        List<LookforWordInfo> result_;
        int minBH_;//筆順的最小筆順數
        int maxBH_;//筆順的最大筆順數
        /**
         * Kept within minBH_ to maxBH_ by the plus and minus buttons, and reset to minBH_ by each
         * successful code search.
         */
        int currBH_;//目前筆劃數

        /**
         * Binds a freshly inflated view. instantiateItem calls it once per position because the
         * view is kept afterwards.
         */
        public void init(View v, AbstractMap.SimpleEntry<String, Integer> info)
        {
            view_ = v;
            info_ = info;
            TextView titleLabel = view_.findViewById(R.id.titleLabel);
            titleLabel.setText(info.getKey());

            // A PART page shows a web page in contentWebView instead of the search fields. Links
            // stay inside the WebView because shouldOverrideUrlLoading returns false.
            if(info.getValue() == PART)
            {
                Button partHomeBtn = view_.findViewById(R.id.partHomeBtn);
                partHomeBtn.setOnClickListener(this);
                WebView contentWebView = view_.findViewById(R.id.contentWebView);
                contentWebView.getSettings().setSupportZoom(true);
                contentWebView.getSettings().setJavaScriptEnabled(true);
                contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");

                contentWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });

                contentWebView.loadUrl("http://m.guoxuedashi.com/zidian/bujian/");
            }
            else {
                LinearLayout lookforQuickButtonParentLayout = v.findViewById(R.id.lookforQuickButtonParentLayout);

                // Every child of the quick button row is cast to Button with no type check. All of
                // them are handled by the default branch of onClick.
                for (int j = 0; j < lookforQuickButtonParentLayout.getChildCount(); j++) {
                    Button btn = (Button) lookforQuickButtonParentLayout.getChildAt(j);
                    if (btn != null) {
                        btn.setOnClickListener(this);
                    }
                }

                AppCompatEditText preBihuaEditView = v.findViewById(R.id.preBihuaEditView);
                preBihuaEditView.addTextChangedListener(this);
                preBihuaEditView.setOnEditorActionListener(this);

                AppCompatEditText codeToSearchEditView = v.findViewById(R.id.codeToSearchEditView);
                codeToSearchEditView.addTextChangedListener(this);
                codeToSearchEditView.setOnEditorActionListener(this);

                AppCompatEditText wordToSearchEditView = v.findViewById(R.id.wordToSearchEditView);
                wordToSearchEditView.addTextChangedListener(this);
                wordToSearchEditView.setOnEditorActionListener(this);

                Button minusBihuaBtn = v.findViewById(R.id.minusBihuaBtn);
                minusBihuaBtn.setOnClickListener(this);
                Button addBihuaBtn = v.findViewById(R.id.addBihuaBtn);
                addBihuaBtn.setOnClickListener(this);

                Button reverseLookforBtn = v.findViewById(R.id.reverseLookforBtn);
                reverseLookforBtn.setOnClickListener(this);
                Button backBtn = v.findViewById(R.id.backLookforBtn);
                backBtn.setOnClickListener(this);

                // Refills the grid with the stored list, so the last results show again when the
                // activity is reentered.
                if(isFirstLoad_)
                {
                    if(s_lastSearchResult_ != null)
                    {
                        TextGridView gridView = view_.findViewById(R.id.lookforGridView);
                        gridView.setDataSource(s_lastSearchResult_);
                    }
                }

                // Cleared even when nothing was restored, so only the first initialized page can
                // show the stored list.
                isFirstLoad_ = false;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.minusBihuaBtn: {
                    // Before any search, currBH_, minBH_ and maxBH_ are all 0, so neither stroke
                    // button moves.
                    if(currBH_ <= minBH_) return;
                    currBH_--;
                    updateCurrBHLabel();
                    loadFilter();
                }
                break;
                case R.id.addBihuaBtn: {
                    if(currBH_ >= maxBH_) return;
                    currBH_++;
                    updateCurrBHLabel();
                    loadFilter();
                }
                break;
                case R.id.reverseLookforBtn:
                {
                    View view = view_.findViewById(R.id.reverseRootLayout);
                    view.setVisibility(View.VISIBLE);
                    hideKeyboard();
                }
                break;
                case R.id.backLookforBtn:
                {
                    View view = view_.findViewById(R.id.reverseRootLayout);
                    view.setVisibility(View.INVISIBLE);
                    hideKeyboard();
                }
                break;
                case R.id.partHomeBtn:
                {
                    WebView contentWebView = view_.findViewById(R.id.contentWebView);
                    contentWebView.loadUrl("http://m.guoxuedashi.com/zidian/bujian/");
                }
                break;
                // Quick buttons. A label starting with a digit goes to the focused search bar on
                // the stroke order, pinyin and stroke count pages, and to the prefix field
                // otherwise. Any other label goes to the search bar only on the stroke order page.
                // Appending fires onTextChanged, which then searches or filters.
                default: {
                    Button btn = (Button) v;
                    if (btn != null) {
                        String str = btn.getText().toString();
                        if (!str.isEmpty()) {
                            ClearEditView edi = null;
                            if (Character.isDigit(str.charAt(0))) {
                                if (info_.getValue() == BISHUN || info_.getValue() == PIN_YIN || info_.getValue() == BIHUASHU) {
                                    edi = getEdittingSearchBar();
                                } else {
                                    edi = view_.findViewById(R.id.preBihuaEditView);
                                }
                            } else {
                                if (info_.getValue() == BISHUN) {
                                    edi = getEdittingSearchBar();
                                } else {
                                    edi = view_.findViewById(R.id.preBihuaEditView);
                                }
                            }

                            edi.append(btn.getText());
                        }
                    }
                }
                break;
            }
        }

        private void updateCurrBHLabel()
        {
            TextView bihuaTextView = view_.findViewById(R.id.bihuaTextView);
            // For example, currBH_ 7 shows 7劃.
            bihuaTextView.setText(String.format("%d劃",currBH_));
        }

        /**
         * Returns the focused field when it is the prefix or code field. With focus anywhere else,
         * or nowhere, returns the code field.
         */
        private ClearEditView getEdittingSearchBar()
        {
            ClearEditView edi;
            int focusId = view_.findFocus() == null ? View.NO_ID : view_.findFocus().getId();
            switch (focusId) {
                case R.id.preBihuaEditView:
                    edi = (ClearEditView) view_.findFocus();
                    break;
                case R.id.codeToSearchEditView:
                    edi = (ClearEditView) view_.findFocus();
                    break;
                default:
                    edi = view_.findViewById(R.id.codeToSearchEditView);
                    break;
            }
            return edi;
        }

        /**
         * All three edit fields share this watcher, so the branch follows the field holding focus,
         * not the field that changed. The prefix field refilters; any other field, or none, reruns
         * search().
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int focusId = view_.findFocus() == null ? View.NO_ID : view_.findFocus().getId();
            if(focusId == R.id.preBihuaEditView) {
                loadFilter();
            }
            else
            {
                search();
            }
        }

        /**
         * Keeps the words of result_ that have at least currBH_ strokes and whose stroke order
         * starts with the prefix, and does nothing until a code search has found matches. Example:
         * prefix 一丨 becomes 12, and with currBH_ 3 a word with stroke order 1234 is kept, while
         * 2134 is dropped because it does not start with 12.
         */
        private void loadFilter() {
            if(result_ == null || result_.size() == 0) return;

            ClearEditView preFilterEditView = view_.findViewById(R.id.preBihuaEditView);
            String prefix = preFilterEditView.getText().toString().trim();
            List<String> allow = new Vector<>();
            if(!prefix.isEmpty())
            {
                for(int i = 0; i < bihuas.length; i++)
                {
                    prefix = prefix.replace(bihuas[i], bihuaNums[i]);
                }

                for(LookforWordInfo info: result_)
                {
                    if(info.bishun.length() >= currBH_)
                    {
                        if(info.bishun.indexOf(prefix) == 0)
                        {
                            allow.add(info.word);
                        }
                    }
                }
            }
            else
            {
                for(LookforWordInfo info: result_)
                {
                    if(info.bishun.length() >= currBH_)
                    {
                        allow.add(info.word);
                    }
                }
            }

            TextGridView gridView = view_.findViewById(R.id.lookforGridView);
            gridView.setDataSource(allow);
            // Stored so a reentered activity can show this filtered list.
            s_lastSearchResult_ = allow;
        }

        private void search()
        {
            //反查版面隱藏時以編碼查字，否則以字查編碼
            boolean isCodeSearch = false;
            View rootLayout = view_.findViewById(R.id.reverseRootLayout);
            // Only INVISIBLE counts as hidden. Any other visibility selects the word-to-code
            // lookup.
            if(rootLayout.getVisibility()==View.INVISIBLE) isCodeSearch = true;

            ClearEditView codeToSearchEditView = view_.findViewById(R.id.codeToSearchEditView);
            ClearEditView wordToSearchEditView = view_.findViewById(R.id.wordToSearchEditView);

            String currStr = isCodeSearch?codeToSearchEditView.getText().toString():wordToSearchEditView.getText().toString();
            currStr = currStr.trim();
            // Empty or blank input leaves the grid and result_ untouched.
            if(!currStr.isEmpty()) {
                // Only the stroke order page converts stroke symbols to digits before the lookup.
                if (info_.getValue() == BISHUN) {
                    for(int i = 0; i < bihuas.length; i++)
                    {
                        currStr = currStr.replace(bihuas[i], bihuaNums[i]);
                    }
                }

                if (isCodeSearch) {

                    result_ = LookforWordManager.
                            instance().findWordByCode(currStr, info_.getValue());
                    // Bounds are reset before the scan. When nothing matches they stay 0 and the
                    // grid keeps its previous contents.
                    minBH_ = maxBH_ = 0;
                    if (result_ != null && result_.size() > 0) {

                        // Sorts by ascending stroke order length, so words with fewer strokes come
                        // first. Equal lengths compare as 0, and Collections.sort is stable, so
                        // those keep the manager's order.
                        Collections.sort(result_, new Comparator<LookforWordInfo>() {
                            public int compare(LookforWordInfo o1, LookforWordInfo o2) {
                                if (o1.bishun.length() > o2.bishun.length()) return 1;
                                if (o1.bishun.length() < o2.bishun.length()) return -1;
                                return 0;
                            }
                        });

                        List<String> tmpWordList = new Vector<>();
                        for (LookforWordInfo information : result_) {
                            tmpWordList.add(information.word);
                            if (information.bishun.length() > maxBH_) {
                                maxBH_ = information.bishun.length();
                            }

                            // A value of 0 marks the minimum as unset, so the first word's length
                            // seeds it. Example: lengths 3, 5 and 8 after sorting give minBH_ 3
                            // and maxBH_ 8.
                            if (minBH_ == 0) {
                                minBH_ = information.bishun.length();
                            } else {
                                if (minBH_ > information.bishun.length()) {
                                    minBH_ = information.bishun.length();
                                }
                            }
                        }

                        TextGridView gridView = view_.findViewById(R.id.lookforGridView);
                        gridView.setDataSource(tmpWordList);
                        s_lastSearchResult_ = tmpWordList;
                        // Starting at the minimum lets every match pass the length test.
                        // loadFilter then at once replaces the full list with the prefix-filtered
                        // one whenever the prefix field has text.
                        currBH_ = minBH_;
                        updateCurrBHLabel();
                        loadFilter();
                    }

                } else {
                    // The reverse lookup shows codes only for the first match, formatted by the
                    // manager for this page type.
                    TextView resultTextView = view_.findViewById(R.id.lookforReverseResultTextView);
                    List<LookforWordInfo> lookforResult = LookforWordManager.
                            instance().findCodeByWord(currStr, info_.getValue());
                    if (lookforResult == null || lookforResult.size() == 0) {
                        resultTextView.setText("未搜尋到結果");
                    } else {
                        LookforWordInfo first = lookforResult.get(0);
                        String resultStr = LookforWordManager.instance().getStringOfWordInfo(first, info_.getValue());
                        resultTextView.setText(resultStr);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done or Enter only closes the keyboard, since the search already ran as the text
            // changed.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard();
                return true;
            }
            return false;
        }

        private void hideKeyboard() {
            try {
                InputMethodManager imm = (InputMethodManager)
                        view_.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Any failure to reach the input method is ignored, and the keyboard simply stays
                // as it is. A hidden keyboard stays hidden.
                imm.hideSoftInputFromWindow(view_.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (Exception ignored)
            {
            }
        }
    }

    /**
     * One ViewInfo for each page entry, created up front. getCount reports this size.
     */
    private List<ViewInfo> lookforViews_ = new Vector<>();
    public LookforWordPageAdapter (Context c) {
        context_ = c;
        for(int i = 0; i < pageInfos.size(); i++)
        {
            lookforViews_.add(new ViewInfo());
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // Reuses the view inflated on an earlier call, so a page keeps its input and results when
        // the pager brings it back.
        View v = lookforViews_.get(position).view_;
        if(v == null)
        {
            // The context must be an Activity for this cast. The view is inflated with no parent
            // because the container adds it just below.
            v = ((Activity)context_).getLayoutInflater().inflate(R.layout.lookfor_word_page_view_layout, null);
            lookforViews_.get(position).init(v, pageInfos.get(position));
        }
        container.addView(v);
        return v;
    }

    @Override
    public int getCount(){
        return lookforViews_.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view. The ViewInfo keeps it for the next instantiateItem.
        container.removeView(lookforViews_.get(position).view_);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o){
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == o;
    }
}
