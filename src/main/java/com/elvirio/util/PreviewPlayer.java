/*
 * Keeps one shared ExoPlayer in static state and mirrors its state into a media-style notification
 * backed by a MediaSessionCompat. initPlayer creates the player and attaches a
 * PlayerEventListener, which forwards ready, ended, playing and error events to the registered
 * Listener and rebuilds the notification after each one. The notification's three buttons send
 * intents to NotificationPlayerService through playAction, and the media session's seek callback
 * moves the shared player. Because every member is static, all callers share one player, one
 * title, one listener and one notification.
 */
package com.elvirio.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.elvirio.MainActivity;
import com.elvirio.R;
import com.elvirio.service.NotificationPlayerService;

public class PreviewPlayer {
    /**
     * Null until initPlayer runs and again after releasePlayer, so each method here that reads it
     * checks for null first.
     */
    public static ExoPlayer player;
    /**
     * Used as both the notification title and the artist metadata; setting it does not refresh the
     * notification until the next rebuild.
     */
    public static String title;

    /**
     * Keeps a single listener and replaces any earlier one; passing null silences the callbacks,
     * since every call site checks for null.
     */
    public static void setListener(Listener listener) {
        PreviewPlayer.mListener = listener;
    }

    private static Listener mListener;

    public static void startPlay(Context context) {
    }

    /**
     * Builds the player only when none exists, so repeated calls keep the first player, and the
     * listener keeps the first call's context; after releasePlayer a fresh player is built.
     */
    public static void initPlayer(Context context) {
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
            player.addListener(new PlayerEventListener(context));
        }
    }

    public static void playPrev(Context context) {

    }

    public static void playNext(Context context) {

    }

    /**
     * Clears the field after releasing, so a later initPlayer builds a new player and the
     * notification shows no playback state.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.pause();
            player.stop();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Toggles playback: if play was requested and the media has not ended, it pauses; otherwise it
     * resumes.
     */
    public static void pauseAudio() {
        if (player != null) {
            // Playback asked for and not ended counts as playing, also while it is buffering.
            if (player.getPlayWhenReady() && player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                player.pause();
                player.setPlayWhenReady(false);
            } else {
                // An ended player is rewound first, so a toggle after a 30 s clip finishes replays
                // from 0 rather than sitting at 30 s.
                if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
        }
    }

    // Notification
    private static NotificationManagerCompat notificationManager;
    /**
     * The same id is used by notify and cancel, so each rebuild replaces the shown notification
     * instead of adding another.
     */
    private static final int ID = 67484;
    private static final String channel = "dame_mp3_channcel";
    private static Notification notification;
    /** The session of the shown notification; released when the notification is rebuilt or cancelled. */
    private static MediaSessionCompat mediaSession;
    public static final String ACTION_PAUSE_MUSIC = "ACTION_PAUSE_MUSIC";
    public static final String ACTION_NEXT_MUSIC = "ACTION_NEXT_MUSIC";
    public static final String ACTION_PREV_MUSIC = "ACTION_PREV_MUSIC";

    /**
     * Rebuilds the whole notification and a new media session from the player's current state; the
     * listener calls it after every state change, so it must stay cheap and tolerate a null
     * player.
     */
    public static void startNotificationPlayer(Context context) {
        if (notificationManager == null)
            notificationManager = NotificationManagerCompat.from(context);


        {
            String name = "Article Player";
            int importance = NotificationManager.IMPORTANCE_LOW;

            // Channels exist only from Android O; the channel is created on every rebuild, which
            // is harmless because re-creating an existing channel does not change its importance.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channelNotify = new NotificationChannel(channel, name, importance);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channelNotify);
            }
        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The middle button shows a pause icon while playing and a play icon otherwise, but it
        // always sends ACTION_PAUSE_MUSIC, which the service is expected to treat as a toggle.
        int iconNotify = R.drawable.ic_play;
        if (PreviewPlayer.player != null && PreviewPlayer.player.isPlaying()) {
            iconNotify = R.drawable.ic_pause;
        }
        // The previous session is released before a new one replaces it, so at most one session
        // stays active.
        if (mediaSession != null) mediaSession.release();
        mediaSession = new MediaSessionCompat(context, "PlayerService");
        // The compact-view indices 0, 1 and 2 refer to the addAction calls below in their order:
        // previous, play/pause, next.
        @SuppressLint("RestrictedApi") androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(true);
        mediaSession.setFlags(0);
        mediaSession.setActive(true);
        mediaSession.setCallback(new PlayerMediaSessionCallback());

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, title);

        if (PreviewPlayer.player != null) {
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PreviewPlayer.player.getDuration());
        }

        mediaSession.setMetadata(metadataBuilder.build());

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // Seeking is the only advertised action, which is why the session callback handles
        // onSeekTo alone.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_SEEK_TO);
        if (PreviewPlayer.player != null) {
            // Mapping: playing becomes PLAYING at the current position; ended becomes PAUSED at 0,
            // matching pauseAudio's rewind; buffering becomes BUFFERING; any other state becomes
            // PAUSED at the current position; no player becomes NONE.
            if (PreviewPlayer.player.isPlaying()) {
                stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, PreviewPlayer.player.getCurrentPosition(), 1, SystemClock.elapsedRealtime());
            } else {
                if (PreviewPlayer.player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                    stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1, SystemClock.elapsedRealtime());

                } else if (PreviewPlayer.player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                    stateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, PreviewPlayer.player.getCurrentPosition(), 1, SystemClock.elapsedRealtime());

                } else {
                    stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, PreviewPlayer.player.getCurrentPosition(), 1, SystemClock.elapsedRealtime());

                }
            }
        } else {
            stateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0, 1, SystemClock.elapsedRealtime());

        }

        mediaSession.setPlaybackState(stateBuilder.build());

        // Linking the session token lets the system show seek and playback state for this
        // notification.
        style.setMediaSession(mediaSession.getSessionToken());

        // Reordering these addAction calls changes which buttons the compact view shows.
        notification = new androidx.core.app.NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText("")
                .setLargeIcon(icon)
                .addAction(R.drawable.ic_skip_prev, "Previous", playAction(context, 3))
                .addAction(iconNotify, "Pause", playAction(context, 1))
                .addAction(R.drawable.ic_next, "Next", playAction(context, 2))
                .setStyle(style)
                .setContentIntent(contentIntent)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .build();
        notificationManager.notify(ID, notification);
    }

    /**
     * Cancels the same id that notify used, then releases and clears the session so the next
     * rebuild does not release it again.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ID);
        if (mediaSession != null) mediaSession.release();
        mediaSession = null;
    }

    // Mini player
    private static NotificationManagerCompat notificationManagerMiniPlayer;
    private static Notification notificationMiniPlayer;

    /**
     * Maps 1 to pause, 2 to next and 3 to previous; any other value returns null. The value also
     * serves as the request code, so the three PendingIntents stay separate.
     */
    private static PendingIntent playAction(Context context, int value) {
        Intent intent = new Intent(context, NotificationPlayerService.class);
        switch (value) {
            case 1:
                intent.setAction(PreviewPlayer.ACTION_PAUSE_MUSIC);
                break;
            case 2:
                intent.setAction(PreviewPlayer.ACTION_NEXT_MUSIC);
                break;
            case 3:
                intent.setAction(PreviewPlayer.ACTION_PREV_MUSIC);
                break;
            default:
                return null;
        }
        return PendingIntent.getService(context, value, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Seeks only while a player exists; seeks arriving after releasePlayer are ignored.
     */
    static class PlayerMediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onSeekTo(long pos) {
            if (PreviewPlayer.player != null) {
                PreviewPlayer.player.seekTo(pos);
            }
        }
    }

    /**
     * Holds the context passed to initPlayer so every callback can rebuild the notification.
     */
    public static class PlayerEventListener implements Player.Listener {
        private final Context context;

        public PlayerEventListener(Context context) {
            this.context = context;
        }


        /**
         * READY triggers onPlay even while paused, and onIsPlayingChanged may also send onPlay, so
         * listeners can receive it more than once.
         */
        @Override
        public void onPlaybackStateChanged(@Player.State int state) {
            if (state == Player.STATE_READY) {
                if (PreviewPlayer.mListener != null) {
                    PreviewPlayer.mListener.onPlay();
                }
            } else if (state == Player.STATE_ENDED) {
                if (PreviewPlayer.mListener != null) {
                    PreviewPlayer.mListener.onComplete();
                }
            }
            startNotificationPlayer(context);

        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            releasePlayer();
            startNotificationPlayer(context);
            if (PreviewPlayer.mListener != null) {
                PreviewPlayer.mListener.onError();
            }
        }

        @Override
        public void onEvents(@NonNull Player player, Player.Events events) {

        }

        /**
         * Each start or stop of actual playback, including pauses caused by buffering, reaches the
         * listener and refreshes the notification's button and state.
         */
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (!isPlaying) {
                if (PreviewPlayer.mListener != null) {
                    PreviewPlayer.mListener.onPause();
                }
            } else {
                if (PreviewPlayer.mListener != null) {
                    PreviewPlayer.mListener.onPlay();
                }
            }
            startNotificationPlayer(context);
        }
    }

    public interface Listener {
        void onPlay();

        void onPause();

        void onComplete();

        void onError();
    }
}
