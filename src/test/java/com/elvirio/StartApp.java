package com.elvirio;

import org.junit.Test;
import org.schabi.newpipe.extractor.InfoItem;

/**
 * The app's start, not a test: does the host's part (AppTest), then as a user types -Dkeyword into MainActivity,
 * taps Search and prints what the search screen lists.
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        SearchActivity activity = search(System.getProperty("keyword", ""));
        for (InfoItem item : activity.dataList) System.out.println(item.getName() + "  " + item.getUrl());
        if (activity.dataList.isEmpty()) System.out.println("Nothing listed.");
    }
}
