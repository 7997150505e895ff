/*
 * Hosts the character lookup pages in a ViewPager and remembers which page was last open. onCreate
 * loads the lookup data if needed, builds the popup menu and restores the saved page index from
 * the config store. onPageSelected writes the index back on every page change. The back and menu
 * buttons go through onClick, and picking a menu entry jumps straight to that page.
 */
package com.branetix.sudic.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.lookfor.LookforWordManager;
import com.branetix.sudic.ui.menu.OptionMenu;
import com.branetix.sudic.ui.menu.OptionMenuView;
import com.branetix.sudic.ui.menu.PopupMenuView;

import java.util.List;
import java.util.Vector;

public class LookforWordActivity extends AppCompatActivity implements View.OnClickListener, OptionMenuView.OnOptionMenuClickListener, ViewPager.OnPageChangeListener{
    /**
     * Config key for the last selected page index, read in onCreate and written in onPageSelected.
     */
    final String currCfgKey = "cfgCurrLookforKey";
    private PopupMenuView menuView_;

    LookforWordPageAdapter pagerAdapter_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookfor_word);

        //每次進來都視為第一次讀取，以便顯示上次的搜索結果
        LookforWordPageAdapter.isFirstLoad_ = true;

        // The manager is a shared instance, so the data is loaded on the first visit and reused on
        // later ones.
        if(!LookforWordManager.instance().isLoaded())
        {
            LookforWordManager.instance().load();
        }

        menuView_ = new PopupMenuView(this, R.menu.menu_pop, new MenuBuilder(this));
        menuView_.setOrientation(LinearLayout.VERTICAL);
        menuView_.setOnMenuClickListener(this);

        pagerAdapter_ = new LookforWordPageAdapter(this);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter_);
        // Restores the saved page without animation. The change listener is added only afterwards,
        // so this jump does not write the index back.
        viewPager.setCurrentItem(Common.getCfg().getInt(currCfgKey, 0), false);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.backBtn:
                finish();
                break;
            case R.id.lookforMenuBtn:
                showMenu();
                break;
        }
    }

    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menu) {
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The menu id is the page constant taken from pageInfos and is used directly as a page
        // index. This works because each constant equals its position in that list, 0 to 4.
        viewPager.setCurrentItem(menu.getId(),false);
        return true;
    }

    private void showMenu() {

        // Rebuilt on each show from pageInfos, so the entries match the adapter's pages.
        List<OptionMenu> menus = new Vector<>();
        for(int i = 0; i < LookforWordPageAdapter.pageInfos.size(); i++)
        {
            menus.add(new OptionMenu(LookforWordPageAdapter.pageInfos.get(i).getKey(), LookforWordPageAdapter.pageInfos.get(i).getValue()));
        }

        menuView_.setMenuItems(menus);
        View moreBtn = findViewById(R.id.lookforMenuBtn);
        menuView_.show(moreBtn);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Saved on every page change, so the next onCreate reopens this page.
        Common.getCfgWriter().putInt(currCfgKey, position);
        Common.getCfgWriter().commit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
