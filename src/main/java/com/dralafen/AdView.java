package com.dralafen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.dralafen.util.CommonUtils;
import com.dralafen.util.HandlerUtils;

public final class AdView extends FrameLayout {

    public Context context;
    public PageInfo adData;
    public VideoPlayerView videoView;
    public Handler handler;
    public AdViewListener adViewListener;
    public PlayStatus status = PlayStatus.NONE;
    private boolean playStarted = false;
    boolean playerReady = false;
    private boolean skipShown = false;
    private boolean endCardShown = false;
    boolean clickableCardOpen = false;
    boolean inWindow = false;
    boolean clickableButtonShown = false;
    boolean clickableEnabled = true;
    public WindowManager windowManager;
    public EndCardView endCardView;
    public EndCardView clickableCardView;
    public ButtonImageView skipButton;
    public ToggleImageView soundButton;
    public LabelView clickableCardButton;
    public EndCardView privacyCardView;
    public ControlButton privacyButton;
    public FrameLayout dimLayer;
    private int buttonWidth;
    private int buttonHeight;
    private int skipButtonWidth;
    private int skipButtonHeight;

    // handles enabling and disabling behaviour based on visibility
    private Runnable visibilityChecker = new Runnable() {
        @Override
        public void run() {
            // Only an Activity context can receive the UI work, so any other context stops the
            // visibility loop entirely.
            if (context != null && context instanceof Activity) {
                if (getParent() != null && videoView != null) {
                    Runnable onVisible = new Runnable() {
                        @Override
                        public void run() {
                            if (videoView == null) {
                                return;
                            }
                            // The explicit pause flag keeps a user or programmatic pause from
                            // being undone here; only playback that stopped without that flag is
                            // restarted.
                            if (!videoView.isPlaying() && !videoView.paused) {
                                // resume or play depending on  state
                                if (playStarted == false) {
                                    play();
                                } else {
                                    resumePlayback(false);
                                }
                                clickableEnabled = true;
                            }
                        }
                    };
                    Runnable onInvisible = new Runnable() {
                        @Override
                        public void run() {
                            if (videoView == null) {
                                return;
                            }
                            if (videoView.isPlaying() && !videoView.paused) {
                                // pause while off screen
                                pausePlayback(false);
                                clickableEnabled = false;
                            }
                        }
                    };

                    // The visible or invisible action is chosen on this thread but run on the
                    // activity, so both runnables re-check videoView for null, since release may
                    // have cleared it in between.
                    HandlerUtils.runOnActivity((Activity) context, ViewUtils.isViewVisible(AdView.this) ? onVisible : onInvisible);
                    // re-schedule
                    HandlerUtils.postDelayed(handler, visibilityChecker, 1000);
                }
            }
        }};

    public AdView(Context context, PageInfo adData) {
        super(context);
        this.context = context;
        this.adData = adData;
        initViews();
    }

    /**
     * Timer mode exists only for placementThree; the handler thread and the visibility checker are
     * created and scheduled only in that mode.
     */
    final boolean isTimerEnabled() {
        return PageInfo.Placement.placementThree == adData.pageIndex;
    }

    /**
     * Play the ad
     */
    final void play() {
        // A finished ad is left alone only while the player is not ready; with a ready player,
        // play continues and may restart it.
        if (!playerReady && PlayStatus.FINISH == status) {
            // ad is already finished, don't do anything
            return;
        }

        // hide end card (if possible!)
        if (endCardView != null) {
            endCardView.setVisibility(INVISIBLE);
            endCardView.resume();
        }
        if (videoView != null) {
            videoView.refitToVideo();
        }

        // A paused ad is routed through resumePausedAd, which resumes playback after checking the
        // card, window and visibility guards.
        if (PlayStatus.PAUSE == status) {
            // ad is paused, resume playback
            resumePausedAd();
            return;
        }

        // NONE means resumeAd has not yet run, so nothing is started; resumeAd sets PLAY before
        // calling here.
        if (PlayStatus.NONE == status) {
            return;
        }

        restartTimer();

        // When off screen, the method returns before starting the video, so status stays unchanged
        // and the visibility checker can call play again later.
        if (ViewUtils.isViewVisible(this)) {
            // fire play event only on the first start
            if (PlayStatus.PLAY == status && adViewListener != null) {
                adViewListener.onPlay();
            }
        } else {
            return;
        }

        if (videoView != null) {
            videoView.start();
        }
        setViewStatus(PlayStatus.PLAYBACK);
        playStarted = true;
    }

    /**
     * cancelTimer runs before the post so that repeated calls never queue more than one
     * visibilityChecker.
     */
    private void restartTimer() {
        if (!isTimerEnabled()) {
            return;
        }
        
        cancelTimer();
        HandlerUtils.postDelayed(handler, visibilityChecker, 1000);
    }

    /**
     * Replays the ad from the start and resets the overlay buttons
     */
    public final void replay() {

        if (videoView == null) {
            return;
        }

        setViewStatus(PlayStatus.PLAY);

        // reset skip button visibility
        if (skipButton != null) {
            skipShown = false;
            skipButton.setVisibility(View.INVISIBLE);
        }

        // reset privacy button visibility
        if (privacyButton != null) {
            endCardShown = false;
            privacyButton.setVisibility(View.INVISIBLE);
        }

        // this is like a reset operation
        if (adViewListener != null) {
            adViewListener.onReplay();
        }

        // show video view (in case we're showing an end card)
        videoView.setVisibility(VISIBLE);
        if (videoView.mediaPlayer != null && !videoView.mediaPlayer.isPlaying()) {
            // replay
            if (videoView.progressTracker != null) {
                videoView.progressTracker.elapsed = 0;
            }
            videoView.seekTo(0);
        }

        // reset clickable card
        if (clickableCardButton != null) {
            clickableCardButton.setVisibility(View.INVISIBLE);
        }
        clickableButtonShown = false;
    }

    /**
     * Resumes playback of a paused ad. Shows the end card again if the ad has finished
     */
    public final void resumePausedAd() {
        // ignore while the clickable card is showing
        if (clickableCardOpen) {
            return;
        }

        // ignore while the privacy window is open
        if (inWindow) {
            return;
        }

        // in timer mode, only resume while visible
        if (isTimerEnabled() && !clickableEnabled) {
            return;
        }

        if (endCardView != null && PlayStatus.FINISH == status) {
            // ad finished, ensure end card is shown
            endCardView.show();
        }

        // Before the player reports onStart, there is nothing to resume; the end card may still be
        // shown above.
        if (!playerReady) {
            // ad not ready
            return;
        }

        resumePlayback(true);
    }

    /**
     * Pause playback if the ad is currently playing. Returns true if playback was paused, false if no changes were necessary
     */
    public final boolean pauseIfPlaying() {
        // if clickable card is showing, ignore pause
        if (clickableCardOpen) {
            return false;
        }

        // if privacy window is open, ignore pause
        if (inWindow) {
            return false;
        }

        if (endCardView != null && PlayStatus.FINISH == status) {
            // ad finished, pause end card
            endCardView.pause();
        }

        if (!playerReady) {
            // ad not ready
            return false;
        }

        return pausePlayback(true);
    }

    /**
     * Starts or resumes the ad (playback or display)
     */
    public final void resumeAd() {
        if (clickableCardOpen) {
            // do not resume
            return;
        }

        if (inWindow) {
            return;
        }

        if (PlayStatus.FINISH == status) {
            // ad has finished, resume end card and show the video view
            if (endCardView != null) {
                endCardView.resume();
            }
            if (videoView != null) {
                videoView.setVisibility(VISIBLE);
            }
            return;
        }

        if (PlayStatus.PAUSE == status) {
            // ad is paused, resume playback

            // disable programatic pause
            if (videoView != null) {
                // Clears the suspend flag so resumePlayback is not blocked by its paused-video
                // guard.
                videoView.paused = false;
            }
            resumePausedAd();
            return;
        }

        // With loaded set, initViews created no video view, so the only content is the end card;
        // onPlay and onFinished(false) are fired to keep the listener's event sequence complete.
        if (adData.loaded) {
            // no video to play, go straight to the end card
            if (endCardView != null) {
                setViewStatus(PlayStatus.FINISH);
                endCardView.resume();
                showEndCard();

                // fire events
                if (adViewListener != null) {
                    adViewListener.onPlay();
                    adViewListener.onFinished(false);
                }
            }
            return;
        }

        // ad is not yet complete, set play state and attempt to play ad
        setViewStatus(PlayStatus.PLAY);
        play();
    }

    /**
     * Safeguarded pause method. returns true if paused
     */
    private boolean pausePlayback(boolean setPauseState) {
        if (PlayStatus.PLAYBACK != status) {
            // ad is not playing movie, ignore
            return false;
        }

        setViewStatus(PlayStatus.PAUSE);
        if (adViewListener != null) {
            adViewListener.onPause();
        }

        if (setPauseState) {
            cancelTimer();
        }

        // Status is already PAUSE and onPause has fired even if the video view is null or its
        // pause fails.
        return videoView != null && videoView.pause();
    }

    /**
     * Safeguarded resume method
     */
    private void resumePlayback(boolean resumeTimer) {
        if (PlayStatus.PAUSE != status) {
            // ad is not paused, resuming does not make sense
            return;
        }

        if (videoView != null && videoView.paused) {
            // protection against erroneous pause
            return;
        }

        setViewStatus(PlayStatus.RESUME);
        if (adViewListener != null) {
            adViewListener.onResume();
        }

        if (videoView != null) {
            // Status passes through RESUME and reaches PLAYBACK only when a video view exists;
            // without one it stays in RESUME.
            videoView.play();
            setViewStatus(PlayStatus.PLAYBACK);
        }

        if (resumeTimer) {
            restartTimer();
        }
    }

    /**
     * Pauses playback and marks the video as suspended so it is not resumed automatically
     */
    private void setVideoSuspended() {
        if (pauseIfPlaying() && videoView != null) {
            videoView.paused = true;
        }
    }

    /**
     * Skip the ad. Works only if ad is already displaying or in playback mode
     */
    private void skip() {
        // safeguard player
        if (videoView != null) {
            videoView.pause();
        }

        // event
        if (adViewListener != null) {
            adViewListener.onSkip();
        }

        // finish player state
        setViewStatus(PlayStatus.SKIP);

        if (adData.source.enabled && CommonUtils.isOnline(context)) {
            finishAd();
            return;
        }

        close();
    }

    /** called when movie playback completes **/
    private void onMovieFinished() {
        if (PlayStatus.PLAYBACK != status) {
            // ad has already finished, ignore
            return;
        }

        // kill timer if enabled
        cancelTimer();

        // mark ad as finished
        setViewStatus(PlayStatus.FINISH);

        // callback
        if (adViewListener != null) {
            adViewListener.onFinished(true);
        }

        // handle endcard / options stuffs here
        finishAd();
    }

    final void setViewStatus(PlayStatus s) {
        status = s;
    }

    /**
     * onClose reports whether the ad had finished, so status must be read before it is overwritten
     * with CLOSE. This assumes the view still has a parent.
     */
    final void close() {
        if (adViewListener != null) {
            // tells the listener whether the ad had finished before closing
            adViewListener.onClose(PlayStatus.FINISH == status);
        }

        // state
        setViewStatus(PlayStatus.CLOSE);

        // views
        ((ViewGroup)getParent()).removeView(this);
    }

    private void showEndCard() {
        if (videoView != null) {
            videoView.setVisibility(INVISIBLE);
        }

        endCardView.setVisibility(VISIBLE);
        endCardView.bringToFront();
        endCardView.show();
    }

    // clickable card close  - alwayes resumes playback
    private void hideClickableCard() {
        clickableCardOpen = false;
        resumePlayback(true);

        // show video view (in case we're showing an end card)
        videoView.setVisibility(VISIBLE);

        clickableCardView.setVisibility(INVISIBLE);
        clickableCardView.pause();
    }

    private void showClickableCard() {
        if (clickableCardOpen) {
            return;
        }
        clickableCardOpen = true;

        // pause player
        pausePlayback(true);

        // hide video view
        videoView.setVisibility(INVISIBLE);

        // show card
        clickableCardView.setVisibility(VISIBLE);
        clickableCardView.bringToFront();
        clickableCardView.show();
        clickableCardView.resume();
    }

    /**
     * Shows the end card if there is one, otherwise closes the ad and opens the end card url if set
     */
    final void finishAd() {
        if (endCardView != null) {
            showEndCard();
            return;
        }

        if (adData != null) {
            String path = adData.path;
            if (CommonUtils.isNotEmpty(path)) {
                close();
                openUrl(PageWebView.UrlKind.KIND_PRIMARY, ViewUtils.rewriteScheme(path));
                return;
            }
        }

        close();
    }

    /**
     * The window manager and its window are created once on first use; later calls only show the
     * existing card again. inWindow keeps the method from running twice.
     */
    private void showWindowOverlay() {
        if (inWindow) {
            return;
        }
        inWindow = true;

        // pause player
        pausePlayback(true);

        privacyCardView.show();
        privacyCardView.resume();

        if (windowManager == null) {
            // create window manager
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the windows behind it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            windowManager.addView(privacyCardView, params);
        }

        // show view
        privacyCardView.setVisibility(View.VISIBLE);
        privacyCardView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Hides the privacy card overlay and resumes playback
     */
    public final void dismissWindow() {
        inWindow = false;

        // resume player
        resumePlayback(true);

        privacyCardView.pause();
        privacyCardView.setVisibility(GONE);
    }

    /**
     * Destructor.
     */
    private void release() {
        cancelTimer();

        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        if (endCardView != null) {
            endCardView.release();
            endCardView = null;
        }

        if (clickableCardView != null) {
            clickableCardView.release();
            clickableCardView = null;
        }

        if (privacyCardView != null) {
            // handle edge cases
            if (windowManager != null) {
                // The window is removed only if it was ever added, which happens the first time
                // the privacy overlay opens.
                windowManager.removeViewImmediate(privacyCardView);
            }
            // This runs while videoView is already null, so its resume does not restart playback.
            dismissWindow();
            privacyCardView.release();
            privacyCardView = null;
        }

        if (privacyButton != null) {
            privacyButton.release();
            privacyButton = null;
        }

        if (skipButton != null) {
            skipButton.release();
            skipButton = null;
        }

        if (clickableCardButton != null) {
            clickableCardButton.release();
            clickableCardButton = null;
        }

        if (soundButton != null) {
            soundButton.release();
            soundButton = null;
        }

        // remove views
        this.removeAllViews();

        if (handler != null) {
            handler.getLooper().quit();
        }
        handler = null;
        status = null;

        adViewListener = null;
        adData = null;
        context = null;

        CommonUtils.cleanup();
    }

    // handle UI updates for skip button
    private void updateSkipButton(int elapsed) {
        PageSource source = adData.source;
        if (skipShown || source == null || !source.isLimited() || source.maxSize > elapsed) {
            // skip button not enabled or already shown
            return;
        }

        if (skipButton != null) {
            skipButton.setVisibility(VISIBLE);
        }
        skipShown = true;
    }

    // handle UI updates for clickable card button
    private void updateClickableCard(int elapsed) {
        LinkTarget item = adData.item;
        if (clickableButtonShown || item == null || !item.isValid() || item.priority > elapsed) {
            // clickable button not enabled or already shown
            return;
        }

        if (clickableCardButton != null) {
            clickableCardButton.setVisibility(VISIBLE);
        }
        clickableButtonShown = true;
    }

    // handle UI updates for privacy button
    final void updatePrivacyButton(int elapsed) {
        Thumbnail thumb = adData.thumb;
        if (endCardShown || thumb == null || thumb.index > elapsed) {
            // privacy button not enabled or already shown
            return;
        }

        if (privacyButton != null) {
            privacyButton.setVisibility(VISIBLE);
        }
        endCardShown = true;
    }

    /**
     * Unlike resize, this applies any size without checking for existing layout params or positive
     * values.
     */
    private void forceResize(int width, int height) {
        adData.pageCount = width;
        adData.pageOffset = height;

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(adData.pageCount, adData.pageOffset, Gravity.CENTER);
        setLayoutParams(lp);
        if (dimLayer != null) {
            dimLayer.setLayoutParams(lp);
        }
        if (endCardView != null) {
            endCardView.forceResize();
        }
        if (clickableCardView != null) {
            clickableCardView.forceResize();
        }
        if (clickableCardButton != null) {
            clickableCardButton.limitWidth(width);
        }
        if (videoView != null) {
            // adjust video size
            videoView.refitToVideo();
        }
    }

    /**
     * Sizes of zero or less, or a view not yet laid out, are ignored. Otherwise the new size is
     * stored in adData and passed to the dim layer, cards and video.
     */
    private void resize(int width, int height) {
        if (getLayoutParams() == null) {
            // no layout params yet, don't change anything
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        adData.pageCount = width;
        adData.pageOffset = height;

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(adData.pageCount, adData.pageOffset, Gravity.CENTER);
        setLayoutParams(lp);
        if (dimLayer != null) {
            dimLayer.setLayoutParams(lp);
        }
        if (endCardView != null) {
            endCardView.resize();
        }
        if (clickableCardView != null) {
            clickableCardView.resize();
        }
        if (clickableCardButton != null) {
            clickableCardButton.limitWidth(width);
        }
        if (videoView != null) {
            // adjust video size
            videoView.resizeToVideo();
        }
    }

    /**
     * A failure to open is reported by kind: market links as a store error, primary links as an
     * end card error, and anything else as a clickable card error. Each report also cancels the
     * timer.
     */
    private void openUrl(int kind, String url) {
        synchronized (this) {
            try {
                ViewUtils.openUrl(context, url);
            } catch (Exception e) {
                boolean storeLink = CommonUtils.isNotEmpty(url) && url.startsWith("market://");
                if (storeLink) {
                    reportError(ErrorType.PLAY_STORE_LOAD_ERROR, url);
                    return;
                }

                if (PageWebView.UrlKind.KIND_PRIMARY == kind) {
                    reportError(ErrorType.END_CARD_LOAD_ERROR, url);
                    return;
                }

                reportError(ErrorType.CLICKABLE_CARD_LOAD_ERROR, url);
            }
        }
    }

    private void dispatchEvent(AdEvent clickableCard) {
        if (this.adViewListener != null) {
            this.adViewListener.onAdEvent(clickableCard);
        }
    }

    private void reportError(ErrorType adEvent, String contextUrl) {
        if (adViewListener != null) {
            adViewListener.onError(adEvent, contextUrl);
        }

        // cancel timer on error
        cancelTimer();
    }

    public final void cancelTimer() {
        if (!isTimerEnabled()) {
            return;
        }

        HandlerUtils.removeCallbacks(handler, visibilityChecker);
    }

    private boolean isOnScreen() {
        return ViewUtils.isViewVisible(this);
    }

    /**
     * Ignored until the clickable button has been revealed by progress. With a card view the card
     * is shown; otherwise the link is opened directly.
     */
    private void onClickableCardClicked() {
        if (!clickableButtonShown) {
            return;
        }

        // fire clickable button click event
        dispatchEvent(AdEvent.CLICKABLE_EVENT);

        // if there's no html page, we must open the url "directly"
        if (clickableCardView != null) {
            // show card instead
            if (!clickableCardOpen) {
                clickableCardOpen = true;

                // pause player
                pausePlayback(true);

                // hide video view
                videoView.setVisibility(INVISIBLE);

                // show card
                clickableCardView.setVisibility(VISIBLE);
                clickableCardView.bringToFront();
                clickableCardView.show();
                clickableCardView.resume();
            }
            return;
        }

        // open url with the correct handler
        LinkTarget target = adData.item;
        // Only reached when no card was created, meaning the url is not http or https.
        openUrl(PageWebView.UrlKind.KIND_SECONDARY, ViewUtils.rewriteScheme(target.url));
    }

    /**
     * Sets the ad view listener.
     * @param adViewListener Listener to bind to the ad view
     */
    public final void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    /** sets a starting position for the ad, relative to the start of the movie clip **/
    public final void setStartPlayPosition(int start) {
        if (videoView != null) {
            videoView.seekPosition = start;
        }
    }

    /**
     * Returns the time the ad has been playing for
     * @return elapsed play time, 0 if there is no video
     */
    public final int getPlayTime() {
        if (videoView != null && videoView.progressTracker != null) {
            return videoView.progressTracker.getElapsedMillis();
        }
        return 0;
    }

    /**
     * Event source for ads
     */
    public enum AdEvent {
        MOVIE_DISPLAY,
        CLICKABLE_EVENT,
        CLICKABLE_CARD,
        CLICKABLE_CARD_LOAD,
        END_CARD,
        END_CARD_LOAD,
        PRIVACY_EVENT,
        PRIVACY_CARD,
        PRIVACY_CARD_LOAD,
    }

    /**
     * Error source for ads
     */
    public enum ErrorType {
        NETWORK_ERROR,
        MOVIE_PLAYER_ERROR,
        END_CARD_INVALID_URL,
        END_CARD_LOAD_ERROR,
        CLICKABLE_CARD_INVALID_URL,
        CLICKABLE_CARD_LOAD_ERROR,
        PRIVACY_CARD_INVALID_URL,
        PRIVACY_CARD_LOAD_ERROR,
        PLAY_STORE_LOAD_ERROR,
        UNEXPECTED_ERROR,
    }

    /**
     * These values represent the state of the view - they need to be checked with each step
     */
    public enum PlayStatus {
        NONE,
        PLAY,
        PLAYBACK,
        PAUSE,
        RESUME,
        SKIP,
        FINISH,
        CLOSE,
        ERROR,
    }

    private void initViews() {

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(adData.pageCount, adData.pageOffset, Gravity.CENTER);
        setLayoutParams(lp);

        // create handler if needed
        if (isTimerEnabled()) {
            HandlerThread thread = new HandlerThread("example_native_ad_view");
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }

        if (PageInfo.Placement.placementFour == adData.pageIndex) {

            setBackgroundColor(Color.TRANSPARENT);

            // add a semi-transparent dim layer
            dimLayer = new FrameLayout(context);
            dimLayer.setBackgroundColor(Color.BLACK);
            dimLayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            dimLayer.setAlpha(0.5f);
            addView(dimLayer);
        } else {

            setBackgroundColor(Color.BLACK);
        }

        // initialize video view
        if (!adData.loaded) {

            videoView = new VideoPlayerView(context, adData);

            // Progress thresholds are compared against the total value reported by the player, not
            // against current.
            videoView.callback = new VideoPlayerView.PlaybackCallback() {
                @Override
                public void onProgress(int current, int total) {
                    updateSkipButton(total);
                    updatePrivacyButton(total);
                    updateClickableCard(total);
                    if (adViewListener != null) {
                        adViewListener.onProgress(current, total);
                    }
                }

                @Override
                public void onStart() {
                    if (adViewListener != null) {
                        adViewListener.onStart();
                    }
                    // playerReady gates resumePausedAd and pauseIfPlaying, so neither does anything
                    // before the first onStart.
                    playerReady = true;
                }

                @Override
                public void onPlaybackError() {
                    reportError(ErrorType.MOVIE_PLAYER_ERROR, null);
                }

                @Override
                public void onPlaybackCompleted() {
                    if (PlayStatus.FINISH == status) {
                        // ad has already finished, ignore
                        return;
                    }

                    // end card not ready, report a network error
                    if (endCardView != null && !endCardView.ready) {
                        reportError(ErrorType.NETWORK_ERROR, null);
                        return;
                    }

                    onMovieFinished();
                }

                @Override
                public void onStop() {
                    // event not guaranteed
                }

                @Override
                public void onSeekCompleted() {
                    // A seek completed while off screen in timer mode must not restart playback;
                    // the visibility checker will start it later.
                    if (isTimerEnabled() && !clickableEnabled) {
                        // not visible in timer mode, stay paused
                        return;
                    }

                    // start playback
                    play();
                }
            };

            videoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick() {
                    // fire movie display event
                    if (videoView.isPlaying()) {
                        dispatchEvent(AdEvent.MOVIE_DISPLAY);
                        if (adData.item != null && LinkTarget.Status.statusSix == adData.item.kind) {
                            // invoke clickable card
                            onClickableCardClicked();
                        }
                    }
                }
            });

            addView(videoView);
        }

        // add endcard view
        if (CommonUtils.isNotEmpty(adData.path)) {
            endCardView = new EndCardView(context, adData, PageWebView.UrlKind.KIND_PRIMARY);
            endCardView.setVisibility(INVISIBLE);
            // Replay is offered only when there is a video, and the second flag is false only in
            // timer placement.
            boolean enableReplay = !adData.loaded;
            boolean notTimed = PageInfo.Placement.placementThree != adData.pageIndex;
            endCardView.configure(enableReplay, notTimed);
            endCardView.listener = new EndCardView.EndCardListener() {
                @Override
                public void onReplay() {
                    replay();
                }

                @Override
                public void onClose() {
                    // end card close - closes the ad
                    close();
                }

                @Override
                public void onLoaded(String error) {
                    // END_CARD is sent when there is no error or the card is not ready;
                    // END_CARD_LOAD only when an error string arrives together with a ready card.
                    AdEvent event = null == error || !endCardView.ready ? AdEvent.END_CARD : AdEvent.END_CARD_LOAD;
                    dispatchEvent(event);
                }

                @Override
                public void onLoadError(String url, boolean resume) {
                    // With resume set, a load error is not reported. Otherwise, being online means
                    // a load error and being offline means an invalid url.
                    if (adViewListener != null && !resume) {
                        if (CommonUtils.isOnline(context)) {
                            adViewListener.onError(ErrorType.END_CARD_LOAD_ERROR, url);
                        } else {
                            adViewListener.onError(ErrorType.END_CARD_INVALID_URL, url);
                        }
                    }
                }
            };
            addView(endCardView);
        }

        // add privacy card and button
        Thumbnail thumb = adData.thumb;
        // The privacy card and button exist only if the thumbnail has both text and an image.
        if (thumb != null && CommonUtils.isNotEmpty(thumb.text) && thumb.image != null) {
            privacyCardView = new EndCardView(context, adData, PageWebView.UrlKind.KIND_FALLBACK);
            privacyCardView.configure(false, true);
            privacyCardView.listener = new EndCardView.EndCardListener() {
                @Override
                public void onReplay() {
                    ; // this is a dead end
                }

                @Override
                public void onClose() {
                    dismissWindow();
                }

                @Override
                public void onLoaded(String error) {
                    AdEvent event = null == error || !privacyCardView.ready ? AdEvent.PRIVACY_CARD : AdEvent.PRIVACY_CARD_LOAD;
                    dispatchEvent(event);
                }

                @Override
                public void onLoadError(String url, boolean resume) {
                    if (adViewListener != null && !resume) {
                        if (CommonUtils.isOnline(context)) {
                            adViewListener.onError(ErrorType.PRIVACY_CARD_LOAD_ERROR, url);
                        } else {
                            adViewListener.onError(ErrorType.PRIVACY_CARD_INVALID_URL, url);
                        }
                    }
                }
            };
            privacyCardView.setVisibility(GONE);

            privacyButton = new ControlButton(context, adData);
            privacyButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick() {
                    showWindowOverlay();
                }
            });
            privacyButton.setVisibility(INVISIBLE);
            addView(privacyButton);

            // Applies the threshold at once, so a thumbnail index of 0 shows the button
            // immediately.
            updatePrivacyButton(0);
        }

        // calculate (safeguarded) buttonwidth and buttonheight values for other defaults
        if (!adData.loaded) {

            // general button size (same for other stuff)
            if (privacyButton != null) {
                // Without a privacy button these stay 0 and the skip and clickable buttons get
                // zero default sizes.
                buttonWidth = privacyButton.width;
                buttonHeight = privacyButton.height;
            }

            // add skip button to layout
            PageSource source = adData.source;
            if (source != null && source.isLimited()) {
                skipButton = new ButtonImageView(context, adData, buttonWidth, buttonHeight);
                skipButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onThrottledClick() {
                        skip();
                    }
                });

                skipButton.setVisibility(INVISIBLE);
                addView(skipButton);
            }

            // init
            updateSkipButton(0);
        }

        // add interactive/clickablecard button
        if (!adData.loaded) {
            LinkTarget target = adData.item;

            // enable card only for supported link schemes
            if (target != null && target.isValid() && CommonUtils.isNotEmpty(target.url)) {
                // Only these schemes enable a clickable link; only http and https get a card,
                // while the others are opened directly through openUrl.
                boolean valid = target.url.startsWith("http://") || target.url.startsWith("https://")
                        || target.url.startsWith("sugar://") || target.url.startsWith("sugars://") || target.url.startsWith("sugarstore://");
                if (valid) {

                    // web links are shown in a card
                    if (target.url.startsWith("http://") || target.url.startsWith("https://")) {
                        // create card and set up
                        clickableCardView = new EndCardView(context, adData, PageWebView.UrlKind.KIND_SECONDARY);
                        clickableCardView.setVisibility(INVISIBLE);
                        clickableCardView.configure(false, true);
                        clickableCardView.listener = new EndCardView.EndCardListener() {
                            @Override
                            public void onReplay() {
                                ; // this is a dead end
                            }

                            @Override
                            public void onClose() {
                                hideClickableCard();
                            }

                            @Override
                            public void onLoaded(String error) {
                                AdEvent event = null == error || !clickableCardView.ready ? AdEvent.CLICKABLE_CARD : AdEvent.CLICKABLE_CARD_LOAD;
                                dispatchEvent(event);
                            }

                            @Override
                            public void onLoadError(String url, boolean resume) {
                                if (adViewListener != null && !resume) {
                                    if (CommonUtils.isOnline(context)) {
                                        adViewListener.onError(ErrorType.CLICKABLE_CARD_LOAD_ERROR, url);
                                    } else {
                                        adViewListener.onError(ErrorType.CLICKABLE_CARD_INVALID_URL, url);
                                    }
                                }
                            }
                        };
                        addView(clickableCardView);
                    }

                    // add a button unless the link opens on a tap on the video
                    if (LinkTarget.Status.statusSix != target.kind) {
                        if (skipButton != null) {
                            // The clickable button is sized with the skip button's layout size
                            // when a skip button exists, otherwise with 0.
                            skipButtonWidth = skipButton.layoutWidth;
                            skipButtonHeight = skipButton.layoutHeight;
                        }

                        // create button
                        clickableCardButton = new LabelView(context, adData, buttonWidth, buttonHeight, skipButtonWidth, skipButtonHeight);
                        clickableCardButton.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onThrottledClick() {
                                onClickableCardClicked();
                            }
                        });

                        clickableCardButton.setVisibility(INVISIBLE);
                        addView(clickableCardButton);
                    }

                    // restore button status on resume
                    updateClickableCard(0);
                }
            }
        }

        // if the sound toggle is enabled, add sound on/off toggle
        if (!adData.loaded) {
            if (adData.ready) {
                // add button
                soundButton = new ToggleImageView(context);
                soundButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onThrottledClick() {
                        if (videoView != null) {
                            // The new sound state is the inverse of toggled, applied to the video
                            // and listener before the flag flips.
                            videoView.setAudible(!soundButton.toggled);
                        }
                        if (adViewListener != null) {
                            adViewListener.onSoundChanged(!soundButton.toggled);
                        }

                        soundButton.setImageBitmap(!soundButton.toggled ? soundButton.activeBitmap : soundButton.inactiveBitmap);
                        soundButton.toggled = !soundButton.toggled;
                    }
                });

                addView(soundButton);
            }
        }
    }

    /**
     * Same behaviour as the card part of onClickableCardClicked, without the button-shown check or
     * the click event.
     */
    private void handleClickableCard() {
        // if there's no html page, we must open the url "directly"
        if (clickableCardView != null) {
            // show card instead
            if (!clickableCardOpen) {
                clickableCardOpen = true;

                // pause player
                pausePlayback(true);

                // hide video view
                videoView.setVisibility(INVISIBLE);

                // show card
                clickableCardView.setVisibility(VISIBLE);
                clickableCardView.bringToFront();
                clickableCardView.show();
                clickableCardView.resume();
            }
            return;
        }

        // open url with the correct handler
        LinkTarget target = adData.item;
        openUrl(PageWebView.UrlKind.KIND_SECONDARY, ViewUtils.rewriteScheme(target.url));
    }
}
