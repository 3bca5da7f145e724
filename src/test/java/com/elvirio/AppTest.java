package com.elvirio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import com.elvirio.util.PreviewPlayer;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.VideoSite;

/** Does the host's part (the stand-in site, OkDownload's provider) and acts as the user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static ActivityController<SearchActivity> screen;

    static {
        try {
            VideoSite.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void host() {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Each test has a new Application: PreviewPlayer's process-wide notification manager is made anew.
        ReflectionHelpers.setStaticField(PreviewPlayer.class, "notificationManager", null);
    }

    @After
    public void releasePlayer() {
        PreviewPlayer.releasePlayer();
    }

    /** Launches MainActivity, types the keyword, taps Search and returns the search screen's intent. */
    static Intent searchFromMain(String keyword) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.keyword)).setText(keyword);
        main.findViewById(R.id.search).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the search screen as MainActivity starts it and waits for the first page. */
    static SearchActivity search(String keyword) {
        screen = Robolectric.buildActivity(SearchActivity.class, searchFromMain(keyword)).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen.get();
    }

    /** Taps a button (R.id.music, video or play) of a row of the list. */
    static void tap(SearchActivity activity, int position, int button) {
        activity.bind.searchList.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
    }

    static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    /** Runs the step with the site out of reach: its address points at a closed port. */
    static void withSiteDown(Runnable step) {
        String site = System.getProperty("newpipe.site");
        System.setProperty("newpipe.site", "http://127.0.0.1:1/");
        try {
            step.run();
        } finally {
            System.setProperty("newpipe.site", site);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
