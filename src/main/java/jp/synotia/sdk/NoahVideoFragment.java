/*
 * Plays one video from a URL into a TextureView through a MediaPlayer, slides the screen in from
 * the bottom and back out, and reports the outcome to a server and to the hosting listener.
 * onCreateView reads the arguments, requests a screen orientation, inflates the layout and creates
 * the TextureView. The first layout pass starts the slide-in, whose end sets layoutReady, while
 * onSurfaceTextureAvailable prepares the player and computes the frame geometry; playback starts
 * from whichever of these finishes last. Completion posts a report on a background executor, and
 * finishHandler or errorHandler turn the reply into close() or an error dialog on the handler
 * thread. close() slides the view out, and finishFragment passes the listener an Intent carrying
 * the video id and a completion flag.
 */
package jp.synotia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import jp.synotia.sdk.net.HttpResponse;
import jp.synotia.sdk.net.TextLoader;
import jp.synotia.sdk.util.BitmapUtils;
import jp.synotia.sdk.util.Logger;
import jp.synotia.sdk.util.TaskExecutor;

public class NoahVideoFragment extends BaseFragment
implements MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnVideoSizeChangedListener,
TextureView.SurfaceTextureListener {

	/**
	 * Set in onAttach and cleared to null in onDetach; used for resource lookups and the API
	 * client, so background tasks copy it into a local before they run.
	 */
	private Context context;

	public static final String KEY_VIDEO_ID = "video_id";
	public static final String KEY_VIDEO_URL = "video_url";
	public static final String KEY_PROMOTION_TEXT = "notice";
	public static final String KEY_TITLE_TEXT = "title";
	public static final String KEY_ORIENTATION = "orientation";
	public static final String KEY_VIDEO_COM_RESULT = "video_comp_result";
	public static final String KEY_GAME_ORIENTATION = "game_orientation";

	/**
	 * Read from the "uid" argument and sent with both the closed and the completed report.
	 */
	private String uid = null;
	/**
	 * Stays 0 until the first layout pass, then holds that pass's bottom coordinate; it marks the
	 * slide-in as started and is also the distance the close animation moves the view down.
	 */
	private int slideOffset = 0;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Last positive playback position in milliseconds, refreshed on each rendered frame; sent with
	 * the closed report and required to be above 0 before a completion is reported.
	 */
	private int currentPosition = 0;
	/**
	 * Becomes true only in finishHandler after the completion reply parses; it suppresses the
	 * closed report and selects the result Intent in finishFragment.
	 */
	private boolean finishedWithResult = false;
	/**
	 * True once prepareAsync has called back; startPlayback, pausePlayback and frame tracking all
	 * check it.
	 */
	private boolean prepared = false;
	/**
	 * True once the slide-in animation has ended; startPlayback waits for it so the video does not
	 * start while the view is still moving.
	 */
	private boolean layoutReady = false;
	/**
	 * Set when the slide-out ends, so onResume can finish the fragment if finishFragment returned
	 * early while paused.
	 */
	private boolean pendingClose = false;
	private ImageView posterImage = null;
	private String videoId = "", videoUrl = "", notice = "", title = "";
	private JSONObject finishResult = null;
	private ImageButton volumeButton = null;
	private ImageButton playButton = null;
	private ProgressBar seekBar;
	private ImageButton closeButton = null;
	/**
	 * Which geometry is showing: false means the full* fields are in use, true means the saved*
	 * fields are; toggleFullscreen reads it before flipping it.
	 */
	private boolean fullscreenToggled = false;
	/**
	 * Set on the first close() and not cleared afterwards, so later calls return at once.
	 */
	private boolean closing = false;
	/**
	 * Player volume, 0.0 or 1.0; starting at 0.0 means playback begins muted, and preparePlayer
	 * reapplies it after every reset.
	 */
	private float volume = 0.0f;
	/**
	 * Value 0 selects layoutVideoFrame and any other value selects layoutForOrientation; value 1
	 * with a landscape configuration also forces portrait.
	 */
	private int orientationSetting = 0;
	private int containerWidth, containerHeight;
	private DisplayMetrics displayMetrics;
	/**
	 * Half of the raw bitmap widths of the fullscreen and volume buttons, in bitmap pixels;
	 * layoutSeekBar uses them as dp values and falls back to a fixed ratio while either is 0.
	 */
	private int playButtonHalfWidth = 0;
	private int volumeHalfWidth = 0;
	/**
	 * Set in onStop; when true and a geometry already exists (fullWidth != 0), a new surface
	 * texture is attached to the existing player instead of preparing again.
	 */
	private boolean stopped = false;
	private boolean paused = false;
	private RelativeLayout rootLayout;
	private RelativeLayout videoViewLayout;
	private View fullscreenBackLayout;
	private Configuration config;
	private RelativeLayout surfaceLayout;
	private Surface surface;
	private TextureView textureView;
	private View rootView;
	/**
	 * Fullscreen frame size, computed together with the full* normal-frame size and margins by
	 * layoutVideoFrame or layoutForOrientation; toggleFullscreen only reads them, so a layout must
	 * run before the first toggle.
	 */
	private int savedWidth = 0;
	private int savedHeight = 0;
	private int fullWidth = 0;
	private int fullHeight = 0;
	private int fullMarginLeft = 0, fullMarginTop = 0;

	/**
	 * The dimmer and spinner are created on the first layoutControls call and reused on later
	 * ones.
	 */
	private View dimmer;
	private ProgressBar loadingSpinner;

	public NoahVideoFragment() {
	}

	/**
	 * Shuts the video screen down once: it reports a close to the server unless a completion
	 * result exists, starts a 500 ms slide-down and releases the player. The fragment itself is
	 * removed only when the animation ends.
	 */
	public void close() {
		if (closing) {
			return;
		}

		closing = true; // double finish防止の為
		// 終わらせる

		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, slideOffset);

		// The position, duration, id and uid are copied into finals here because the player is
		// released at the end of this method, before the background task runs.
		if (!finishedWithResult) {
			// サーバーに終了報告
			final Context context = this.context;
			final int position = currentPosition;
			// Duration is sent as 0 when the player is already gone, for example after
			// finishFragment has released it.
			final int duration = (this.mediaPlayer == null) ? 0 : this.mediaPlayer.getDuration();
			final String videoId = this.videoId;
			final String uid = this.uid;
			// Report failures are swallowed; the response is closed in finally whether or not the
			// call succeeded.
			TaskExecutor.getExecutor().submit(new Runnable() {
				@Override
				public void run() {
					HttpResponse response = null;
					try {
						ApiClient client = ApiClient.getInstance(context);
						String positionString = String.valueOf(position);
						String durationString = String.valueOf(duration);
						response = client.reportVideoClosed(Noah.getGameUserId(), videoId, positionString, durationString, uid);
					} catch (InvalidKeyException e) {
					} catch (IOException e) {
					} catch (NoSuchAlgorithmException e) {
					} finally {
						if (response != null) {
							response.close();
						}
					}
				}
			});

		}

		// The end callback sets pendingClose before calling finishFragment, so a finish skipped
		// because the fragment is paused is retried in onResume.
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				pendingClose = true;
				finishFragment();
			}
		});
		translateAnimation.setStartOffset(0);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new DecelerateInterpolator());

		// The slide-out runs from 0 to slideOffset, the same distance the slide-in used, so the
		// view leaves the screen the way it came in.
		rootView.startAnimation(translateAnimation);

		// Releasing here stops audio and video at once while the animation runs; the null also
		// turns later taps, toggles and a late onCompletion into no-ops.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT > 22) return;
		this.context = activity;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	// 終了報告
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!prepared || mediaPlayer == null || currentPosition <= 0) {
			return;
		}
		// サーバーに終了報告
		final Context context = this.context;
		// The handlers are copied into finals so the Runnable can post to them without reading
		// fragment fields.
		final Handler finishHandler = this.finishHandler;
		final Handler errorHandler = this.errorHandler;
		final String videoId = this.videoId;
		final String uid = this.uid;
		TaskExecutor.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				HttpResponse response = null;
				try {
					Message errorMessage = new Message();
					Bundle errorBundle = new Bundle();
					response = ApiClient.getInstance(context).reportVideoCompleted(Noah.getGameUserId(), videoId, uid);
					// Only status 200 counts as success: its body goes to finishHandler under
					// "video_finish". Any other status sends an empty message to errorHandler,
					// which ends in the error dialog.
					if (response.getStatusCode() == 200) {
						String body = response.load(new TextLoader());
						Logger.verbose("HTTP BODY:" + body);
						errorBundle.putString("video_finish", body);
						errorMessage.setData(errorBundle);
						// handle success on internal handler
						finishHandler.sendMessage(errorMessage);
					} else {
						Logger.error("HTTP REQUEST FAILED: " + response.getStatusCode());
						// give an error to error handler
						errorBundle.putString("video_err_message", "");
						errorMessage.setData(errorBundle);
						errorHandler.sendMessage(errorMessage);
					}
				} catch (InvalidKeyException e) {
					Message errorMessage = new Message();
					Bundle errorBundle = new Bundle();
					errorBundle.putString("video_err_message", e.getMessage());
					errorMessage.setData(errorBundle);
					errorHandler.sendMessage(errorMessage);
				} catch (NoSuchAlgorithmException e) {
					Message errorMessage = new Message();
					Bundle errorBundle = new Bundle();
					errorBundle.putString("video_err_message", e.getMessage());
					errorMessage.setData(errorBundle);
					errorHandler.sendMessage(errorMessage);
				} catch (IOException e) {
					Message errorMessage = new Message();
					Bundle errorBundle = new Bundle();
					errorBundle.putString("video_err_message", e.getMessage());
					errorMessage.setData(errorBundle);
					errorHandler.sendMessage(errorMessage);
				} finally {
					if (response != null) {
						response.close();
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Resources resources = getResources();

		// getArguments() must not be null; a missing string key gives null here, and a missing int
		// key gives 0.
		this.videoId = getArguments().getString(KEY_VIDEO_ID);
		this.videoUrl = getArguments().getString(KEY_VIDEO_URL);
		this.notice = getArguments().getString(KEY_PROMOTION_TEXT);
		this.title = getArguments().getString(KEY_TITLE_TEXT);
		this.uid = getArguments().getString("uid");
		this.orientationSetting = getArguments().getInt(KEY_ORIENTATION);
		this.config = resources.getConfiguration();

		// The configuration is captured once here, and every later layout and fullscreen switch
		// branches on this orientation.
		if (this.orientationSetting == 1 && this.config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			int gameOrientaion = getArguments().getInt(KEY_GAME_ORIENTATION);
			applyOrientation(gameOrientaion);
		}

		View view = inflater.inflate(getResources().getIdentifier("jp_synotia_sdk_fragment_video", "layout", this.context.getPackageName()), container, false);

		this.displayMetrics = resources.getDisplayMetrics();

		this.rootLayout = (RelativeLayout) view.findViewById(getResources().getIdentifier("jp_synotia_sdk_video_layout", "id", this.context.getPackageName()));
		this.videoViewLayout = (RelativeLayout) view.findViewById(getResources().getIdentifier("jp_synotia_sdk_video_view_layout", "id", this.context.getPackageName()));
		this.fullscreenBackLayout = view.findViewById(getResources().getIdentifier("jp_synotia_sdk_video_fullscreen_backcolor_layout", "id", this.context.getPackageName()));

		// Starts the slide-in on the first layout pass only. right and bottom are used as the
		// container size, which holds while the view sits at its parent's origin.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(final View v, int left, int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (slideOffset != 0) return;

				containerWidth = right;
				containerHeight = bottom;

				// Moves the view from bottom pixels below its place up to 0 over 500 ms; fillAfter
				// keeps it at the end position.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, bottom, 0);
				translateAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// When the player is already prepared, this call is the one that starts
						// playback.
						layoutReady = true;
						NoahVideoFragment.this.surfaceLayout.setVisibility(View.VISIBLE);
						startPlayback();
					}
				});
				translateAnimation.setStartOffset(0);
				translateAnimation.setDuration(500);
				translateAnimation.setInterpolator(new DecelerateInterpolator());
				translateAnimation.setFillAfter(true);

				v.startAnimation(translateAnimation);

				// Set after the animation starts so later layout passes, such as those caused by
				// resizing child views, return early; a pass with bottom 0 leaves it at 0 and lets
				// the next pass try again.
				slideOffset = bottom;
			}
		});

		// close ボタン
		this.closeButton = (ImageButton) view.findViewById(getResources().getIdentifier("jp_synotia_sdk_close_button", "id", this.context.getPackageName()));

		// The close button image is scaled to 44 dp square, for example 88 by 88 px at density
		// 2.0.
		Bitmap closeButtonBitmap = ImageResources.getInstance(this.context).getBitmap(1);
		int buttonWidth = (int) (44 * this.displayMetrics.density);
		int buttonHeight = (int) (44 * displayMetrics.density);

		this.closeButton.setImageBitmap(BitmapUtils.resize(closeButtonBitmap, buttonWidth, buttonHeight));

		this.closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		this.surfaceLayout = (RelativeLayout) view.findViewById(getResources().getIdentifier("jp_synotia_sdk_video_surface_layout", "id", this.context.getPackageName()));

		surfaceLayout.setBackgroundColor(0xff000000);

		// The TextureView is created in code; its surface callbacks, registered here, drive player
		// preparation and frame-position tracking.
		textureView = new TextureView(this.context);
		textureView.setSurfaceTextureListener(this);
		textureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap pauses when playing and otherwise tries to resume; resuming still needs
				// prepared, layoutReady and not paused.
				if (mediaPlayer == null) return;
				if (mediaPlayer.isPlaying()) {
					pausePlayback();
				} else {
					startPlayback();
				}
			}
		});

		surfaceLayout.addView(textureView);

		this.rootView = view;

		this.finishedWithResult = false;
		// The player created here is reused by preparePlayer, which only creates one when this
		// field is null.
		this.mediaPlayer = new MediaPlayer();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.context = null;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Message errorMessage = new Message();
		Bundle errorBundle = new Bundle();
		errorBundle.putString("video_err_message", "what:" + String.valueOf(what) + " extra:" + String.valueOf(extra));
		errorMessage.setData(errorBundle);
		this.errorHandler.sendMessage(errorMessage);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		pausePlayback();

		this.paused = true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.loadingSpinner != null && prepared) {
			this.loadingSpinner.setVisibility(View.INVISIBLE);
		}

		this.paused = false;

		if (pendingClose) {
			finishFragment();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		this.stopped = true;
	}

	/**
	 * Converts the display's current rotation into the matching ActivityInfo orientation, so the
	 * screen can be held as it is now; ROTATION_0 and any other value give portrait.
	 */
	private int currentRotation() {
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		switch (display.getRotation()) {
		case Surface.ROTATION_90:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case Surface.ROTATION_180:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case Surface.ROTATION_270:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		default:
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}

	@SuppressLint("InlinedApi")
	private void applyOrientation(int gameOrientation) {
		int applyOrientation;
		switch (gameOrientation) {
		case 0:
			applyOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 1:
			applyOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case 3:
			applyOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		case 2:
			applyOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		case 4:
		case 5:
		case 6:
			applyOrientation = currentRotation();
			break;
		default:
			// Any other value follows the orientation captured in onCreateView; when that is
			// undefined, the raw argument is passed straight to setRequestedOrientation.
			switch (this.config.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				applyOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				applyOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Configuration.ORIENTATION_UNDEFINED:
			default:
				applyOrientation = gameOrientation;
				break;
			}
			break;
		}
		getActivity().setRequestedOrientation(applyOrientation);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		this.surface = new Surface(surface);

		if (stopped && mediaPlayer != null && fullWidth != 0) {
			mediaPlayer.setSurface(this.surface);
		} else {
			preparePlayer();

			if (orientationSetting == 0) {
				layoutVideoFrame(width, height);
			} else {
				layoutForOrientation(width, height);
			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
		return true;
	}

	/**
	 * Lays out a tall frame the same way in both orientations: height is the container minus 104
	 * dp for the 44 dp header and 60 dp footer, and width is height × 0.563. Example at density 3
	 * with a 1080×1920 container: height 1920−312=1608, width 905, left margin 540−452=88;
	 * fullscreen size 1080×1920.
	 */
	private void layoutForOrientation(int width, int height) {
		int frameWidth, frameHeight;
		int marginLeft, marginTop;
		int savedFrameWidth, savedFrameHeight;
		this.rootLayout.setBackgroundColor(0xff000000);

		switch (this.config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			frameHeight = (int) (containerHeight - 104 * displayMetrics.density);
			frameWidth = (int) (frameHeight * 0.563f);
			marginTop = (int) (44 * this.displayMetrics.density);
			marginLeft = containerWidth / 2 - frameWidth / 2;

			savedFrameHeight = containerHeight;
			savedFrameWidth = (int) (containerHeight * 0.563f);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			frameHeight = (int) (containerHeight - 104 * displayMetrics.density);
			frameWidth = (int) (frameHeight * 0.563f);
			marginTop = (int) (44 * this.displayMetrics.density);
			marginLeft = containerWidth / 2 - frameWidth / 2;

			savedFrameHeight = containerHeight;
			savedFrameWidth = (int) (containerHeight * 0.563f);
			break;
		default:
			// An undefined orientation yields a zero-size frame and zero margins.
			frameWidth = frameHeight = marginLeft = marginTop = savedFrameWidth = savedFrameHeight = 0;
		}
		// saved size is used while fullscreen, full size while not
		this.savedWidth = savedFrameWidth;
		this.savedHeight = savedFrameHeight;
		this.fullWidth = frameWidth;
		this.fullHeight = frameHeight;
		this.fullMarginLeft = marginLeft;
		this.fullMarginTop = marginTop;

		layoutOverlays(displayMetrics, frameWidth, frameHeight, true);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (this.seekBar != null && this.mediaPlayer != null && this.prepared) {
			int pos = this.mediaPlayer.getCurrentPosition();
			if (pos > 0) {
				this.currentPosition = pos;
				this.seekBar.setProgress(this.currentPosition);
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	private void preparePlayer() {
		// reset() returns the player to its idle state, which setDataSource requires, so a reused
		// player can be prepared again. prepareAsync then calls back on prepared, which sets
		// prepared and tries startPlayback; if the slide-in is still running, the animation's end
		// starts playback instead.
		try {
			if (this.loadingSpinner != null) {
				loadingSpinner.setVisibility(View.VISIBLE);
			}

			if (this.mediaPlayer == null) {
				this.mediaPlayer = new MediaPlayer();
			}

			this.mediaPlayer.reset();
			this.mediaPlayer.setSurface(surface);
			this.mediaPlayer.setLooping(false);
			this.mediaPlayer.setDataSource(this.videoUrl);
			this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					startPlayback();
				}
			});
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.setOnVideoSizeChangedListener(this);
			this.mediaPlayer.setScreenOnWhilePlaying(true);
			this.mediaPlayer.setOnInfoListener(this);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setVolume(volume, volume);
			this.mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Message errorMessage = new Message();
			Bundle errorBundle = new Bundle();
			errorBundle.putString("video_err_message", e.getMessage());
			errorMessage.setData(errorBundle);
			this.errorHandler.sendMessage(errorMessage);
		}
	}

	/**
	 * Starts only when prepared, layout done, not paused and a player exists. It is called from
	 * the prepared callback, the end of the slide-in and texture taps, so whichever of these comes
	 * last actually starts playback.
	 */
	private void startPlayback() {
		if (prepared && layoutReady && !paused && mediaPlayer != null) {
			mediaPlayer.start();
			updateProgress();
			if (this.loadingSpinner != null) {
				this.loadingSpinner.setVisibility(View.INVISIBLE);
			}

			if (this.posterImage != null) {
				this.posterImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The poster is shown even when nothing was playing, for example when onPause comes before
	 * preparation.
	 */
	private void pausePlayback() {
		if (prepared && mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		if (posterImage != null) {
			this.posterImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the bar's maximum to the duration and its progress to the last position, both in
	 * milliseconds.
	 */
	private void updateProgress() {
		if (mediaPlayer != null && seekBar != null) {
			seekBar.setMax(mediaPlayer.getDuration());
			seekBar.setProgress(currentPosition);
		}
	}

	/**
	 * Lays out a wide frame with a 0.563 height ratio. In portrait: full container width, for
	 * example 1080 wide gives 608 high, with fullscreen size containerHeight × 0.563, rotated
	 * later. On tablets in landscape: 60% of the width. On phones in landscape: height is the
	 * container minus 104 dp and width is height × 1.778, for example 1080 high at density 3 gives
	 * 768 × 1365.
	 */
	private void layoutVideoFrame(int width, int height) {
		int frameWidth, frameHeight;
		int marginLeft, marginTop;
		int savedFrameWidth, savedFrameHeight;
		ViewGroup.MarginLayoutParams layoutParams;
		switch (this.config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			frameWidth = containerWidth;
			frameHeight = (int) (frameWidth * 0.563f);
			marginTop = (int) (44 * this.displayMetrics.density);
			marginLeft = containerWidth / 2 - frameWidth / 2;

			savedFrameWidth = containerHeight;
			savedFrameHeight = (int) (containerHeight * 0.563f);

			layoutParams = (MarginLayoutParams) videoViewLayout.getLayoutParams();
			layoutParams.setMargins(0, (int) (60 * displayMetrics.density), 0, 0);
			videoViewLayout.setLayoutParams(layoutParams);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// DeviceUtils.isTablet decides between the 60%-width frame and the height-limited
			// phone frame.
			if (DeviceUtils.isTablet(this.context)) {
				frameWidth = (int) (containerWidth * 0.6);
				frameHeight = (int) (frameWidth * 0.563f);
				marginTop = (int) (44 * this.displayMetrics.density);
				marginLeft = containerWidth / 2 - frameWidth / 2;

				savedFrameWidth = containerWidth;
				savedFrameHeight = (int) (containerWidth * 0.563f);

				layoutParams = (MarginLayoutParams) videoViewLayout.getLayoutParams();
				layoutParams.setMargins(0, (int) (60 * displayMetrics.density), 0, 0);
				videoViewLayout.setLayoutParams(layoutParams);
			} else {
				frameHeight = (int) (containerHeight - 104 * displayMetrics.density);
				frameWidth = (int) (frameHeight * 1.778);
				marginTop = (int) (44 * this.displayMetrics.density);
				marginLeft = containerWidth / 2 - frameWidth / 2;

				savedFrameWidth = containerWidth;
				savedFrameHeight = (int) (containerWidth * 0.563f);
			}
			break;
		default:
			frameWidth = frameHeight = marginLeft = marginTop = savedFrameWidth = savedFrameHeight = 0;
		}
		this.savedWidth = savedFrameWidth;
		this.savedHeight = savedFrameHeight;
		this.fullWidth = frameWidth;
		this.fullHeight = frameHeight;
		this.fullMarginLeft = marginLeft;
		this.fullMarginTop = marginTop;

		// Passing false sizes the bars to the frame width and keeps the frame's left margin.
		layoutOverlays(displayMetrics, frameWidth, frameHeight, false);
	}

	/**
	 * Sizes the 44 dp header bar and the 60 dp footer bar, places the footer directly under the
	 * frame, sets the title and notice texts, then sizes and positions surfaceLayout and its
	 * controls. When hasNavigationBar is true, the bars span the container from x=0. It reads the
	 * full* margins, so they must be stored before it is called.
	 */
	private void layoutOverlays(DisplayMetrics displayMetrics, int frameWidth, int frameHeight,
			boolean hasNavigationBar) {
		ViewGroup.LayoutParams layoutParams;
		int marginLeft = this.fullMarginLeft;
		int marginTop = this.fullMarginTop;

		if (hasNavigationBar) {
			marginLeft = 0;
		}
		int id;
		View v;
		TextView t;
		id = getResources().getIdentifier("jp_synotia_sdk_bg_frame_layout", "id", this.context.getPackageName());
		v = rootView.findViewById(id);
		layoutParams = v.getLayoutParams();
		if (hasNavigationBar) {
			layoutParams.width = containerWidth;
		} else {
			layoutParams.width = frameWidth;
		}
		layoutParams.height = (int) (44 * displayMetrics.density);
		v.setLayoutParams(layoutParams);

		ViewGroup.MarginLayoutParams layoutParams2 = (MarginLayoutParams) v.getLayoutParams();
		layoutParams2.setMargins(marginLeft, 0, 0, 0);
		v.setLayoutParams(layoutParams2);

		id = getResources().getIdentifier("jp_synotia_sdk_bg_frame_layout_under", "id", this.context.getPackageName());
		v = rootView.findViewById(id);
		layoutParams = v.getLayoutParams();
		if (hasNavigationBar) {
			layoutParams.width = containerWidth;
		} else {
			layoutParams.width = frameWidth;
		}
		layoutParams.height = (int) (60 * displayMetrics.density);
		v.setLayoutParams(layoutParams);

		ViewGroup.MarginLayoutParams layoutParams3 = (MarginLayoutParams) v.getLayoutParams();
		// The footer's top equals the header height plus the frame height, for example 132 + 608 =
		// 740 px at density 3.
		layoutParams3.setMargins(marginLeft, layoutParams2.height + frameHeight, 0, 0);
		v.setLayoutParams(layoutParams3);

		id = getResources().getIdentifier("jp_synotia_sdk_text_header", "id", this.context.getPackageName());
		t = (TextView) rootView.findViewById(id);
		t.setText(this.title);

		id = getResources().getIdentifier("jp_synotia_sdk_text_under", "id", this.context.getPackageName());
		t = (TextView) rootView.findViewById(id);
		t.setText(this.notice);

		ViewGroup.MarginLayoutParams tParam = (MarginLayoutParams) t.getLayoutParams();
		// The notice's right margin is half the gap between container and footer widths, keeping
		// the text inside the centred frame; for example, a container of 1920 and a footer of 1365
		// give 277.
		tParam.setMargins(tParam.leftMargin, tParam.topMargin, (containerWidth - layoutParams3.width) / 2, tParam.bottomMargin);
		t.setLayoutParams(tParam);

		// A fresh params object replaces any earlier margins, which are then set again from
		// fullMarginLeft and marginTop.
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
		this.surfaceLayout.setLayoutParams(layoutParams4);

		ViewGroup.MarginLayoutParams layoutParams5 = (MarginLayoutParams) this.surfaceLayout.getLayoutParams();
		layoutParams5.setMargins(this.fullMarginLeft, marginTop, 0, 0);
		this.surfaceLayout.setLayoutParams(layoutParams5);

		layoutControls(frameWidth, frameHeight);

		// The poster is hidden after every layout; pausePlayback shows it again.
		this.posterImage.setVisibility(View.INVISIBLE);

		// The listeners are reassigned on each layout; the image button called playButton switches
		// fullscreen rather than playback.
		volumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleVolume();
			}
		});
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullscreen();
			}
		});
	}

	/**
	 * Order matters: the dimmer must exist first because the volume button, fullscreen button and
	 * seek bar read its layout params. The two buttons must come before the seek bar so their half
	 * widths are known when its width is computed.
	 */
	private void layoutControls(int frameWidth, int frameHeight) {
		layoutDimmer(frameWidth, frameHeight);
		layoutPoster(frameWidth, frameHeight);
		layoutVolumeButton(frameWidth, frameHeight);
		layoutPlayButton(frameWidth, frameHeight);
		layoutSeekBar(frameWidth, frameHeight);
		layoutSpinner(frameWidth, frameHeight);
	}

	/**
	 * A translucent 40 dp strip along the bottom of the frame, for example 120 px at density 3
	 * with a top margin of frameHeight−120. It is added once without params, so it gets
	 * RelativeLayout's default margin-capable params.
	 */
	private void layoutDimmer(int frameWidth, int frameHeight) {
		if (this.dimmer == null) {
			this.dimmer = new View(this.context);
			this.dimmer.setBackgroundColor(Color.argb(0x7f, 0xab, 0xab, 0xab));
			this.surfaceLayout.addView(this.dimmer);
		}

		float heightInDp = 40;
		int height = (int) (heightInDp * this.displayMetrics.density);

		ViewGroup.LayoutParams layoutParams = this.dimmer.getLayoutParams();

		layoutParams.width = frameWidth;
		layoutParams.height = height;
		this.dimmer.setLayoutParams(layoutParams);

		ViewGroup.MarginLayoutParams layoutParams2 = (MarginLayoutParams) this.dimmer.getLayoutParams();
		layoutParams2.setMargins(0, frameHeight - height, 0, 0);
		this.dimmer.setLayoutParams(layoutParams2);

	}

	/**
	 * The spinner is offset 70 raw pixels, not dp, up and left from the frame centre.
	 */
	private void layoutSpinner(int frameWidth, int frameHeight) {
		if (this.loadingSpinner == null) {
			this.loadingSpinner = new ProgressBar(this.context, null, android.R.attr.progressBarStyleInverse);
			this.surfaceLayout.addView(this.loadingSpinner);
		}
		ViewGroup.MarginLayoutParams layoutParams3 = (MarginLayoutParams) this.loadingSpinner.getLayoutParams();
		layoutParams3.setMargins(frameWidth / 2 - 70, frameHeight / 2 - 70, 0, 0);
		this.loadingSpinner.setLayoutParams(layoutParams3);
	}

	/**
	 * The bar width is 70% of the frame until both button half widths are known. Then it is the
	 * frame width minus 1.5 × their sum in dp: half widths 40 and 30 give 105 dp, which is 315 px
	 * at density 3, so a 1080 frame gets 765. The bar is 2 px high and centred horizontally, one
	 * pixel below the middle of the dimmer strip.
	 */
	private void layoutSeekBar(int frameWidth, int frameHeight) {
		int margin = (int) (frameWidth * 0.7f);

		if (this.seekBar == null) {
			this.seekBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
			this.surfaceLayout.addView(this.seekBar);
		}
		if (playButtonHalfWidth != 0 && volumeHalfWidth != 0) {
			margin = (int) (frameWidth - (playButtonHalfWidth + volumeHalfWidth + (playButtonHalfWidth + volumeHalfWidth) * 0.5) * this.displayMetrics.density);
		}

		ViewGroup.LayoutParams layoutParams = this.seekBar.getLayoutParams();

		layoutParams.width = margin;
		layoutParams.height = 2;
		this.seekBar.setLayoutParams(layoutParams);

		ViewGroup.MarginLayoutParams layoutParams2 = (MarginLayoutParams) this.seekBar.getLayoutParams();
		ViewGroup.LayoutParams commonLayoutParams = this.dimmer.getLayoutParams();
		layoutParams2.setMargins((frameWidth - margin) / 2, frameHeight - commonLayoutParams.height / 2 + 1, 0, 0);
		this.seekBar.setLayoutParams(layoutParams2);
	}

	/**
	 * Created once with bitmap 31 scaled to half its pixel size, read as dp. It sits at the left
	 * edge and is centred vertically in the dimmer strip, using the height of whichever bitmap it
	 * currently shows.
	 */
	private void layoutVolumeButton(int frameWidth, int frameHeight) {

		if (this.volumeButton == null) {
			this.volumeButton = new ImageButton(this.context);
			this.volumeButton.setBackgroundColor(Color.TRANSPARENT);

			Bitmap volumeImage = ImageResources.getInstance(this.context).getBitmap(31);

			this.volumeHalfWidth = volumeImage.getWidth() / 2;

			this.volumeButton.setImageBitmap(BitmapUtils.resize(volumeImage, BitmapUtils.dpToPx(displayMetrics, volumeHalfWidth),
					BitmapUtils.dpToPx(displayMetrics, volumeImage.getHeight() / 2)));
			this.surfaceLayout.addView(this.volumeButton);
		}

		ViewGroup.MarginLayoutParams volumeButtonLayoutParams = (MarginLayoutParams) this.volumeButton.getLayoutParams();
		ViewGroup.LayoutParams commonLayoutParams = this.dimmer.getLayoutParams();
		Bitmap bitmap = ((BitmapDrawable) volumeButton.getDrawable()).getBitmap();

		volumeButtonLayoutParams.setMargins(0, frameHeight - commonLayoutParams.height / 2 - bitmap.getHeight() / 2, 0, 0);
		this.volumeButton.setLayoutParams(volumeButtonLayoutParams);

	}

	/**
	 * Flips the volume between 0.0 and 1.0 and swaps the icon: bitmap 32 when the volume becomes
	 * 1.0 and bitmap 31 when it becomes 0.0, which matches the initial icon because playback
	 * starts at 0.0. It does nothing once the player has been released.
	 */
	private void toggleVolume() {
		if (this.mediaPlayer != null && this.volumeButton != null) {
			Bitmap volumeBitmap = null;
			if (this.volume == 0.0f) {
				this.volume = 1.0f;
				volumeBitmap = ImageResources.getInstance(this.context).getBitmap(32);
			} else {
				this.volume = 0.0f;
				volumeBitmap = ImageResources.getInstance(this.context).getBitmap(31);
			}

			volumeBitmap = BitmapUtils.resize(volumeBitmap, BitmapUtils.dpToPx(displayMetrics, volumeBitmap.getWidth() / 2),
					BitmapUtils.dpToPx(displayMetrics, volumeBitmap.getHeight() / 2));

			this.volumeButton.setImageBitmap(volumeBitmap);
			this.mediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Created once with bitmap 30 at half size in dp. Its left margin is the dimmer width minus
	 * 1.5 bitmap widths, for example 1080 − 180 = 900 for a 120 px bitmap, and it is centred
	 * vertically in the dimmer strip.
	 */
	private void layoutPlayButton(int frameWidth, int frameHeight) {
		if (this.playButton == null) {
			this.playButton = new ImageButton(this.context);
			this.playButton.setBackgroundColor(Color.TRANSPARENT);

			Bitmap fullImage = ImageResources.getInstance(this.context).getBitmap(30);

			this.playButtonHalfWidth = fullImage.getWidth() / 2;
			this.playButton.setImageBitmap(BitmapUtils.resize(fullImage, BitmapUtils.dpToPx(displayMetrics, this.playButtonHalfWidth),
					BitmapUtils.dpToPx(displayMetrics, fullImage.getHeight() / 2)));
			this.surfaceLayout.addView(this.playButton);
		}
		ViewGroup.MarginLayoutParams fullButtonLayoutParams = (MarginLayoutParams) this.playButton.getLayoutParams();
		ViewGroup.LayoutParams commonLayoutParams = this.dimmer.getLayoutParams();
		Bitmap bitmap = ((BitmapDrawable) playButton.getDrawable()).getBitmap();

		fullButtonLayoutParams.setMargins((int) (commonLayoutParams.width - 1.5 * bitmap.getWidth()),
				frameHeight - commonLayoutParams.height / 2 - bitmap.getHeight() / 2, 0, 0);
		this.playButton.setLayoutParams(fullButtonLayoutParams);
	}

	/**
	 * The poster is 64 dp wide and 0.93 times as high, for example 192 × 178 at density 3, centred
	 * in the frame.
	 */
	private void layoutPoster(int frameWidth, int frameHeight) {
		int posterWidth = (int) (64 * this.displayMetrics.density);
		int posterHeight = (int) (0.93 * posterWidth);

		if (this.posterImage == null) {
			this.posterImage = new ImageView(this.context);
			Bitmap posterBitmap = ImageResources.getInstance(this.context).getBitmap(20);
			this.posterImage.setImageBitmap(BitmapUtils.resize(posterBitmap, posterWidth, posterHeight));
			this.surfaceLayout.addView(this.posterImage);
		}

		ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) this.posterImage.getLayoutParams();
		Bitmap bitmap = ((BitmapDrawable) posterImage.getDrawable()).getBitmap();

		layoutParams.setMargins(frameWidth / 2 - posterWidth / 2, frameHeight / 2 - posterHeight / 2, 0, 0);
		this.posterImage.setLayoutParams(layoutParams);

	}

	/**
	 * Switches between the normal geometry in the full* fields and the fullscreen geometry in the
	 * saved* fields, hides the close button in fullscreen, and swaps the button image between
	 * bitmaps 29 and 30. It depends on a prior layout, and the branch is chosen by the value
	 * before the flip at the end.
	 */
	private void toggleFullscreen() {
		if (mediaPlayer == null)
		{
			return;
		}

		ViewGroup.MarginLayoutParams layoutParams;

		Bitmap fullImage = null;
		if (fullscreenToggled) {
			// 戻す場合
			this.fullscreenBackLayout.setVisibility(View.INVISIBLE);
			fullImage = ImageResources.getInstance(this.context).getBitmap(30);
			this.closeButton.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(fullWidth, fullHeight);
			this.surfaceLayout.setLayoutParams(layoutParams2);

			ViewGroup.MarginLayoutParams layoutParams5 = (MarginLayoutParams) this.surfaceLayout.getLayoutParams();
			layoutParams5.setMargins(fullMarginLeft, fullMarginTop, 0, 0);
			this.surfaceLayout.setLayoutParams(layoutParams5);

			layoutControls(fullWidth, fullHeight);

			// Restoring resets any rotation in portrait and puts back the 60 dp top margin only in
			// the same cases where layoutVideoFrame set it.
			switch (this.config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				this.surfaceLayout.setRotation(0);
				if (this.orientationSetting != 0) {
					break;
				}
				layoutParams = (MarginLayoutParams) this.videoViewLayout.getLayoutParams();
				layoutParams.setMargins(0, (int) (60 * this.displayMetrics.density), 0, 0);
				this.videoViewLayout.setLayoutParams(layoutParams);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (!DeviceUtils.isTablet(this.context)) {
					break;
				}
				layoutParams = (MarginLayoutParams) this.videoViewLayout.getLayoutParams();
				layoutParams.setMargins(0, (int) (60 * this.displayMetrics.density), 0, 0);
				this.videoViewLayout.setLayoutParams(layoutParams);
				break;
			}
		} else {
			// フルスクリーンの場合
			this.fullscreenBackLayout.setVisibility(View.VISIBLE);
			fullImage = ImageResources.getInstance(this.context).getBitmap(29);
			this.closeButton.setVisibility(View.INVISIBLE);

			switch (this.config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				// With a non-zero orientation setting, the frame takes the saved portrait size,
				// centred horizontally at the top, without rotation.
				if (orientationSetting != 0) {
					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(savedWidth, savedHeight);
					this.surfaceLayout.setLayoutParams(layoutParams2);

					layoutControls(savedWidth, savedHeight);

					ViewGroup.MarginLayoutParams layoutParams5 = (MarginLayoutParams) this.surfaceLayout.getLayoutParams();

					layoutParams5.setMargins(this.containerWidth / 2 - savedWidth / 2, 0, 0, 0);
					this.surfaceLayout.setLayoutParams(layoutParams5);
				} else {
					// With setting 0 the saved size is wider than the screen, so the frame is
					// rotated 90 degrees about its centre. For a 1080×1920 container, saved is
					// 1920×1080, the margins are left −420 and top 420, and the centre lands at
					// (540, 960), so the rotated frame fills the screen.
					layoutParams = (MarginLayoutParams) this.videoViewLayout.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					this.videoViewLayout.setLayoutParams(layoutParams);

					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(savedWidth, savedHeight);
					this.surfaceLayout.setLayoutParams(layoutParams2);

					layoutControls(savedWidth, savedHeight);

					ViewGroup.MarginLayoutParams layoutParams5 = (MarginLayoutParams) this.surfaceLayout.getLayoutParams();

					// offsets compensate for the 90 degree rotation around the center
					layoutParams5.setMargins((int) (-savedWidth / 2 + savedHeight / 2 + (this.containerWidth - savedHeight) * 0.5), savedWidth / 2 - savedHeight / 2, savedWidth * 2, 0);
					this.surfaceLayout.setLayoutParams(layoutParams5);

					this.surfaceLayout.setRotation(90);
				}

				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				// In landscape the saved size is the container width by 0.563 of it, centred; a
				// 1920×1080 container gives 1920×1080 with zero margins.
				layoutParams = (MarginLayoutParams) this.videoViewLayout.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				this.videoViewLayout.setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(savedWidth, savedHeight);
				this.surfaceLayout.setLayoutParams(layoutParams2);

				ViewGroup.MarginLayoutParams layoutParams5 = (MarginLayoutParams) this.surfaceLayout.getLayoutParams();
				layoutParams5.setMargins(this.containerWidth / 2 - savedWidth / 2, this.containerHeight / 2 - savedHeight / 2, 0, 0);
				this.surfaceLayout.setLayoutParams(layoutParams5);

				layoutControls(savedWidth, savedHeight);
				break;
			}

		}

		// The new image is scaled to half its pixel size as dp, like the other button images.
		Bitmap playButtonBitmap = BitmapUtils.resize(fullImage, BitmapUtils.dpToPx(displayMetrics, fullImage.getWidth() / 2),
				BitmapUtils.dpToPx(displayMetrics, fullImage.getHeight() / 2));
		this.playButton.setImageBitmap(playButtonBitmap);

		fullscreenToggled = !fullscreenToggled;
	}

	/**
	 * Returns early while paused, and onResume retries through pendingClose. Otherwise it releases
	 * the player and views and builds the result: a true flag when a parsed completion result
	 * exists, a false flag when no result was reached, and null data when the flag is set but the
	 * result is null.
	 */
	private void finishFragment() {
		if(paused){
			return;
		}
		releasePlayer();
		Intent data = null;
		if (finishedWithResult) {
			if (finishResult != null) {
				data = new Intent();
				data.putExtra(KEY_VIDEO_ID, videoId);
				data.putExtra(KEY_VIDEO_COM_RESULT, true);
			}
		} else {
			data = new Intent();
			data.putExtra(KEY_VIDEO_ID, videoId);
			data.putExtra(KEY_VIDEO_COM_RESULT, false);
		}
		// The Intent, possibly null, goes to the listener's requestCloseFragment.
		getListener().requestCloseFragment(fragment(), data);
	}

	/**
	 * The title, message and button texts are looked up by name in the host package; the OK button
	 * runs close(), which reports a close because no completion result was reached.
	 */
	private void showErrorDialog() {
		int titleId = getResources().getIdentifier("jp_synotia_sdk_video_err_title", "string", this.context.getPackageName());
		int messageId = getResources().getIdentifier("jp_synotia_sdk_video_err_message", "string", this.context.getPackageName());
		int okButtonId = getResources().getIdentifier("jp_synotia_sdk_video_err_ok_button", "string", this.context.getPackageName());

		new AlertDialog.Builder(this.context).setTitle(titleId).setMessage(messageId).setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NoahVideoFragment.this.close();
			}
		}).show();
	}

	// リソース解放
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (this.surfaceLayout != null) {
			this.surfaceLayout.removeAllViews();
			this.surfaceLayout = null;
		}

		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
	}

	// ** エラー Handler ** //
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			Logger.error(bundle.getString("video_err_message"));
			showErrorDialog();
		}
	};

	// 終了Handler
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			JSONObject finishInfo;
			try {
				finishInfo = new JSONObject(bundle.getString("video_finish"));
			} catch (JSONException e) {
				close();
				return;
			}
			finishedWithResult = true;
			finishResult = finishInfo;
			close();
		}
	};

}
