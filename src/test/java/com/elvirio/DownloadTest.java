package com.elvirio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {

    static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Waits for the download's notification to say it ended, and checks the file against the site's. */
    static void assertDownloaded(String name, String siteFile) throws Exception {
        waitFor(() -> notifications().stream().anyMatch(n -> text(n).startsWith("Download ")));
        Notification notification = notifications().get(0);
        assertEquals("Download completed", text(notification));
        assertEquals(name, notification.extras.getString(Notification.EXTRA_TITLE));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.elvirio/" + name);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/site", siteFile)), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void musicDownloadsTheBestM4a() throws Exception {
        tap(search("lofi"), 0, R.id.music);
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
    public void cancelActionCancelsTheDownload() throws Exception {
        tap(search("lofi"), 0, R.id.music);
        waitFor(() -> notifications().size() == 1);
        assertEquals("Cancel", notifications().get(0).actions[0].title);
        notifications().get(0).actions[0].actionIntent.send();
        waitFor(() -> text(notifications().get(0)).equals("Download cancelled"));
    }

    @Test
    public void missingStreamsAndStreamInfoShowErrors() {
        tap(search("silent"), 0, R.id.music);
        waitFor(() -> "Audio stream is not exit.".equals(ShadowToast.getTextOfLatestToast()));
        tap(search("still"), 0, R.id.video);
        waitFor(() -> "Video stream is not exit.".equals(ShadowToast.getTextOfLatestToast()));

        SearchActivity activity = search("jazz");
        withSiteDown(() -> {
            tap(activity, 0, R.id.music);
            waitFor(() -> "Error en la descarga.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
