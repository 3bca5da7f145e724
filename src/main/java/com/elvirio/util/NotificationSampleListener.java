/*
 * Mirrors one OkDownload task in a notification keyed by the task's id. taskStart posts an
 * indeterminate bar, connected and progress post a percentage, and taskEnd posts completed,
 * cancelled or failed, clears ongoing and removes the Cancel action. setFile and setCancelIntent
 * must be called before initNotification, which reads both into the builder. initNotification must
 * run before the task starts, because every callback reuses that builder.
 */
package com.elvirio.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

/** Shows a download's progress in a notification with a Cancel action, and how it ended. Touches no views. */
public class NotificationSampleListener extends DownloadListener1 {
    /**
     * Channel id. The channel is created on Android O and later, where a notification posted
     * without a channel is not shown.
     */
    private static final String CHANNEL = "download_channel";

    private final Context context;
    private final NotificationManager manager;
    private NotificationCompat.Builder builder;
    private PendingIntent cancelIntent;
    private File file;

    public NotificationSampleListener(Context context) {
        // The application context is kept so that a long download does not hold on to an activity.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setCancelIntent(PendingIntent cancelIntent) {
        this.cancelIntent = cancelIntent;
    }

    public void initNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(file.getName())
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .addAction(0, "Cancel", cancelIntent);
    }

    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
        builder.setContentText("Downloading").setProgress(0, 0, true);
        manager.notify(task.getId(), builder.build());
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        // Posts the offset right after connecting, so a resumed download shows its real percent at
        // once.
        progress(task, currentOffset, totalLength);
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        // For example, 2,500,000 of 10,000,000 bytes gives 25. Multiplying before dividing keeps
        // the result from truncating to 0. An unknown length of 0 or less gives 0 with an
        // indeterminate bar.
        int percent = totalLength > 0 ? (int) (currentOffset * 100 / totalLength) : 0;
        builder.setContentText(percent + "%").setProgress(100, percent, totalLength <= 0);
        manager.notify(task.getId(), builder.build());
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, Exception realCause,
                        @NonNull Listener1Assist.Listener1Model model) {
        String text = cause == EndCause.COMPLETED ? "Download completed"
                : cause == EndCause.CANCELED ? "Download cancelled" : "Download failed";
        builder.setContentText(text).setProgress(0, 0, false).setOngoing(false).clearActions();
        manager.notify(task.getId(), builder.build());
    }
}
