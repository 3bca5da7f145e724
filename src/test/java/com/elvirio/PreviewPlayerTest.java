/*
 * Plays previews from the search list's play button and checks PreviewPlayer's static player, the
 * media notification and its actions, and what the screen shows. play() taps the first row's play
 * button and waits until PreviewPlayer.player exists and is playing. Later steps read that shared
 * static field, which AppTest releases after each test.
 */
package com.elvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;

import com.elvirio.service.NotificationPlayerService;
import com.elvirio.util.PreviewPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PreviewPlayerTest extends AppTest {

    static SearchActivity play(String keyword) {
        SearchActivity activity = search(keyword);
        tap(activity, 0, R.id.play);
        waitFor(() -> PreviewPlayer.player != null && PreviewPlayer.player.isPlaying());
        return activity;
    }

    static Notification notification() {
        return notifications().get(0);
    }

    /** Taps the notification's Pause action; the host starts the service with its intent. */
    static void tapPause() throws Exception {
        // actions[1] is the middle action between Previous and Next. Robolectric only records the
        // started service, so the test builds the service from that intent and delivers one start
        // command itself.
        notification().actions[1].actionIntent.send();
        Robolectric.buildService(NotificationPlayerService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void playPlaysTheBestM4aWithAMediaNotification() {
        SearchActivity activity = play("rain");
        assertTrue(PreviewPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/tone128.m4a"));
        assertEquals(View.VISIBLE, activity.bind.playArea.getVisibility());
        assertEquals("Lofi Beats Rain  1", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Previous", notification().actions[0].title);
        assertEquals("Pause", notification().actions[1].title);
        assertEquals("Next", notification().actions[2].title);
        assertEquals(R.drawable.ic_pause, notification().actions[1].getIcon().getResId());
    }

    @Test
    public void pauseActionPausesAndResumesFromTheStartOnceEnded() throws Exception {
        play("rain");
        tapPause();
        waitFor(() -> !PreviewPlayer.player.isPlaying());
        // After a pause, the middle action's icon switches from the pause icon to the play icon.
        assertEquals(R.drawable.ic_play, notification().actions[1].getIcon().getResId());
        tapPause();
        waitFor(() -> PreviewPlayer.player.isPlaying());
        waitFor(() -> PreviewPlayer.player.getPlaybackState() == Player.STATE_ENDED);
        // Once playback has ended, the same action replays: the position goes back to 0 and
        // playing resumes.
        tapPause();
        assertEquals(0, PreviewPlayer.player.getCurrentPosition());
        waitFor(() -> PreviewPlayer.player.isPlaying());
    }

    @Test
    public void closeAndLeavingTheScreenReleaseThePlayerAndTheNotification() {
        SearchActivity activity = play("rain");
        activity.bind.closePlayer.performClick();
        assertEquals(View.GONE, activity.bind.playArea.getVisibility());
        assertNull(PreviewPlayer.player);
        assertTrue(notifications().isEmpty());

        activity = play("rain");
        // Leaving through Up and then destroying the screen must release the player and clear the
        // notification, just as Close does.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        screen.destroy();
        assertNull(PreviewPlayer.player);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void anErrorHidesThePlayAreaAndTheEndThePlayerView() {
        SearchActivity lost = search("lost");
        tap(lost, 0, R.id.play);
        // The "lost" item fails to play: the player is released to null while a notification
        // remains, and the play area is hidden.
        waitFor(() -> !notifications().isEmpty() && PreviewPlayer.player == null);
        assertEquals(View.GONE, lost.bind.playArea.getVisibility());

        SearchActivity activity = play("still");
        // After "still" starts, its player view is hidden while the play area stays visible.
        // Tapping play again shows the view again.
        waitFor(() -> activity.bind.exoPlayer.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.bind.playArea.getVisibility());
        tap(activity, 0, R.id.play);
        waitFor(() -> PreviewPlayer.player.isPlaying());
        assertEquals(View.VISIBLE, activity.bind.exoPlayer.getVisibility());
    }

    @Test
    public void tappingTheNotificationOpensMain() throws Exception {
        play("rain");
        // Sending the content intent is recorded as a started activity, which is read back from
        // the shadow application.
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
