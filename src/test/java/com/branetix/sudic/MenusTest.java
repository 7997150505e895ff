/*
 * Exercises the dictionary pop-up lists and the bottom-sheet main menu of the main screen. The
 * lists are reached through the latest PopupWindow that Robolectric records. The sheet's items are
 * found by walking the latest dialog's views for BottomSheetItemView instances. Each pick is
 * checked through the pager position and current dictionary, or through the class and url extra of
 * the started screen.
 */
package com.branetix.sudic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.dic.FoDicManager;
import com.branetix.sudic.ui.AboutActivity;
import com.branetix.sudic.ui.CommonWebActivity;
import com.branetix.sudic.ui.HistoryActivity;
import com.branetix.sudic.ui.KxIndexActivity;
import com.branetix.sudic.ui.LookforWordActivity;
import com.branetix.sudic.ui.SettingActivity;
import com.branetix.sudic.ui.SwIndexActivity;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheetItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MenusTest extends AppTest {

    /**
     * Fails unless the click left a pop-up showing; its content is expected to be a ListView.
     */
    static ListView openDicList(MainActivity activity, int button) {
        click(activity, button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    @Test
    public void dicListTurnsThePagerToThePickedDictionary() throws Exception {
        MainActivity activity = startMain();
        ListView list = openDicList(activity, R.id.dicMenuBtn);
        // Fifteen general dictionaries are expected, listed in pager order, so a list index is
        // also a pager index.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("康熙字典", list.getAdapter().getItem(3));
        // No child view is passed; the list's item click listener receives the position.
        list.performItemClick(null, 3, 3);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("康熙字典", DicManager.Instance().GetCurrDic().get_name());

        // The lower button opens the same list, and picking item 0 turns the pager back to the
        // first page.
        openDicList(activity, R.id.dicMenuDownBtn).performItemClick(null, 0, 0);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void dicListPicksInTheBuddhistSetWhenAGeneralOneIsHidden() throws Exception {
        MainActivity activity = startMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Toggles the first switch on the settings screen and leaves it with back before switching
        // to the Buddhist set, so the list then offers that set's dictionaries.
        SettingTest.toggle(settings, 0);
        SettingTest.click(settings.findViewById(R.id.backBtn));
        click(activity, R.id.dicSwitchBtn);

        ListView list = openDicList(activity, R.id.dicMenuBtn);
        assertEquals("法相辭典", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // The pick turns the Buddhist pager, not the general one, and becomes that set's current
        // dictionary.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPagerFo)).getCurrentItem());
        assertEquals("法相辭典", FoDicManager.Instance().GetCurrDic().get_name());
    }

    /**
     * Each call clicks the menu button again, because a pick closes the sheet; items are gathered
     * in depth-first view-tree order.
     */
    static List<BottomSheetItemView> openMainMenu(MainActivity activity) {
        click(activity, R.id.mainMenuBtn);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        List<BottomSheetItemView> items = new ArrayList<>();
        collect(sheet.getWindow().getDecorView(), items);
        return items;
    }

    /**
     * Recurses through every ViewGroup; the children of an item view are not searched.
     */
    static void collect(View v, List<BottomSheetItemView> items) {
        if (v instanceof BottomSheetItemView) {
            items.add((BottomSheetItemView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), items);
            }
        }
    }

    @Test
    public void mainMenuItemsOpenTheirScreensAndPages() throws Exception {
        MainActivity activity = startMain();
        // One row per sheet item, in order: the screen expected to start and its url extra, or
        // null for both when the item starts no screen.
        Object[][] expected = {
                {LookforWordActivity.class, null},
                {CommonWebActivity.class, "http://www.dictsite.example/project/opencc/index.html"},
                {CommonWebActivity.class, "http://www.dictsite.example/project/shilv/index.html"},
                {CommonWebActivity.class, "http://dictsite.example/otherResource.html"},
                {KxIndexActivity.class, null},
                {SettingActivity.class, null},
                {null, null},
                {HistoryActivity.class, null},
                {CommonWebActivity.class, "http://www.dictsite.example/project/guwenzi/index.html"},
                {SwIndexActivity.class, null},
                {AboutActivity.class, null},
        };
        assertEquals(11, openMainMenu(activity).size());
        for (int i = 0; i < expected.length; i++) {
            BottomSheetItemView item = openMainMenu(activity).get(i);
            item.performClick();
            idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The item that starts no screen is the random lookup: it shows a panel on the main
            // screen with a random entry, and its close button hides the panel again.
            if (expected[i][0] == null) {
                assertEquals(null, started);
                finishSearch(activity);
                assertEquals(View.VISIBLE, activity.findViewById(R.id.randomParent).getVisibility());
                // The field text goes into the URL unencoded here, which holds for the digits a
                // random pick produces.
                assertTrue(shownUrl(activity).contains("&word=" + MainScreenTest.field(activity) + "&"));
                click(activity, R.id.closeRandomhBtn);
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.randomParent).getVisibility());
            } else {
                assertEquals(((Class<?>) expected[i][0]).getName(), started.getComponent().getClassName());
                // Screens opened without an address are expected to carry no url extra, so null is
                // compared too.
                assertEquals(expected[i][1], started.getStringExtra("url"));
            }
        }
    }
}
