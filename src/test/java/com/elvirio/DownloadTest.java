/*
 * Starts downloads from the search list's music and video buttons and checks their notifications,
 * files, cancellation and error toasts. Each test taps a row, then polls the shadow notification
 * manager until a notification's text starts with "Download ", which marks the end of a download.
 * The saved file under Downloads/com.elvirio must then equal, byte for byte, the site's file under
 * stubs/site.
 */
package com.elvirio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {

    static String text(Notification notification) {
        // String.valueOf turns a missing text into "null", so callers can use startsWith without a
        // null check.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Waits for the download's notification to say it ended, and checks the file against the site's. */
    static void assertDownloaded(String name, String siteFile) throws Exception {
        waitFor(() -> notifications().stream().anyMatch(n -> text(n).startsWith("Download ")));
        // Each test using this starts a single download, so its notification is the first one.
        Notification notification = notifications().get(0);
        assertEquals("Download completed", text(notification));
        assertEquals(name, notification.extras.getString(Notification.EXTRA_TITLE));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.elvirio/" + name);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/site", siteFile)), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void musicDownloadsTheBestM4a() throws Exception {
        tap(search("lofi"), 0, R.id.music);
        // The expected name has the title's ':' and '/' dropped with the spaces around them kept,
        // so "Lofi Beats: Rain / 1" becomes "Lofi Beats Rain  1".
        assertDownloaded("Lofi Beats Rain  1.m4a", "tone128.m4a");
    }

    @Test
    public void videoDownloadsTheBestMpeg4() throws Exception {
        tap(search("lofi"), 0, R.id.video);
        assertDownloaded("Lofi Beats Rain  1.mp4", "clip600.mp4");
    }

    @Test
    public void withoutTheFormatTheFirstStreamIsTakenWithItsFormatAsExtension() throws Exception {
        tap(search("night"), 0, R.id.music);
        assertDownloaded("Lofi Night.webm", "tone.webm");
    }

    @Test
    public void aNonLatinTitleKeepsItsLetters() throws Exception {
        tap(search("ночь"), 0, R.id.music);
        assertDownloaded("Ночь.m4a", "tone128.m4a");
    }

    @Test
    public void cancelActionCancelsThatDownloadOnly() throws Exception {
        SearchActivity activity = search("lofi");
        tap(activity, 0, R.id.music);
        waitFor(() -> notifications().size() == 1);
        Notification first = notifications().get(0);
        assertEquals("Cancel", first.actions[0].title);
        tap(activity, 1, R.id.music);
        // Each download gets its own notification, so two running downloads give two
        // notifications.
        waitFor(() -> notifications().size() == 2);
        // The first download's Cancel intent is sent while the second is still running. The map of
        // endings then shows that only the first was cancelled.
        first.actions[0].actionIntent.send();
        waitFor(() -> notifications().stream().allMatch(n -> text(n).startsWith("Download ")));
        Map<String, String> ends = notifications().stream()
                .collect(Collectors.toMap(n -> n.extras.getString(Notification.EXTRA_TITLE), DownloadTest::text));
        assertEquals(Map.of("Lofi Beats Rain  1.m4a", "Download cancelled", "Lofi Night.webm", "Download completed"), ends);

        // Destroying the screen must unregister its CancelReceiver, which is checked through the
        // shadow application's receiver list.
        screen.destroy();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof SearchActivity.CancelReceiver));
    }

    @Test
    public void missingStreamsAndStreamInfoShowErrors() {
        tap(search("silent"), 0, R.id.music);
        waitFor(() -> "Audio stream is not exit.".equals(ShadowToast.getTextOfLatestToast()));
        tap(search("still"), 0, R.id.video);
        waitFor(() -> "Video stream is not exit.".equals(ShadowToast.getTextOfLatestToast()));

        SearchActivity activity = search("jazz");
        // With the site's address pointing at a closed port, fetching the stream info fails and
        // the app shows its download error toast.
        withSiteDown(() -> {
            tap(activity, 0, R.id.music);
            waitFor(() -> "Error en la descarga.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
