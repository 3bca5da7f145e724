/*
 * Runs one PreviewPlayer step for each start intent, choosing pause, next or previous by its
 * action, and then stops that start. Any other action only stops it.
 */
package com.elvirio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvirio.util.PreviewPlayer;

/** Takes the preview player notification's actions. */
public class NotificationPlayerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (PreviewPlayer.ACTION_PAUSE_MUSIC.equals(action)) PreviewPlayer.pauseAudio();
        else if (PreviewPlayer.ACTION_NEXT_MUSIC.equals(action)) PreviewPlayer.playNext(this);
        else if (PreviewPlayer.ACTION_PREV_MUSIC.equals(action)) PreviewPlayer.playPrev(this);
        // stopSelf(startId) stops the service only if no newer start has arrived since.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
