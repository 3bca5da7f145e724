/*
 * Searches a streaming service for a keyword passed in the launching Intent, lists the stream
 * results page by page, and lets each result be saved as audio or video or previewed in an
 * embedded player. SearchAsync fetches one page per run, reading and then advancing the shared
 * nextPage cursor, and appends only stream items to dataList, the list the adapter renders.
 * Adapter callbacks go through download to StreamInfoAsync with a type code (1 audio file, 2 video
 * file, 3 preview), which resolves the stream URLs and then either starts a file download through
 * handleDownload or plays audio through the static PreviewPlayer. Each download gets a progress
 * notification and a broadcast receiver keyed by file name, so the notification's cancel action
 * stops that task; onDestroy unregisters the receivers.
 */
package com.elvirio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.google.android.exoplayer2.MediaItem;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.UnifiedListenerManager;
import com.elvirio.adapter.SearchAdapter;
import com.elvirio.databinding.ActivitySearchBinding;
import com.elvirio.util.DialogHelper;
import com.elvirio.util.NotificationSampleListener;
import com.elvirio.util.PreviewPlayer;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.search.SearchInfo;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Serves as click listener only for the close button of the preview area.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    ActivitySearchBinding bind;
    SearchAdapter adapter;
    String keyword;
    DialogHelper dialogHelper;
    /**
     * Passed unchanged into every search query; nothing in this class fills it, so queries go out
     * with an empty content filter list.
     */
    List<String> contentFilter= new ArrayList<>();
    String sortFilter="";
    /**
     * Cursor for the next search page, written only by SearchAsync on its background thread; null
     * both before the first search and after the last page, which the scroll listener tells apart
     * by whether dataList is empty.
     */
    Page nextPage;
    /**
     * Same service index is used for searching and for resolving stream info, so a result's URL is
     * always looked up on the service that returned it.
     */
    int serviceId=0;
    /**
     * The same list instance is handed to SearchAdapter, so it must be appended to and never
     * replaced; SearchAsync adds to it on the UI thread and notifies the adapter.
     */
    List<InfoItem> dataList= new ArrayList<>();

    private Ads interInstance;
    private Ads bannerInstance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bind= ActivitySearchBinding.inflate(getLayoutInflater());

        setContentView(bind.getRoot());
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        Ads.initLibrary(this);

        interInstance = Ads.getInstance(this)
                .loadInterstitialAds("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Every banner callback is empty, so ad load or display failures change nothing on screen.
        bannerInstance = Ads.getInstance(this)
                .loadBannerAd(findViewById(R.id.banner_ad_view_search), new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(@NonNull MaxAd maxAd) {

                    }

                    @Override
                    public void onAdCollapsed(@NonNull MaxAd maxAd) {

                    }

                    @Override
                    public void onAdLoaded(@NonNull MaxAd maxAd) {

                    }

                    @Override
                    public void onAdDisplayed(@NonNull MaxAd maxAd) {

                    }

                    @Override
                    public void onAdHidden(@NonNull MaxAd maxAd) {

                    }

                    @Override
                    public void onAdClicked(@NonNull MaxAd maxAd) {

                    }

                    @Override
                    public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {

                    }

                    @Override
                    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {

                    }
                }).showBanner();

        // Must follow the interstitial load, since initView calls interInstance.showInterstitial.
        initView();


    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.search));

        bind.closePlayer.setOnClickListener(this);

        // A timeout of 0 stops auto-hiding, and with hide-on-touch off the player controls stay on
        // screen the whole time.
        bind.exoPlayer.setControllerShowTimeoutMs(0);
        bind.exoPlayer.setControllerHideOnTouch(false);

        interInstance.showInterstitial();

        Toasty.info(this, R.string.info_anuncio, Toast.LENGTH_LONG, true).show();

        keyword= getIntent().getStringExtra("keyword");

        dialogHelper= new DialogHelper(this);

        bind.searchList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter has to exist before the first SearchAsync finishes, because its
        // onPostExecute notifies it.
        initItemsView();

        // Without a keyword no first search is started here.
        if(keyword==null) {
            showMessage("Search keyword is invalid.");
            return;
        }
        new SearchAsync().execute();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up button closes the screen; the event is still passed on to the superclass.
        if(item.getItemId()== android.R.id.home) finish();

        return super.onOptionsItemSelected(item);
    }

    private void initItemsView() {

        bind.searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Bottom of the list reached once scrolling stops, load the next page if there is
                // one, or the first page again while nothing is listed
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (nextPage != null || dataList.isEmpty())
                        && !recyclerView.canScrollVertically(1)) {
                    new SearchAsync().execute();
                }

            }
        });


        adapter= new SearchAdapter(this, dataList);
        adapter.setListener(new SearchAdapter.Listener() {
            @Override
            public void onMusic(InfoItem infoItem, int position) {
                // The casts hold because SearchAsync only ever adds STREAM items to dataList.
                download((StreamInfoItem) infoItem, 1);
            }

            @Override
            public void onVideo(InfoItem infoItem, int position) {
                download((StreamInfoItem) infoItem, 2);
            }

            @Override
            public void onPlay(InfoItem infoItem, int position) {
                download((StreamInfoItem) infoItem, 3);
            }

        });
        bind.searchList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Hides the preview area and makes the same three PreviewPlayer calls, in the same order,
        // as onDestroy.
        if(v== bind.closePlayer) {
            bind.playArea.setVisibility(View.GONE);
            PreviewPlayer.releasePlayer();
            PreviewPlayer.startNotificationPlayer(this);
            PreviewPlayer.cancelNotification(this);
        }
    }


    /**
     * Overwritten by each download: initListener sets it and handleDownload reads it right after,
     * so those two calls must stay in that order.
     */
    NotificationSampleListener listener;
    CancelReceiver cancelReceiver;
    List<CancelReceiver> cancelReceivers= new ArrayList<>();


    /**
     * Builds the per-file notification listener. All cancel PendingIntents use request code 0, but
     * the action includes the file name, so each distinct name gets its own PendingIntent; a
     * repeated name reuses and updates the existing one through FLAG_UPDATE_CURRENT.
     */
    private void initListener(File file) {
        listener= new NotificationSampleListener(this);
        Intent cancelIntent = new Intent(CancelReceiver.ACTION + file.getName());
        // FLAG_IMMUTABLE is mandatory for PendingIntents from API 31 (S) on; the broadcast carries
        // no extras, so it never needs to be mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listener.setCancelIntent(PendingIntent.getBroadcast(SearchActivity.this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            listener.setCancelIntent(PendingIntent.getBroadcast(SearchActivity.this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        listener.setFile(file);
        listener.initNotification();
    }

    /**
     * The filter action is ACTION plus the task's file name, the same string initListener put in
     * the cancel Intent, since handleDownload gives both the same name; the list keeps every
     * receiver for unregistering in onDestroy.
     */
    private void initCancelReceiver(DownloadTask task) {
        IntentFilter intentFilter = new IntentFilter(CancelReceiver.ACTION + task.getFilename());
        cancelReceiver= new CancelReceiver(task);
        cancelReceivers.add(cancelReceiver);
        registerReceiver(cancelReceiver, intentFilter);
    }


    /**
     * format is the StreamInfoAsync type code: 1 audio file, 2 video file, 3 audio preview.
     */
    private void download(StreamInfoItem item, int format) {
        new StreamInfoAsync(format).execute(item);
    }


    class StreamInfoAsync extends AsyncTask<StreamInfoItem, Void, StreamInfo>
    {
        public int type=0;

        public StreamInfoAsync(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogHelper.showProgressDialog("Cargando...");
        }

        @Override
        protected StreamInfo doInBackground(StreamInfoItem... streamInfoItems) {
            StreamInfo info= null;
            try {
                // Network lookup off the UI thread; any exception yields null, which onPostExecute
                // reports as a download error.
                info = StreamInfo.getInfo(NewPipe.getService(serviceId), streamInfoItems[0].getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(StreamInfo streamInfo) {
            // Closed before the null check so the progress dialog also disappears on failure.
            dialogHelper.closeDialog();
            super.onPostExecute(streamInfo);
            if(streamInfo==null) { showMessage("Error en la descarga."); return;}

            String title= streamInfo.getName();
            // Keeps only whitespace, parentheses, letters and digits of any script, so
            // "Song: Live / 2" becomes "Song Live  2". A title with no such characters leaves just
            // the extension as the file name.
            title= title.replaceAll("[^\\s()\\p{L}\\p{M}\\p{N}]", "");

            if(type==1)
            {
                List<AudioStream> audioStreams= streamInfo.getAudioStreams();
                if(audioStreams==null || audioStreams.isEmpty()) { showMessage("Audio stream is not exit."); return;}

                // Picks the highest-bitrate M4A stream. The strict comparison from 0 skips streams
                // with bitrate 0 and keeps the first on ties: M4A 128, WEBM 160, M4A 48 selects
                // the 128 M4A.
                int br= 0; AudioStream stream= null;
                for(AudioStream item: audioStreams) {
                    if(item.getBitrate()>br && item.getFormat().name.equalsIgnoreCase("M4A")) {
                        br= item.getBitrate();
                        stream= item;
                    }
                }

                String extension= "m4a";
                // With no M4A stream of positive bitrate, the first stream in the list is used and
                // the extension becomes its format name in lower case.
                if(stream==null) {
                    stream= audioStreams.get(0);
                    extension= stream.getFormat().name.toLowerCase();
                }
                // getContent supplies the stream URL; the file lands in the app's folder under
                // Downloads with the cleaned title as its name.
                handleDownload(SearchActivity.this, stream.getContent(), title+ "."+ extension);
            }
            else if(type==2)
            {
                List<VideoStream> streams= streamInfo.getVideoStreams();
                if(streams==null || streams.isEmpty()) { showMessage("Video stream is not exit."); return;}

                // Same selection as the audio branch, over MPEG-4 video streams: MPEG-4 720, WEBM
                // 900, MPEG-4 360 by bitrate selects the 720 one and saves it as .mp4.
                int br= 0; VideoStream stream= null;
                for(VideoStream item: streams) {
                    if(item.getBitrate()>br && item.getFormat().name.equalsIgnoreCase("MPEG-4")) {
                        br= item.getBitrate();
                        stream= item;
                    }
                }

                String extension= "mp4";
                if(stream==null) {
                    stream= streams.get(0);
                    extension= stream.getFormat().name.toLowerCase();
                }
                handleDownload(SearchActivity.this, stream.getContent(), title+ "."+ extension);
            }
            else if(type==3)
            {
                // Same M4A selection and fallback as type 1, but the stream is played, not saved,
                // so no extension is needed.
                List<AudioStream> audioStreams= streamInfo.getAudioStreams();
                if(audioStreams==null || audioStreams.isEmpty()) { showMessage("Audio stream is not exit."); return;}

                int br= 0; AudioStream stream= null;
                for(AudioStream item: audioStreams) {
                    if(item.getBitrate()>br && item.getFormat().name.equalsIgnoreCase("M4A")) {
                        br= item.getBitrate();
                        stream= item;
                    }
                }
                if(stream==null) {
                    stream= audioStreams.get(0);
                }

                // PreviewPlayer holds static state, so a new preview replaces the title, player
                // and listener of any earlier one.
                PreviewPlayer.title= title;
                PreviewPlayer.initPlayer(SearchActivity.this);
                PreviewPlayer.setListener(new PreviewPlayer.Listener() {
                    @Override
                    public void onPlay() {

                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onComplete() {
                        // On completion only the player view is hidden, leaving the close button's
                        // area visible; on error the whole play area goes.
                        bind.exoPlayer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        bind.playArea.setVisibility(View.GONE);
                    }
                });
                // initPlayer must have run first, as it is the call here before
                // PreviewPlayer.player is read.
                bind.exoPlayer.setPlayer(PreviewPlayer.player);
                MediaItem item = MediaItem.fromUri(stream.getContent());
                PreviewPlayer.player.setMediaItem(item);
                PreviewPlayer.player.prepare();
                PreviewPlayer.player.play();
                bind.playArea.setVisibility(View.VISIBLE);
                bind.exoPlayer.setVisibility(View.VISIBLE);
                PreviewPlayer.startNotificationPlayer(SearchActivity.this);
            }
        }
    }


    /**
     * Always returns true; failures surface through the notification listener, not the return
     * value. The full file path is built only for the notification, while the task gets the folder
     * and name separately.
     */
    public boolean handleDownload(Context context, String url, String name) {
        File file= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + getPackageName()
                + File.separator + name);
        File dir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                +File.separator + getPackageName()
                + File.separator);

        // One connection per file, no skipping of an already completed file of the same name,
        // progress callbacks at most every 100 ms, and callbacks left on the download thread
        // instead of the UI thread.
        DownloadTask task = new DownloadTask.Builder(url, dir)
                .setFilename(name)
                .setFilenameFromResponse(false)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(1)
                .setPreAllocateLength(false)
                .setMinIntervalMillisCallbackProcess(100)
                .setWifiRequired(false)
                .setAutoCallbackToUIThread(false)
                .setPriority(0)
                .setReadBufferSize(4096)
                .setFlushBufferSize(16384)
                .setSyncBufferSize(65536)
                .setSyncBufferIntervalMillis(2000)
                .build();


        // The listener and receiver are set up before the task is enqueued, so a cancel from the
        // notification always finds its receiver registered.
        initListener(file);

        initCancelReceiver(task);

        GlobalTaskManager.getImpl().attachListener(task, listener);
        // Listeners attached for this task id are detached once the task ends, so finished
        // downloads leave nothing behind in the shared manager.
        GlobalTaskManager.getImpl().addAutoRemoveListenersWhenTaskEnd(task.getId());
        GlobalTaskManager.getImpl().enqueueTask(task, listener);

        return true;
    }


    /**
     * Holder-class singleton: the JVM creates INSTANCE once, on the first getImpl call, and the
     * same instance then serves every SearchActivity.
     */
    static class GlobalTaskManager {

        /**
         * One UnifiedListenerManager routes callbacks for all downloads started from any instance
         * of this screen.
         */
        private UnifiedListenerManager manager;

        private GlobalTaskManager() {
            manager = new UnifiedListenerManager();
        }

        static GlobalTaskManager getImpl() {
            return GlobalTaskManager.ClassHolder.INSTANCE;
        }

        void addAutoRemoveListenersWhenTaskEnd(int taskId) {
            manager.addAutoRemoveListenersWhenTaskEnd(taskId);
        }

        void attachListener(DownloadTask task, DownloadListener listener) {
            manager.attachListener(task, listener);
        }

        /**
         * Enqueues the task with the manager's unified listener, which forwards events to the
         * listeners attached for that task.
         */
        void enqueueTask(DownloadTask task, DownloadListener listener) {
            manager.enqueueTaskWithUnifiedListener(task, listener);
        }

        private static class ClassHolder {
            private static final GlobalTaskManager INSTANCE = new GlobalTaskManager();
        }
    }

    /**
     * Cancels the task given at construction. Each download registers a new receiver, kept in
     * cancelReceivers until onDestroy, and overwrites the cancelReceiver field.
     */
    static class CancelReceiver extends BroadcastReceiver {

        /**
         * With the download's file name appended, must match both the Intent built in
         * initListener and the IntentFilter in initCancelReceiver.
         */
        static final String ACTION = "cancelOkdownload";

        private DownloadTask task;

        CancelReceiver(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops only the task this receiver was built with, whichever broadcast arrives
            // through its filter.
            task.cancel();
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Fetches one results page per run, picking the first page or the next one from nextPage.
     */
    class SearchAsync extends AsyncTask<Void, Void, List<InfoItem>>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogHelper.showProgressDialog("Buscando...");
        }

        @Override
        protected List<InfoItem> doInBackground(Void... voids) {
            List<InfoItem> data=null;
            try {
                // A null nextPage sends the call to the first-page search; the scroll listener makes
                // that call only while nothing is listed.
                if(nextPage==null)
                {
                    // getRelatedItems may include non-stream entries such as channels or
                    // playlists; onPostExecute drops them.
                    SearchInfo info= SearchInfo.getInfo(NewPipe.getService(serviceId), NewPipe.getService(serviceId).getSearchQHFactory().fromQuery(keyword, contentFilter, sortFilter));
                    nextPage= info.getNextPage();
                    data= info.getRelatedItems();
                }
                else
                {
                    ListExtractor.InfoItemsPage<InfoItem> moreItems =
                            SearchInfo.getMoreItems(
                                    NewPipe.getService(serviceId),
                                    NewPipe.getService(serviceId).getSearchQHFactory().fromQuery(keyword, contentFilter, sortFilter),
                                    nextPage);
                    // A null next page marks the last page, after which scrolling to the bottom no
                    // longer loads more while items are listed.
                    nextPage= moreItems.getNextPage();
                    data= moreItems.getItems();
                }
            } catch (Exception e) {
                // On failure the cursor is left as it was, so the next scroll to the bottom
                // retries the same page.
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<InfoItem> infoItems) {
            super.onPostExecute(infoItems);
            // Closed before the null check so a failed search also dismisses the dialog.
            dialogHelper.closeDialog();
            if(infoItems==null) return;

            // With 20 items listed and a page of 20 holding 18 streams, start is 20 and 18 rows
            // are inserted from position 20.
            int start= dataList.size();
            for(InfoItem item: infoItems) {
                if(item.getInfoType()== InfoItem.InfoType.STREAM) {
                    dataList.add(item);
                }
            }
            // Only the items appended by this page are new.
            adapter.notifyItemRangeInserted(start, dataList.size()- start);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same PreviewPlayer shutdown sequence as the close button, then every receiver registered
        // by a download is unregistered.
        PreviewPlayer.releasePlayer();
        PreviewPlayer.startNotificationPlayer(this);
        PreviewPlayer.cancelNotification(this);
        for(CancelReceiver receiver: cancelReceivers) unregisterReceiver(receiver);
    }
}
