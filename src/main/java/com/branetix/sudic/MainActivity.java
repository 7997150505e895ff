/*
 * Runs the dictionary's main screen: one of two view pagers shows the current dictionary, and what
 * is typed is searched on a worker thread and shown in the visible pager. An int setting picks the
 * pager and its manager. `DicManager` is used when the setting is 0 and `FoDicManager` for any
 * other value, and almost every method re-reads that setting before choosing. `searchWord` starts
 * a `SearchThread`, which looks up, formats and rewrites links, then posts back to
 * `dealwithFindResult`. That method shows the result, records history and refreshes the favourite
 * and more-result buttons. Clicks on rewritten links come back through `onWebLinkClicked`, which
 * decodes them into a new search or an index page, while menus, history paging, random lookups,
 * update checks, ad setup and long-press image saving hang off the same activity.
 */
package com.branetix.sudic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.branetix.sudic.ad.AdMgr;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.common.ICommonCmdObserver;
import com.branetix.sudic.dic.CommonDic;
import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.dic.FindResult;
import com.branetix.sudic.dic.FoDicManager;
import com.branetix.sudic.dic.HistoryManager;
import com.branetix.sudic.dic.HtmlFormater;
import com.branetix.sudic.ui.AboutActivity;
import com.branetix.sudic.ui.ClearEditView;
import com.branetix.sudic.ui.CommonWebActivity;
import com.branetix.sudic.ui.DicViewPager;
import com.branetix.sudic.ui.DicWebLinkClickedListener;
import com.branetix.sudic.ui.DonateActivity;
import com.branetix.sudic.ui.FoDicViewPager;
import com.branetix.sudic.ui.HistoryActivity;
import com.branetix.sudic.ui.KxIndexActivity;
import com.branetix.sudic.ui.LookforWordActivity;
import com.branetix.sudic.ui.MoreResultActivity;
import com.branetix.sudic.ui.SettingActivity;
import com.branetix.sudic.ui.SwIndexActivity;
import com.branetix.sudic.ui.gridview.TextGridView;
import com.branetix.sudic.ui.menu.OptionMenu;
import com.branetix.sudic.ui.menu.OptionMenuView;
import com.branetix.sudic.ui.menu.PopupMenuView;
import com.xuexiang.xui.adapter.simple.XUISimpleAdapter;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheetItemView;
import com.xuexiang.xui.widget.popupwindow.popup.XUIListPopup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener,
        OptionMenuView.OnOptionMenuClickListener,
        TextWatcher,
        TextView.OnEditorActionListener,
        TextGridView.TextGridViewCallback,
        DicWebLinkClickedListener,
        ICommonCmdObserver,
        SettingActivity.SettingDicOkCallback
{

    /**
     * Fixed ids for the menu actions, handled in `handleMenuItemClicked`; dictionary ids reach its
     * default branch, so a dictionary whose id equals one of these values would run the fixed
     * action instead.
     */
    private final int ID_ABOUT = 1;
    private final int ID_SETTING = 2;
    private final int ID_HISTORY = 3;
    private final int ID_RANDOM = 4;
    private final int ID_SEARCH_WORD = 5;
    private final int ID_KX_INDEX = 6;
    private final int ID_SW_INDEX = 7;
    private final int ID_DONATE = 8;
    private final int ID_SHILV = 9;
    private final int ID_JIAGUWEN = 10;
    private final int ID_MORE_URL = 11;
    private final int ID_FANJIAN = 12;

    /**
     * Setting key for the dictionary mode: 0, also the default when unset, selects the
     * `DicManager` pager and any other value selects the `FoDicManager` pager.
     */
    private final String CFG_BIG_DIC_INDEX = "bigDicIndex";

    /**
     * Adapters for the two pagers; `createViewPager` fills only the one for the active mode, and
     * `showResult` and `takePhotoOfDicResult` use the field that matches the mode.
     */
    private DicViewPager dicVP_;
    private FoDicViewPager dicVPFo_;
    private HtmlFormater htmlFormater_;
    private PopupMenuView menuView_;
    /**
     * Word of the last shown result, read by `updateFavorButtonState` to enable and set the
     * favourite button.
     */
    private String last_search_word_;
    public  FindResult last_find_result_;

    /**
     * Kept as a field so the item listener created in `showDicMenu` can dismiss the popup it
     * belongs to.
     */
    private XUIListPopup mListPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ad setup and the version check both start asynchronous requests, so layout and pager
        // creation below do not wait on the network.
        dealwithAd();

        getWindow().getDecorView();

        detectServerVersion();

        // `htmlFormater_` must exist before `createViewPager`, because that method calls
        // `searchWord`, whose thread formats its result with it.
        Common.activity_         = this;
        htmlFormater_            = new HtmlFormater();

        createViewPager();

        ViewPager dicVP = findViewById(R.id.viewPager);
        // Both pagers get the page listener even though one is hidden, so `switchDic` can swap
        // them without rewiring listeners.
        dicVP.addOnPageChangeListener(this);
        DicViewPager.setDicWebLinkClickedListener(this);

        ViewPager dicVPFo = findViewById(R.id.viewPagerFo);
        dicVPFo.addOnPageChangeListener(this);
        FoDicViewPager.setDicWebLinkClickedListener(this);

        menuView_ = new PopupMenuView(this, R.menu.menu_pop, new MenuBuilder(this));
        menuView_.setOrientation(LinearLayout.VERTICAL);//显示方式：水平或垂直
        menuView_.setOnMenuClickListener(this);

        ClearEditView txt_start_search = findViewById(R.id.toSearchEditText);
        // Typing disables the favourite button through `onTextChanged` until a new result
        // re-enables it, and the editor action starts a search.
        txt_start_search.addTextChangedListener(this);
        txt_start_search.setOnEditorActionListener(this);

        TextGridView.setItemClickListner(this);

        SettingActivity.setCb(this);

        initFanjianBtn();

        // Each web view that reports this command gets the long-press image-save handler from
        // `initPictureSave`.
        Common.addCommonCmdObserver(Common.CMD_INIT_WEB_LONG_PRESS, this);
    }

    /**
     * Shows the pager for the current mode, hides the other, attaches a fresh adapter and jumps
     * without animation to the manager's current dictionary position. It then searches the box's
     * text again so the new pager is filled. With an empty box, `searchWord` returns at once and
     * the pager is left without a result.
     */
    private void createViewPager()
    {
        boolean bBigDic = Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0;

        ViewPager dicVP      = findViewById(R.id.viewPager);
        ViewPager dicVPFo    = findViewById(R.id.viewPagerFo);

        if (bBigDic)
        {
            dicVP.setVisibility(View.VISIBLE);
            dicVPFo.setVisibility(View.INVISIBLE);

            dicVP_ = new DicViewPager();
            dicVP.setAdapter(dicVP_);

            dicVP.setCurrentItem(DicManager.Instance().getCurrDicPos(false), false);
        }
        else
        {
            dicVP.setVisibility(View.INVISIBLE);
            dicVPFo.setVisibility(View.VISIBLE);

            dicVPFo_ = new FoDicViewPager();
            dicVPFo.setAdapter(dicVPFo_);
            dicVPFo.setCurrentItem(FoDicManager.Instance().getCurrDicPos(false), false);
        }


        searchWord(true);
    }

    /**
     * Reacts to the settings screen through a bit mask. Bit 1 reloads and saves the current
     * dictionary and rebuilds the pager, which also searches. Bit 2 searches again. With `nOpFlag`
     * 3 both run and two searches start, but `searchIndex_` lets only the second one's result be
     * shown.
     */
    @Override
    public void onDicSettingOk(int nOpFlag)
    {
        if ((nOpFlag & 1) == 1)
        {
            DicManager.Instance().UpdateCurrDic();
            DicManager.Instance().Save();

            createViewPager();
        }

        if ((nOpFlag & 2) == 2)
        {
            searchWord(true);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The favourite state belongs to the last result, not to the edited text, so the button
        // stays off until `dealwithFindResult` calls `updateFavorButtonState`.
        findViewById(R.id.favorBtn).setEnabled(false);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetXPixel) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A page swipe makes the swiped-to dictionary current in the active manager and re-runs the
     * search, so the new page shows the same word.
     */
    @Override
    public void onPageSelected(int position) {
        if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0)
        {
            DicManager.Instance().SetCurrDicByPos(position);
        }
        else
        {
            FoDicManager.Instance().SetCurrDicByPos(position);
        }


        searchWord(true);

    }

    /**
     * Consumes the IME search action or an Enter key. For key events only the key-up starts a
     * search: Enter down returns true without searching, so one press searches once. Other actions
     * return false and are left to the view.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean bHandleIt = true;

        do {
            if (actionId != EditorInfo.IME_ACTION_SEARCH &&
                (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                bHandleIt = false;
                break;
            }

            if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                break;
            }

            // Set before searches the user asks for explicitly here and from the search button,
            // but not before page swipes.
            Common.canLoadSameUrl_ = true;
            searchWord(true);
        } while (false);

        return bHandleIt;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every button action, including ones that open other
        // screens.
        hideKeyboard();
        int nClickId = v.getId();

        switch (nClickId)
        {
            case R.id.photoBtn:
                takePhotoOfDicResult();
                break;
            case R.id.searchBtn:
                Common.canLoadSameUrl_ = true;
                searchWord(true);
                break;
            case R.id.dicMenuBtn:
            case R.id.dicMenuDownBtn:
                showDicMenu();
                break;
            case R.id.mainMenuBtn:
                showMainMenu();
                break;
            case R.id.randomBtn:
                randomSearch();
                break;
            case R.id.closeRandomhBtn:
                showRandomView(false);
                break;
            case R.id.nextHistoryBtn:
                goNextHistory(1);
                break;
            case R.id.preHistoryBtn:
                goNextHistory(-1);
                break;
            case R.id.favorBtn:
                dealFavor();
                break;
            case R.id.dicSwitchBtn:
                switchDic();
                break;
            case R.id.moreResultBtn:
                showMoreResult();
                break;
            case R.id.fanjianBtn:
                switchFanjian();
                break;
            default:
                break;
        }
    }

    /**
     * Invisible rather than gone, so the hidden panel still keeps its space in the layout.
     */
    private void showRandomView(boolean bShow)
    {
        View v = findViewById(R.id.randomParent);
        if (v!=null)
        {
            v.setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Flips the mode between 0 and 1, commits it at once, and rebuilds the pager so the other
     * dictionary set is shown and searched.
     */
    private void switchDic() {
        int nCurrModel = Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0);
        nCurrModel = nCurrModel == 0 ? 1 : 0;
        Common.getCfgWriter().putInt(CFG_BIG_DIC_INDEX, nCurrModel);
        Common.getCfgWriter().commit();

        createViewPager();
    }

    private void showMoreResult() {
        Intent i = new Intent();
        i.setClass(this, MoreResultActivity.class);
        this.startActivity(i);

    }

    /**
     * Toggles the last result's word in the favourites and updates the button glyph to match; does
     * nothing without a result or with an empty word.
     */
    private void dealFavor() {
        if (last_find_result_ != null && last_find_result_.word != null && !last_find_result_.word.isEmpty())
        {
            if (isFavor()) {
                HistoryManager.instance().DeleteFavoriteWord(last_find_result_.word);
                checkFavorBtn(false);
            } else {
                HistoryManager.instance().addFavoriteWord(last_find_result_.word);
                checkFavorBtn(true);
            }
        }

    }

    /**
     * Commands are matched by reference with `==`, so only the constant objects from `Common` are
     * recognised.
     */
    @Override
    public void onCommonCmd(String strCmd, Object obj) {
        if (strCmd == Common.CMD_SHOW_SPLASH_AD)
        {
            AdMgr.getInstance().showSplash(this);
        }
        else if (strCmd == Common.CMD_INIT_WEB_LONG_PRESS)
        {
            initPictureSave((WebView)obj);
        }
    }

    /**
     * Runs on the UI thread for the newest search only. `last_search_word_` is set before
     * `updateFavorButtonState`, which reads it. Only searches marked as user input add the word to
     * history, so paging through history does not re-append words.
     */
    private void dealwithFindResult(FindResult fr, boolean userInput)
    {
        showResult(fr.content);

        if (userInput && fr.word != null && !fr.word.isEmpty())
        {
            HistoryManager.instance().addWord(fr.word);
        }

        last_search_word_ = fr.word;

        updateFavorButtonState();

        last_find_result_ = fr;

        // The more-result button is visible only when the result lists extra words, for example
        // `moreWords` of size 2 shows it and size 0 hides it.
        findViewById(R.id.moreResultBtn).setVisibility(last_find_result_.moreWords.size()>0?View.VISIBLE:View.INVISIBLE);

    }

    /**
     * `searchIndex_` counts searches started on the UI thread; each thread keeps its own number so
     * that only the result of the latest search is displayed.
     */
    SearchThread searchThread_;
    int searchIndex_ = 0;

    private void searchWord(boolean userInput)
    {
        // An older thread still running is only dropped from the field, not stopped; its result is
        // kept off screen by the index check in `SearchThread`.
        if (searchThread_ != null && searchThread_.isAlive())
        {
            searchThread_ = null;
        }

        ClearEditView txt_start_search = findViewById(R.id.toSearchEditText);
        String to_find = txt_start_search.getText().toString().trim();
        // Whitespace-only input starts no search and leaves the old result and index unchanged.
        if (to_find.isEmpty()) {
            return;
        }

        // The dictionary is picked here on the UI thread, so a later mode switch does not change
        // what this thread searches.
        CommonDic theDic = Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0?DicManager.Instance().GetCurrDic():FoDicManager.Instance().GetCurrDic();

        ++searchIndex_;

        searchThread_ = new SearchThread();
        searchThread_.theMainAct = this;
        searchThread_.to_find = to_find;
        searchThread_.theDic = theDic;
        searchThread_.userInput = userInput;
        searchThread_.theIndex = searchIndex_;

        searchThread_.start();

        hideKeyboard();
    }

    /**
     * With a word shown, the button is enabled and set from the favourites list. Without one, only
     * the glyph is reset to non-favourite; the enabled state is left as it was.
     */
    public void updateFavorButtonState() {
        if (last_search_word_!=null && !last_search_word_.isEmpty()) {
            Button favor_button = findViewById(R.id.favorBtn);
            favor_button.setEnabled(true);
            if (HistoryManager.instance().isWordInFavorite(last_search_word_)) {
                checkFavorBtn(true);
            } else {
                checkFavorBtn(false);
            }
        } else
        {
            checkFavorBtn(false);
        }
    }

    private String dealWithLinkByUrl(String original)
    {
        String reg = "www.suto[\\S]+.com";
        Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(original);

        Set<String> strSet = new HashSet<>();

        // Every found match adds its whole text `group(0)` to the set; the set keeps one copy of
        // each.
        while (matcher.find()) {
            for (int i=0;i<=matcher.groupCount();i++) {
                strSet.add(matcher.group(0));
            }
        }

        Iterator<String> it = strSet.iterator();
        while (it.hasNext()){

            String url = it.next();
            try {
                // An encoding failure leaves that match unchanged and the rest are still
                // processed.
                String encoded = URLEncoder.encode(url, "UTF-8").replace("%", "y");
                original = original.replace(url, encoded);
            }
            catch (Exception e)
            {

            }

        }

        return original;
    }

    /**
     * Sets the button text to the first glyph string for a favourite and the second otherwise; it
     * does not change whether the button is enabled.
     */
    private void checkFavorBtn(boolean bIsFav)
    {
        Button favor_button = findViewById(R.id.favorBtn);

        favor_button.setText(bIsFav?"\ue1cf":"\ue1ce");
    }


    /**
     * Sends the text to the page currently showing in the active pager; it assumes
     * `createViewPager` has already set the adapter field for this mode.
     */
    private void showResult(String original) {

        if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0) {


            ViewPager dicVP = findViewById(R.id.viewPager);

            int nCurrIndex = dicVP.getCurrentItem();

            dicVP_.showResult(nCurrIndex, original);
        }
        else
        {
            ViewPager dicVP = findViewById(R.id.viewPagerFo);
            int nCurrIndex = dicVP.getCurrentItem();
            dicVPFo_.showResult(nCurrIndex, original);
        }

    }

    /**
     * Lists the active manager's shown dictionaries by name in a popup anchored to the menu
     * button.
     */
    private void showDicMenu() {

        String [] strDicNames = null;
        if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0)
        {
            strDicNames = new String[DicManager.Instance().shownDics_.size()];
            for (int i=0;i<DicManager.Instance().shownDics_.size();++i)
            {
                strDicNames[i] = DicManager.Instance().shownDics_.get(i).get_name();
            }
        }
        else
        {
            strDicNames = new String[FoDicManager.Instance().shownDics_.size()];
            for (int i=0;i<FoDicManager.Instance().shownDics_.size();++i)
            {
                strDicNames[i] = FoDicManager.Instance().shownDics_.get(i).get_name();
            }
        }

        XUISimpleAdapter simpleAdapter = XUISimpleAdapter.create(this, strDicNames);

        mListPopup = new XUIListPopup<>(this, simpleAdapter);
        mListPopup.setHasDivider(true);
        // Width and height limits are given in dp and converted to pixels for the popup.
        mListPopup.create(
            DensityUtils.dp2px(200),
            DensityUtils.dp2px(2000),
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position indexes the same `shownDics_` list the names came from.
                    // `handleMenuItemClicked` then finds the dictionary by id and moves the pager
                    // to it, which triggers `onPageSelected` and a new search.
                    CommonDic dic = null;
                    if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0)
                    {
                        dic = DicManager.Instance().shownDics_.get(i);
                    }
                    else
                    {
                        dic = FoDicManager.Instance().shownDics_.get(i);
                    }

                    if (dic != null)
                    {
                        handleMenuItemClicked(dic.get_id());
                    }
                    mListPopup.dismiss();
                }
            });
        mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(0);

        View anchorView = findViewById(R.id.dicMenuBtn);

        mListPopup.show(anchorView);
    }

    private void showMainMenu() {
        BottomSheet.BottomGridSheetBuilder builder = new BottomSheet.BottomGridSheetBuilder(this);
        // Each item's id is passed to `addItem` and read back in the click listener from the item
        // view's tag, then routed through `handleMenuItemClicked`.
        builder.addItem(R.drawable.findword, "編碼查字", this.ID_SEARCH_WORD, BottomSheet.BottomGridSheetBuilder.FIRST_LINE)
               .addItem(R.drawable.fanjian, "繁簡轉換", this.ID_FANJIAN, BottomSheet.BottomGridSheetBuilder.FIRST_LINE)
               .addItem(R.drawable.shilv, "詩律", this.ID_SHILV, BottomSheet.BottomGridSheetBuilder.FIRST_LINE)
               .addItem(R.drawable.moreurl, "網路資源", this.ID_MORE_URL, BottomSheet.BottomGridSheetBuilder.FIRST_LINE)
               .addItem(R.drawable.kangxi, "康熙綱目", this.ID_KX_INDEX, BottomSheet.BottomGridSheetBuilder.FIRST_LINE)
               .addItem(R.drawable.setting, "設定", this.ID_SETTING, BottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.drawable.random, "因緣會字", this.ID_RANDOM, BottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.drawable.footprint, "搜尋痕跡", this.ID_HISTORY, BottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.drawable.jiaguwen, "甲骨文", this.ID_JIAGUWEN, BottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.drawable.shuowen, "說文綱目", this.ID_SW_INDEX, BottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.drawable.about, "關於", this.ID_ABOUT, BottomSheet.BottomGridSheetBuilder.SECOND_LINE)


                .setOnSheetItemClickListener(new BottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(BottomSheet dialog, BottomSheetItemView itemView) {
                        dialog.dismiss();

                        // The tag is cast to int, so the value stored by `addItem` is expected to
                        // be an Integer holding one of the menu ids.
                        int nMenuId = (int)itemView.getTag();
                        handleMenuItemClicked(nMenuId);
                    }
                });
        BottomSheet bs = builder.build();
        bs.show();
    }

    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menu) {
        handleMenuItemClicked(menu.getId());
        return true;
    }

    /**
     * Moves through search history: a negative direction asks for the previous word, any other
     * value for the next. The word goes into the box and is searched with `userInput` false, so
     * history is not appended. A null or empty word from the history does nothing.
     */
    void goNextHistory(int direction){
        String strWord = null;

        if (direction < 0){
            strWord = HistoryManager.instance().preWord();
        }
        else
        {
            strWord = HistoryManager.instance().nextWord();
        }

        if (strWord != null && !strWord.isEmpty()) {
            ClearEditView txt_start_search = findViewById(R.id.toSearchEditText);
            txt_start_search.setText(strWord);

            searchWord(false);

            // The glyph is set now from the favourites list, while the button itself stays
            // disabled from the text change until the result arrives.
            boolean bIsFav = HistoryManager.instance().isWordInFavorite(strWord);
            checkFavorBtn(bIsFav);
        }

    }

    /**
     * Advances the active manager's current dictionary. It then finds its position by comparing
     * names and moves the pager there without animation. The first dictionary with an equal name
     * wins, so names are expected to be distinct.
     */
    void goNextDic(int direction)
    {
        if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0)
        {
            DicManager.Instance().GetNextDic(direction);

            ViewPager dicVP      = findViewById(R.id.viewPager);

            for (int i=0;i<DicManager.Instance().shownDics_.size();++i)
            {
                if (DicManager.Instance().shownDics_.get(i).get_name().equals(DicManager.Instance().GetCurrDic().get_name())) {
                    dicVP.setCurrentItem(i, false);
                    break;
                }
            }
        }
        else
        {
            FoDicManager.Instance().GetNextDic(direction);

            ViewPager dicVPFo      = findViewById(R.id.viewPagerFo);

            for (int i=0;i<FoDicManager.Instance().shownDics_.size();++i)
            {
                if (FoDicManager.Instance().shownDics_.get(i).get_name().equals(FoDicManager.Instance().GetCurrDic().get_name())) {
                    dicVPFo.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    /**
     * `getCurrentFocus` can be null when no view has focus; the resulting exception is caught and
     * ignored, leaving the keyboard as is.
     */
    private void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Picks a random entry number and searches it. `Math.random()` lies in [0, 1), so with 5000
     * words 0.99999 gives 4999 + 1 = 5000, and the range is 1 to the word count. A count of 0
     * yields 1, which is clamped to 0. `SearchThread` then strips "0" to an empty string and shows
     * nothing.
     */
    private void randomSearch() {
        if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0)
        {
            CommonDic dic = DicManager.Instance().GetCurrDic();
            int nRandIndex = (int)(Math.random()*dic.get_word_count()) + 1;
            if (nRandIndex == 0) nRandIndex = 0;

            // Keeps the number at or below the word count, for example when the count is 0.
            if (nRandIndex > dic.get_word_count()) nRandIndex = dic.get_word_count();

            AppCompatEditText edit = findViewById(R.id.toSearchEditText);
            edit.setText(String.format("%d", nRandIndex));

            searchWord(true);
        }
        else
        {
            CommonDic dic = FoDicManager.Instance().GetCurrDic();
            int nRandIndex = (int)(Math.random()*dic.get_word_count()) + 1;
            if (nRandIndex == 0) nRandIndex = 0;

            if (nRandIndex > dic.get_word_count()) nRandIndex = dic.get_word_count();

            AppCompatEditText edit = findViewById(R.id.toSearchEditText);
            edit.setText(String.format("%d", nRandIndex));

            searchWord(true);
        }
    }

    /**
     * Fixed ids open screens, web pages or index pages. Any other id is taken as a dictionary id
     * and its position in a shown list is passed to `showDicByPos`.
     */
    private void handleMenuItemClicked(int menuId)
    {
        switch (menuId)
        {
            case ID_ABOUT:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(this, AboutActivity.class);
                this.startActivity(aboutIntent);
                break;
            case ID_SETTING:
                Intent settingIntent = new Intent();
                settingIntent.setClass(this, SettingActivity.class);
                this.startActivity(settingIntent);
                break;
            case ID_HISTORY:
                Intent historyIntent = new Intent();
                historyIntent.setClass(this, HistoryActivity.class);
                this.startActivity(historyIntent);
                break;
            // Shows the random panel after starting the lookup; its close button hides it again.
            case ID_RANDOM:
                randomSearch();
                showRandomView(true);
                break;
            case ID_SEARCH_WORD:
                Intent lookforIntent = new Intent();
                lookforIntent.setClass(this, LookforWordActivity.class);
                this.startActivity(lookforIntent);
                break;
            case ID_KX_INDEX:
                // A null argument makes `goKxJiBu` clear its selection fields, so the index opens
                // without a preselected entry.
                goKxJiBu(null);
                break;
            case ID_SW_INDEX:
                goSwBu(null);
                break;
            case ID_DONATE:
                Intent donateIntent = new Intent();
                donateIntent.setClass(this, DonateActivity.class);
                this.startActivity(donateIntent);
                break;
            case ID_SHILV:
                Intent shilvIntent = new Intent(this, CommonWebActivity.class);
                shilvIntent.putExtra("url", "http://www.dictsite.example/project/shilv/index.html");
                startActivity(shilvIntent);
                break;
            case ID_JIAGUWEN:
                Intent jiaguwenIntent = new Intent(this, CommonWebActivity.class);
                jiaguwenIntent.putExtra("url", "http://www.dictsite.example/project/guwenzi/index.html");
                startActivity(jiaguwenIntent);
                break;
            case ID_MORE_URL:
                Intent moreUrlIntent = new Intent(this, CommonWebActivity.class);
                moreUrlIntent.putExtra("url", "http://dictsite.example/otherResource.html");
                startActivity(moreUrlIntent);
                break;
            case ID_FANJIAN:
                Intent fanjianIntent = new Intent(this, CommonWebActivity.class);
                fanjianIntent.putExtra("url", "http://www.dictsite.example/project/opencc/index.html");
                startActivity(fanjianIntent);
                break;
            default:

                // The `if` covers only the first loop. The `FoDicManager` loop below runs in
                // either mode whenever the first loop is skipped or finds no match.
                if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0)
                for (int i=0;i<DicManager.Instance().shownDics_.size();++i)
                {
                    CommonDic dic = DicManager.Instance().shownDics_.get(i);
                    if (dic.get_id() == menuId)
                    {
                        showDicByPos(i);
                        return;
                    }
                }

                for (int i=0;i<FoDicManager.Instance().shownDics_.size();++i)
                {
                    CommonDic dic = FoDicManager.Instance().shownDics_.get(i);
                    if (dic.get_id() == menuId)
                    {
                        showDicByPos(i);
                        return;
                    }
                }

                break;
        }
    }

    /**
     * Moves the active pager to a position without animation; the pager's page listener then makes
     * that dictionary current and searches.
     */
    private void showDicByPos(int pos)
    {
        int nCurrModel = Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0);

        if (nCurrModel == 0) {
            ViewPager dicVP = findViewById(R.id.viewPager);
            dicVP.setCurrentItem(pos, false);
        }
        else
        {
            ViewPager dicVP = findViewById(R.id.viewPagerFo);
            dicVP.setCurrentItem(pos, false);
        }
    }

    /**
     * Reads the favourite state of the last result's word; without a result it reports false.
     */
    public boolean isFavor()
    {
        if (last_find_result_ == null) {
            return false;
        } else {
            return HistoryManager.instance().isWordInFavorite(last_find_result_.word);
        }
    }

    /**
     * A tapped grid entry is put in the search box and searched as user input.
     */
    @Override
    public void onTextGridViewItemClicked(String content) {
        ClearEditView txt_start_search = findViewById(R.id.toSearchEditText);
        txt_start_search.setText(content);
        searchWord(true);
    }

    @Override
    public boolean onWebLinkClicked(String url) {

       boolean bPreventOpen = false;

        if (url.indexOf("http://www.suto")==0) {
            bPreventOpen = true;
        }

        do {

            String decodedUrl = null;
            try {
                decodedUrl = URLDecoder.decode(url, "UTF-8");

                if (decodedUrl.indexOf("http://www.sutoyingyinkx") >= 0) {
                    int dotIndex = decodedUrl.indexOf(".com");
                    if (dotIndex != -1) {
                        String word = decodedUrl.substring(24, dotIndex);
                        goYingyinPage("kangxi", word);
                    }

                    break;
                } else if (decodedUrl.indexOf("http://www.sutoyingyinswxiao") >= 0) {
                    int dotIndex = decodedUrl.indexOf(".com");
                    if (dotIndex != -1) {
                        String word = decodedUrl.substring(28, dotIndex);
                        goYingyinPage("sw-xukai", word);
                    }

                    break;
                }else if (decodedUrl.indexOf("http://www.sutoyingyinswda") >= 0) {
                    int dotIndex = decodedUrl.indexOf(".com");
                    if (dotIndex != -1) {
                        String word = decodedUrl.substring(26, dotIndex);
                        goYingyinPage("sw-xuxuan-heke", word);
                    }

                    break;
                }else if (decodedUrl.indexOf("http://www.sutoyingyinswduan") >= 0) {
                    int dotIndex = decodedUrl.indexOf(".com");
                    if (dotIndex != -1) {
                        String word = decodedUrl.substring(28, dotIndex);
                        goYingyinPage("sw-duanzhu", word);
                    }

                    break;
                }else if (decodedUrl.indexOf("http://www.sutoyingyinswgulin") >= 0) {
                    int dotIndex = decodedUrl.indexOf(".com");
                    if (dotIndex != -1) {
                        String word = decodedUrl.substring(29, dotIndex);
                        goYingyinPage("sw-gulin", word);
                    }

                    break;
                }

                url = url.replace("y", "%");
                url = URLDecoder.decode(url, "UTF-8");

                // After the 19-character prefix, the text up to `.com` is split on `a`. For
                // example `12a5a30` gives `["12","5","30"]` for the index page.
                if (url.indexOf("http://www.sutokxji")>=0)
                {
                    int dotIndex = url.indexOf(".com");
                    if (dotIndex != -1)
                    {
                        String ji = url.substring(19, dotIndex);
                        String[] data = ji.split("a");
                        goKxJiBu(data);
                    }
                    break;
                }

                if (url.indexOf("http://www.sutokxbu")>=0)
                {
                    int dotIndex = url.indexOf(".com");
                    if (dotIndex != -1)
                    {
                        String ji = url.substring(19, dotIndex);
                        String[] data = ji.split("a");
                        goKxJiBu(data);
                    }
                    break;
                }

                if (url.indexOf("http://www.sutoswji") >= 0)
                {
                    int dotIndex = url.indexOf(".com");
                    if (dotIndex != -1)
                    {
                        String ji = url.substring(19, dotIndex);
                        String[] data = ji.split("a");
                        goSwBu(data);
                    }
                    break;
                }

                if (url.indexOf("http://www.sutoswbu") >= 0)
                {
                    int dotIndex = url.indexOf(".com");
                    if (dotIndex != -1)
                    {
                        String ji = url.substring(19, dotIndex);
                        String[] data = ji.split("a");
                        goSwBu(data);
                    }
                    break;
                }

                // The general case: the text between the 15-character prefix and `.com` is put in
                // the box and searched as user input.
                if (url.indexOf("http://www.suto")>=0)
                {
                    int dotIndex = url.indexOf(".com");
                    if (dotIndex != -1)
                    {
                        String word = url.substring(15, dotIndex);
                        AppCompatEditText edit = findViewById(R.id.toSearchEditText);
                        edit.setText(word);

                        searchWord(true);
                    }

                }

            } catch (Exception e) {

            }

        }while (false);

        return bPreventOpen;
    }

    /**
     * Opens a web page for the given dictionary key and word; the word is appended to the query as
     * is.
     */
    private void goYingyinPage(String yingyin, String word)
    {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("url", "http://www.dictsite.example/project/open-chinese-dict?notitle=1&dict="+yingyin+"&word="+word);
        startActivity(intent);
    }

    /**
     * Passes the selection to the index screen through its static fields before starting it. The
     * first two characters of the first segment become `s_ji`, the second segment `s_szx` and the
     * third `s_bu`. So `["12","5","30"]` sets 12, 5 and 30, and null clears `s_ji` and `s_bu`.
     */
    private void goKxJiBu(String[] data)
    {
        KxIndexActivity.s_ji = "";
        KxIndexActivity.s_bu = "";

        if (data != null && data.length >= 1)
        {
            KxIndexActivity.s_ji = data[0].substring(0, 2);
        }

        if (data != null && data.length >= 2)
        {
            KxIndexActivity.s_szx = data[1];
        }

        KxIndexActivity.s_bu = "";
        if (data != null && data.length >= 3)
        {
            KxIndexActivity.s_bu = data[2];
        }

        Intent intent = new Intent();
        intent.setClass(this, KxIndexActivity.class);
        this.startActivity(intent);
    }

    /**
     * Same static-field hand-off for the other index: the first segment becomes `s_ji` and the
     * second `s_bu`; null or an empty array clears both.
     */
    private void goSwBu(String[] data)
    {
        SwIndexActivity.s_ji = "";
        SwIndexActivity.s_bu = "";

        if (data != null)
        {
            if (data.length >= 1) {
                SwIndexActivity.s_ji = data[0];
            }

            if (data.length >= 2) {
                SwIndexActivity.s_bu = data[1];
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, SwIndexActivity.class);
        this.startActivity(intent);
    }

    /**
     * Time of the last back press that only showed the exit hint; starting at 0 makes the first
     * press always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within one second to reach the default handling. A press at t
        // shows the hint and records t, and a press at t + 800 ms is passed to the superclass. A
        // press at t + 1500 ms shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程式", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the version JSON in the background and offers an upgrade when its `version` is newer
     * than the installed one. The time in the query makes every request URL different. Without a
     * version name nothing is fetched.
     */
    private void detectServerVersion() {

        String currVer = getVersionName(this);

        do {
            if (currVer==null)
            {
                break;
            }

            String url = String.format("https://wwww.dictsite.example/dict/config/version.json?time=%d", System.currentTimeMillis());
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("ContentValues", "onFailure: ");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp calls this on a background thread, so the dialog below must be built
                    // inside `runOnUiThread`.
                    String returnStr = response.body().string();

                    try {
                        JSONObject json = new JSONObject(returnStr);
                        final String cfgVersion = json.getString("version");
                        final boolean isForce = json.getBoolean("isForce");
                        final String url = json.getString("url");

                        // `isForce` decides whether a "no" button is offered. The dialog is not
                        // cancelable, so with `isForce` true the only button is the upgrade one.
                        if (compareVer(cfgVersion, currVer) > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setCancelable(false).setTitle("升級")
                                            .setMessage("升級到 " + cfgVersion)
                                            .setPositiveButton("升級", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Opens the `url` from the JSON with a VIEW intent.
                                                    Intent intent = new Intent();
                                                    intent.setData(Uri.parse(url));
                                                    intent.setAction("android.intent.action.VIEW");
                                                    startActivity(intent);
                                                    try {
                                                        // `mShowing` is a private field of Dialog, the
                                                        // superclass of AlertDialog, set to false by
                                                        // reflection. If the lookup fails, the exception is
                                                        // printed and the click goes on.
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                        field.setAccessible(true);
                                                        //將mShowing變數設為false，表示對話方塊己關閉
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    if (!isForce)
                                    {
                                        builder.setNegativeButton("否", null);
                                    }
                                    builder.show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } while (false);
    }

    /**
     * Compares dot-separated versions part by part as integers and returns 1, -1 or 0. "1.10" vs
     * "1.9" returns 1, because 10 > 9, not by text order. "1.2" vs "1.2.0" returns -1, because
     * when the shared parts match, more parts counts as newer. Parts that are not integers make
     * `parseInt` throw.
     */
    private int compareVer(String versionA, String versionB) {
        if (versionA.equals(versionB)) {
            return 0;
        }
        String[] versionArray1 = versionA.split("\\.");
        String[] versionArray2 = versionB.split("\\.");
        int minLength = Math.min(versionArray1.length, versionArray2.length);
        for (int idx = 0; idx < minLength; ++idx) {
            if (!versionArray1[idx].equals(versionArray2[idx])) {
                return Integer.parseInt(versionArray1[idx]) > Integer.parseInt(versionArray2[idx]) ? 1 : -1;
            }
        }
        if (versionArray1.length != versionArray2.length) {
            return versionArray1.length > versionArray2.length ? 1 : -1;
        }
        return 0;
    }

    /**
     * Returns the installed package's version name, or null when the package lookup fails, which
     * stops `detectServerVersion`.
     */
    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.versionName;
    }

    /**
     * Asks the active pager to capture the page currently shown; like `showResult`, it relies on
     * the adapter field for the current mode.
     */
    private void takePhotoOfDicResult() {
        if (Common.getCfg().getInt(CFG_BIG_DIC_INDEX, 0)==0) {
            ViewPager dicVP = findViewById(R.id.viewPager);
            int nCurrIndex = dicVP.getCurrentItem();

            dicVP_.takePhoto(nCurrIndex);
        }
        else
        {
            ViewPager dicVP = findViewById(R.id.viewPagerFo);
            int nCurrIndex = dicVP.getCurrentItem();

            dicVPFo_.takePhoto(nCurrIndex);
        }
    }

    /**
     * Flips the traditional/simplified mode, relabels the button and searches again so the result
     * uses the new mode.
     */
    private void switchFanjian()
    {
        Common.setFanjianMode(Common.isFanMode()==false);

        initFanjianBtn();

        searchWord(true);
    }

    /**
     * The button shows one character for each mode; a layout without the button is skipped.
     */
    private void initFanjianBtn() {
        boolean fanMode = Common.isFanMode();

        Button fanjianBtn = findViewById(R.id.fanjianBtn);
        if (fanjianBtn != null) {
            fanjianBtn.setText(fanMode?"正":"简");
        }
    }

    /**
     * Decides whether ads are shown. With no stored invite code, ads start at once. With a code,
     * the server is asked whether it is valid: retcode 0 sets `Common.isAdActivated` and no ads
     * start, while another code starts them on the UI thread. A network failure starts ads right
     * away, and a parsing failure starts none.
     */
    private void dealwithAd(){
        // Registered with a literal command name; `onCommonCmd` compares against
        // `Common.CMD_SHOW_SPLASH_AD` by reference.
        Common.addCommonCmdObserver("cmdShowSplashAd", this);

        String inviteCode = Common.getCfg().getString(Common.AD_ACTIVATED_CODE, "");
        if (inviteCode ==null || inviteCode.isEmpty()) {
            AdMgr.getInstance().init(this);
            AdMgr.getInstance().showSplash(this);
        } else {
            // The code and device id are put into the query as is.
            String url = String.format("http://wwww.dictsite.example/api/invite-code/isvalid?code=%s&devid=%s", inviteCode, Common.getDeviceId(this));

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            final MainActivity ma = this;

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("ContentValues", "onFailure: ");
                    AdMgr.getInstance().init(ma);
                    AdMgr.getInstance().showSplash(ma);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String returnStr = response.body().string().toString();

                        JSONObject jsonObject = new JSONObject(returnStr);
                        Common.isAdActivated = jsonObject.getInt("retcode")==0;

                        if (!Common.isAdActivated) {
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AdMgr.getInstance().init(ma);
                                    AdMgr.getInstance().showSplash(ma);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private String picUrl;

    /**
     * Adds a long-press handler to a web view. Pressing an image or an image link asks for
     * confirmation and then downloads and saves it. Other targets return false, so the default
     * long-press handling still runs.
     */
    private void initPictureSave(final WebView webview)
    {
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final WebView.HitTestResult hitTestResult = webview.getHitTestResult();
                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    // 弹出保存图片的对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存圖片到本地");
                    builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 拿到图片url
                            picUrl = hitTestResult.getExtra();
                            // 在新线程中下载图片
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    url2bitmap(hitTestResult.getExtra());
                                }
                            }).start();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 什么都不做
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    return true;

                }
                return false;
            }
        });
    }

    /**
     * Downloads an image URL, decodes it and hands it to `save2Album`. A body that cannot be
     * decoded gives a null bitmap and is skipped with no message. Any exception shows a failure
     * toast, posted to the UI thread because this runs on the download thread.
     */
    public void url2bitmap(String url) {
        try {
            URL imgUrl = new URL(url);
            URLConnection conn = imgUrl.openConnection();
            HttpURLConnection httpconn = (HttpURLConnection) conn;
            int length = httpconn.getContentLength(); // 获取文件大小
            conn.connect();
            InputStream is = conn.getInputStream();
            // A server that sends no length (-1) gets the default buffer.
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            Bitmap pic = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if (pic != null) {
                save2Album(pic, url);
            }
        } catch (Exception e) {
            // 下载失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this,"保存失敗",Toast.LENGTH_SHORT).show();
                }
            });

            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into a folder under the external storage root,
     * creating it when missing. The file name is the URL's last path segment, so `…/img/a.png` is
     * saved as `a.png` even though the data is JPEG. A second image with the same name overwrites
     * the first.
     */
    private void save2Album(Bitmap pic, String picUrl) {

        File appDir = new File(Environment.getExternalStorageDirectory(), "小素典");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String[] pic_name = picUrl.split("/");
        String fileName = pic_name[pic_name.length - 1];
        final File file = new File(appDir, fileName);
        try {

            FileOutputStream out = new FileOutputStream(file);
            pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            onSaveSuccess(file);
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this,"保存失敗",Toast.LENGTH_SHORT).show();
                }
            });

            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread; the media-scan broadcast asks the system to index the new file so
     * galleries can list it.
     */
    private void onSaveSuccess(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //发送广播通知更新图库，这样系统图库可以找到我们保存的图片
                MainActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                Toast.makeText(MainActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Worker for one search. `searchWord` sets every field before `start`, and `theIndex` records
     * which search this is. Lookup and formatting run here, and only the final step returns to the
     * UI thread.
     */
    class SearchThread extends Thread {
        MainActivity theMainAct;
        String to_find;
        public CommonDic theDic;
        FindResult fr = null;
        boolean userInput = false;
        int theIndex = 0;

        @Override
        public void run() {
            int nWordIndex = -1;

            try {
                nWordIndex = Integer.parseInt(to_find);
            } catch (Exception e) {
                nWordIndex = -1;
            }

            // A positive integer in a local dictionary is treated as an entry number, so typing
            // "42" shows entry 42 instead of searching the text "42".
            if (nWordIndex > 0 && !theDic.is_web()) {
                fr = theDic.get_data_by_index(nWordIndex);
            } else {
                if (!theDic.is_web()) {
                    // Local dictionaries drop leading ASCII letters, digits and listed
                    // punctuation: "abc字" becomes "字", and "0" becomes empty. Web dictionaries get
                    // the text as typed.
                    while (!to_find.isEmpty() && "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ[~!@#$%^&*()+=|}]{[:;<>?/\"\'…。：“”｜；《》、()（）]+,".contains(to_find.substring(0, 1))) {
                        to_find = to_find.substring(1);
                    }
                }

                to_find = to_find.trim();
                if (to_find.isEmpty()) {
                    // Input made only of stripped characters ends the thread without posting, so
                    // the previous result stays on screen.
                    return;
                }

                fr = theDic.find(to_find);

            }

            // A missing result is replaced by an empty one, and empty content by a not-found
            // message, so the UI always receives text.
            if (fr == null)
            {
                fr = new FindResult();
            }

            if (fr.content.isEmpty()) {
                fr.content = "未搜尋到結果。";
            }

            // Only local dictionaries are turned into HTML and get their `suto` links encoded; web
            // results are shown as returned.
            if (!theDic.is_web()) {
                String html = htmlFormater_.original_to_html(fr.content, theDic.is_html(), theDic.has_cjk_words());
                fr.content = dealWithLinkByUrl(html);
            }

            theMainAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A newer search has started since this one: its result alone is shown.
                    if (theIndex == searchIndex_) {
                        dealwithFindResult(fr, userInput);
                    }
                }

            });
        }
    }
}
