/*
 * Plays one media source from a PageInfo into a TextureView inside this FrameLayout and reports
 * the player's life cycle to a PlaybackCallback. When the texture becomes available, openSource
 * wraps it in a Surface, creates or resets the MediaPlayer, picks a URL or a local file as the
 * source, and prepares asynchronously. onPrepared then marks the player ready, stores the duration
 * in the ReadingTimer and seeks to seekPosition. start plays only after that point and schedules
 * progress reporting, whose ticks reach callback.onProgress through the tracker's listener.
 * Destroying the texture, or calling release, tears down the player, its Surface and the timers.
 */
package com.dralafen;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.sdk.util.CommonUtils;
import com.sdk.util.HandlerUtils;

import java.io.FileInputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class VideoPlayerView extends FrameLayout
        implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    /**
     * Surface for the texture view.
     */
    public SurfaceTexture surfaceTexture;
    // Timers
    public Handler handler;
    /**
     * Progress state. progressUpdater writes currentPosition, onPrepared writes limit, and the
     * tracker's listener forwards ticks to callback.onProgress.
     */
    public ReadingTimer progressTracker;
    /**
     * start, seekTo and setPaused clear this flag, and isPaused reads it.
     */
    public boolean paused = false;
    public Context context;
    public PageInfo config;
    public PlaybackCallback callback;
    public TextureView textureView;
    /**
     * Position in milliseconds that onPrepared seeks to. The default of 0 starts from the
     * beginning.
     */
    int seekPosition = 0;
    /**
     * Null until openSource first runs. Later opens reuse it through reset, and releasePlayer sets
     * it back to null.
     */
    MediaPlayer mediaPlayer;
    // the player's output, released when it is replaced or the player is released
    private Surface surface;
    // set once the async prepare has finished; start waits for it
    private boolean prepared = false;
    /**
     * State tracking.
     */
    private boolean audible = true;
    /**
     * Copies the player position into the progress tracker.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // startProgressTimer posts this once with a 300 ms delay. It does not post itself
            // again, so it runs once per start.
            ReadingTimer tracker = VideoPlayerView.this.progressTracker;
            VideoPlayerView view = VideoPlayerView.this;
            // With no player the position stays 0, and a negative position is stored as 0, so the
            // tracker never holds a value below zero.
            int pos = 0;
            if (view.mediaPlayer != null) {
                pos = view.mediaPlayer.getCurrentPosition();
            }

            if (pos < 0) {
                tracker.currentPosition = 0;
            } else {
                tracker.currentPosition = pos;
            }
            if (VideoPlayerView.this.callback != null) {
                PlaybackCallback activeCallback = VideoPlayerView.this.callback;
                VideoPlayerView.this.progressTracker.getRemainingSeconds();
            }

        }
    };
    /**
     * Ties opening and teardown of the player to the lifetime of the TextureView's surface.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
            // Stored before openSource runs, because openSource builds its Surface from this
            // field.
            VideoPlayerView.this.surfaceTexture = surface;
            openSource();
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releasePlayer();
            HandlerUtils.removeCallbacks(handler, progressUpdater);
            if (progressTracker != null) {
                progressTracker.cancelTimer();
            }
            // Returning true lets the view release the SurfaceTexture. The player and the progress
            // timer are stopped first so nothing draws into or reports on a surface going away.
            return true;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * @param context context for the views and the handler
     * @param info    given params
     */
    protected VideoPlayerView(Context context, PageInfo info) {
        super(context);

        this.context = context;
        this.config = info;

        // Width comes from config.pageCount and height from config.pageOffset. Gravity 17 is
        // Gravity.CENTER (CENTER_HORIZONTAL 1 | CENTER_VERTICAL 16).
        this.setLayoutParams(new FrameLayout.LayoutParams(this.config.pageCount, this.config.pageOffset, 17));

        // Bound to the main looper, so progressUpdater runs on the UI thread.
        this.handler = new Handler(this.context.getMainLooper());
        this.progressTracker = new ReadingTimer();
        // The callback is read when each tick arrives, so a callback set after construction still
        // receives progress.
        this.progressTracker.listener = (now, max) -> {
            if (VideoPlayerView.this.callback != null) {
                VideoPlayerView.this.callback.onProgress(now, max);
            }
        };
        this.textureView = new TextureView(context);
        // getLayoutParams returns the object set just above, so the texture view and this view
        // share one params instance.
        this.textureView.setLayoutParams(this.getLayoutParams());
        this.textureView.setSurfaceTextureListener(this.surfaceListener);
        this.addView(this.textureView);
    }

    private void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    private void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Repeats the constructor's setup. Each call makes a new handler and tracker and adds one more
     * TextureView child.
     */
    private void initViews() {
        this.setLayoutParams(new FrameLayout.LayoutParams(this.config.pageCount, this.config.pageOffset, 17));

        this.handler = new Handler(this.context.getMainLooper());
        this.progressTracker = new ReadingTimer();
        this.progressTracker.listener = (now, max) -> {
            if (VideoPlayerView.this.callback != null) {
                VideoPlayerView.this.callback.onProgress(now, max);
            }
        };
        this.textureView = new TextureView(context);
        this.textureView.setLayoutParams(this.getLayoutParams());
        this.textureView.setSurfaceTextureListener(this.surfaceListener);
        this.addView(this.textureView);
    }

    /**
     * Replaces only the handler and the tracker, leaving the views as they are.
     */
    private void initHelpers() {
        this.handler = new Handler(this.context.getMainLooper());
        this.progressTracker = new ReadingTimer();
        this.progressTracker.listener = (now, max) -> {
            if (VideoPlayerView.this.callback != null) {
                VideoPlayerView.this.callback.onProgress(now, max);
            }
        };
    }

    /**
     * The view is always made visible, but playback starts only if a player exists, has finished
     * preparing and is not already playing. A call made before onPrepared does nothing and is not
     * queued.
     */
    public final void start() {
        this.setVisibility(View.VISIBLE);
        if (this.mediaPlayer != null && this.prepared && !this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
            this.startProgressTimer();
            this.paused = false;
        }
    }

    private void startProgressTimer() {
        if (this.progressTracker != null) {
            HandlerUtils.postDelayed(this.handler, this.progressUpdater, 300L);
            // Restart the tracker's tick task on a single-thread scheduler
            ReadingTimer tracker = this.progressTracker;
            // Cancelling first keeps repeated starts from running two tick tasks at once.
            tracker.cancelTimer();
            // A shut-down executor rejects new tasks, so a fresh single-thread scheduler is
            // created when there is none or it has been shut down.
            if (tracker.executor == null || tracker.executor.isShutdown()) {
                tracker.executor = Executors.newSingleThreadScheduledExecutor();
            }
            tracker.tickTask = tracker.new TickTask();
            // First tick after 1000 ms, then one every tracker.period milliseconds.
            tracker.executor.scheduleAtFixedRate(tracker.tickTask, 1000L, tracker.period, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Does nothing without a player. Completion is reported through onSeekComplete.
     */
    final void seekTo(int position) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(position);
            this.paused = false;
        }
    }

    /**
     * The flag and volume change only when a player exists. Audible means 0.5 on each channel, and
     * muted means 0 on both.
     */
    public final void setAudible(boolean audible) {
        if (this.mediaPlayer != null) {
            this.audible = audible;
            if (audible) {
                this.mediaPlayer.setVolume(0.5f, 0.5f);
            } else {
                this.mediaPlayer.setVolume(0.0f, 0.0f);
            }
        }
    }

    /**
     * With no player, this only opens and prepares. onPrepared does not start playback, so start
     * or play must be called again after preparing finishes.
     */
    public final void play() {
        if (this.mediaPlayer != null) {
            this.start();
        } else {
            this.openSource();
        }
    }

    /**
     * Returns true only if a pause actually happened. It returns false when there is no player or
     * it is not playing.
     */
    public final boolean pause() {
        if (this.isPlaying()) {
            this.mediaPlayer.pause();
            if (this.progressTracker != null) {
                this.progressTracker.cancelTimer();
            }
            return true;
        }
        return false;
    }

    public final boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }

    private boolean isTextureReady() {
        return this.textureView != null && this.textureView.isAvailable();
    }

    private void openSource() {
        if (this.isTextureReady()) {
            this.textureView.setVisibility(View.VISIBLE);
            FileInputStream inputStream = null;

            try {
                Surface surface = new Surface(this.surfaceTexture);
                // Cleared so that start refuses to play until this new prepare completes.
                this.prepared = false;
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setOnPreparedListener(this);
                    this.mediaPlayer.setOnCompletionListener(this);
                    this.mediaPlayer.setOnSeekCompleteListener(this);
                    this.mediaPlayer.setOnErrorListener(this);
                    this.mediaPlayer.setScreenOnWhilePlaying(true);
                } else {
                    // Resetting returns the reused player to its idle state, so a new data source
                    // can be set.
                    this.mediaPlayer.reset();
                }
                // Preview and background placements are always muted, on both newly created and
                // reset players.
                if (PageInfo.Placement.PREVIEW == this.config.placement
                        || PageInfo.Placement.BACKGROUND == this.config.placement) {
                    audible = false;
                    setAudible(audible);
                }

                // config.title is the source when CommonUtils.isUrl accepts it. Otherwise
                // config.file is opened as a local file.
                if (CommonUtils.isUrl(this.config.title)) {
                    this.mediaPlayer.setDataSource(this.context, Uri.parse(this.config.title));
                } else {
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    inputStream = new FileInputStream(this.config.file);
                    // The player does not need the descriptor kept open once setDataSource
                    // returns, so the finally block can close the stream.
                    this.mediaPlayer.setDataSource(inputStream.getFD());
                }

                this.mediaPlayer.setSurface(surface);
                // The old Surface is released only after the player has switched to the new one,
                // so the player never draws into a released surface.
                if (this.surface != null) {
                    this.surface.release();
                }
                this.surface = surface;
                // Preparation is asynchronous. The duration and the initial seek are applied in
                // onPrepared, and start waits for it.
                this.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Any failure while opening is reported through the same onPlaybackError path as a
                // playback error.
                if (this.callback != null) {
                    this.callback.onPlaybackError();
                }
            } finally {
                // Runs on both success and failure. On the URL path inputStream is still null
                // here.
                CommonUtils.closeQuietly(inputStream);
            }

        }
    }

    /**
     * Rewinds to 0 only when nothing is playing. It zeroes the tracker at once, so progress reads
     * 0 before the seek completes.
     */
    private void resetAndShow() {
        this.setVisibility(View.VISIBLE);
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
            if (this.progressTracker != null) {
                this.progressTracker.currentPosition = 0;
            }
            this.seekTo(0);
        }
    }

    private boolean isPaused() {
        return this.paused;
    }

    /**
     * The player's own position, unlike getTrackerPosition, which asks the tracker.
     */
    private int getCurrentPosition() {
        return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    private int getTrackerPosition() {
        return this.progressTracker != null ? this.progressTracker.getElapsedMillis() : 0;
    }

    /**
     * Fits the video's pixel size into the pageCount by pageOffset box using
     * ViewUtils.computeFittedSize, then centers it. The player reports 0 for both sizes until the
     * video size is known.
     */
    public final void resizeToVideo() {
        if (this.mediaPlayer != null && this.textureView != null) {
            Point point = ViewUtils.computeFittedSize(this.config.pageCount,
                    this.config.pageOffset, this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
            this.setLayoutParams(new FrameLayout.LayoutParams(point.x, point.y, 17));
            this.textureView.setLayoutParams(this.getLayoutParams());
        }
    }

    /**
     * Performs the same steps as resizeToVideo.
     */
    public final void refitToVideo() {
        if (this.mediaPlayer != null && this.textureView != null) {
            Point point = ViewUtils.computeFittedSize(this.config.pageCount,
                    this.config.pageOffset, this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
            this.setLayoutParams(new FrameLayout.LayoutParams(point.x, point.y, 17));
            this.textureView.setLayoutParams(this.getLayoutParams());
        }
    }

    /**
     * Full teardown. The player stops first, then pending progress posts are removed, and the
     * tracker's listener is cleared before its timer is cancelled so no late tick reaches the
     * callback. Because config and context are nulled at the end, openSource and the constructor's
     * other paths cannot be used afterwards.
     */
    private void release() {
        if (this.textureView != null) {
            this.textureView.destroyDrawingCache();
            this.textureView = null;
        }

        this.releasePlayer();
        HandlerUtils.removeCallbacks(this.handler, this.progressUpdater);
        if (this.progressTracker != null) {
            ReadingTimer tracker = this.progressTracker;
            tracker.listener = null;
            tracker.cancelTimer();
            tracker.entries.clear();
            tracker.entries = null;
            this.progressTracker = null;
        }

        this.removeAllViews();
        this.handler = null;
        this.surfaceTexture = null;
        this.callback = null;
        this.config = null;
        this.context = null;
    }

    /**
     * The player is reset and released before its Surface is released. Both fields are set to
     * null, so a second call does nothing.
     */
    public final void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.callback != null) {
            this.callback.onPlaybackCompleted();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (this.callback != null) {
            this.callback.onPlaybackError();
        }
        return true;
    }

    /**
     * Runs when prepareAsync finishes. The ready flag is set first, then onStart is reported, then
     * the duration in milliseconds becomes the tracker limit, and finally the player seeks to
     * seekPosition. For example, a seekPosition of 15000 begins at 15 s and then triggers
     * onSeekComplete.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.prepared = true;
        if (this.callback != null) {
            this.callback.onStart();
        }

        this.progressTracker.limit = this.mediaPlayer.getDuration();
        this.seekTo(this.seekPosition);
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        if (this.callback != null) {
            this.callback.onSeekCompleted();
        }

    }

    /**
     * onStart follows preparation, onProgress comes from tracker ticks, onSeekCompleted follows
     * each seek, and onPlaybackError covers both open failures and player errors.
     */
    public interface PlaybackCallback {
        void onStart();

        void onProgress(int current, int max);

        void onSeekCompleted();

        void onPlaybackCompleted();

        void onPlaybackError();

        void onStop();
    }
}
