/*
 * Exercises the history screen against a main screen that has already looked up three characters.
 * withHistory builds that state, and each test then builds a HistoryActivity and reads its two
 * tabs through the helpers. The word tab is a grid read as one string. The favourites tab is a
 * RecyclerView whose rows are built by hand, so they can be read and clicked. Tapping an entry is
 * expected to finish the history screen and make the main screen show that character's page.
 */
package com.branetix.sudic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branetix.sudic.AppTest;
import com.branetix.sudic.MainActivity;
import com.branetix.sudic.R;
import com.branetix.sudic.dic.HistoryManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryTest extends AppTest {

    /**
     * Searches 天, 地 and 人 in that order, then taps the favourite button. The tests expect the
     * history grid to list them newest first, as 人地天, and only 人 to be favoured.
     */
    static MainActivity withHistory() throws Exception {
        MainActivity main = startMain();
        for (String w : new String[] {"天", "地", "人"}) {
            type(main, w);
            click(main, R.id.searchBtn);
            finishSearch(main);
        }
        click(main, R.id.favorBtn);
        return main;
    }

    static String words(HistoryActivity history) {
        return gridText((GridView) history.findViewById(R.id.historyGridView));
    }

    /**
     * Creates and binds one fresh holder per adapter position instead of reading the
     * RecyclerView's children. Every row is therefore available whether or not it has been laid
     * out, and each holder carries the listeners its bind set up.
     */
    static List<RecyclerView.ViewHolder> favourites(HistoryActivity history) {
        RecyclerView rv = history.findViewById(R.id.favoRecyclerView);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            holders.add(holder);
        }
        return holders;
    }

    static String text(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(R.id.theTextItem)).getText().toString();
    }

    /**
     * The clear button is expected to open a confirmation. The dialog Robolectric saw last is
     * taken as that AlertDialog, and its positive button is pressed.
     */
    static void clearAfterConfirming(HistoryActivity history) {
        history.findViewById(R.id.clearBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tabsListWordsAndFavouritesAndATapLooksUp() throws Exception {
        MainActivity main = withHistory();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("人地天", words(history));
        List<RecyclerView.ViewHolder> favs = favourites(history);
        assertEquals(2, favs.size());
        // Row 0 is expected to be the current date, formatted yyyy-MM-dd, and row 1 the favoured
        // word.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(favs.get(0)));
        assertEquals("人", text(favs.get(1)));

        GridView grid = history.findViewById(R.id.historyGridView);
        // Position 2 of 人地天 is 天, so the main screen is then expected to show 天's page.
        grid.performItemClick(grid, 2, 2);
        assertTrue(history.isFinishing());
        finishSearch(main);
        assertEquals(pageUrl("天", 4), shownUrl(main));

        // A new screen is built because tapping finished the previous one.
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Index 1 skips the date row and taps 人.
        favourites(history).get(1).itemView.performClick();
        assertTrue(history.isFinishing());
        finishSearch(main);
        assertEquals(pageUrl("人", 4), shownUrl(main));
    }

    @Test
    public void clearEmptiesOnlyTheCurrentTab() throws Exception {
        MainActivity main = withHistory();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        clearAfterConfirming(history);
        assertEquals("", words(history));
        assertEquals(2, favourites(history).size());

        // Clearing favourites is expected to empty HistoryManager's list and change the open main
        // screen's favourite button, not only the list shown here.
        selectTab(history, 1);
        clearAfterConfirming(history);
        assertEquals(0, favourites(history).size());
        assertEquals(0, HistoryManager.instance().favorite_words_.size());
        assertEquals("\ue1ce", ((TextView) main.findViewById(R.id.favorBtn)).getText().toString());
    }

    /** Taps the tab with the given index in the indicator's tab row. */
    static void selectTab(HistoryActivity history, int index) {
        // The indicator's first child is taken as the row of tab views, so index counts tabs in
        // order. Here 0 is words and 1 is favourites.
        ViewGroup indicator = history.findViewById(R.id.viewpager_indicator_view);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(index).performClick();
        idle();
    }
}
