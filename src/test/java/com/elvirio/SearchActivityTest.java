/*
 * Checks the search screen: the keyword passed from MainActivity, the action bar and info toast,
 * paging of results on scroll, a failed page fetch and a missing keyword. Tests read the
 * activity's dataList and binding directly. scrollToBottom waits until the list is idle and the
 * latest progress dialog is closed, so any page load it triggers has finished.
 */
package com.elvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.InfoItem;

public class SearchActivityTest extends AppTest {

    static List<String> names(SearchActivity activity) {
        return activity.dataList.stream().map(InfoItem::getName).collect(Collectors.toList());
    }

    /** Flings the list to its bottom and waits until it stands still and any search it starts has ended. */
    static void scrollToBottom(SearchActivity activity) {
        // A fast vertical fling reaches the bottom of these few rows.
        activity.bind.searchList.fling(0, 5000);
        waitFor(() -> activity.bind.searchList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainOpensSearchWithTheKeyword() {
        Intent intent = searchFromMain("lofi");
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("lofi", intent.getStringExtra("keyword"));
    }

    @Test
    public void searchScreenHasTitleUpAndInfoAndUpCloses() {
        SearchActivity activity = search("jazz");
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.search), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.info_anuncio)));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstPageListsStreamsOnlyAndBottomAppendsNextPageOnceUntilTheLast() {
        SearchActivity activity = search("LOFI");
        // Matching ignores case, so "LOFI" finds "Lofi". The site returns three matches per page
        // but only two names are listed, so one of the first three matches is dropped as not a
        // stream.
        assertEquals(List.of("Lofi Beats: Rain / 1", "Lofi Night"), names(activity));
        assertEquals(2, activity.bind.searchList.getAdapter().getItemCount());

        scrollToBottom(activity);
        // The first scroll appends the next page, and the second adds nothing more, so each page
        // is added only once.
        scrollToBottom(activity);
        assertEquals(List.of("Lofi Beats: Rain / 1", "Lofi Night", "Lofi Silent", "Lofi Still", "Lofi Lost"),
                names(activity));
    }

    @Test
    public void failedSearchLeavesTheListAsItWas() {
        SearchActivity activity = search("lofi");
        withSiteDown(() -> scrollToBottom(activity));
        assertEquals(List.of("Lofi Beats: Rain / 1", "Lofi Night"), names(activity));
    }

    @Test
    public void noKeywordShowsMessageAndEmptyList() {
        // Started without the keyword extra, the screen shows a toast and lists no rows.
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        assertEquals("Search keyword is invalid.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.bind.searchList.getAdapter().getItemCount());
    }
}
