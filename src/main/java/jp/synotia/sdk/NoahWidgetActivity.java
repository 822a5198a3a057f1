/*
 * Shows a popup widget in its own activity. onCreate reads intent extras, inflates layouts that
 * are looked up by resource name, and locks the screen to its current rotation. On the first
 * window focus change a TaskExecutor task downloads a background image and a close-button image.
 * On success it messages showHandler, which runs showWidget on the main thread; on failure it
 * messages errorHandler, which shows an error dialog. showWidget rotates and sizes the layout,
 * plays a grow animation, wires the close button and loads widgetUrl in a WebView. Results travel
 * as a Message with what 15 and a Bundle holding "result" and "link", sent through
 * Noah.ResultHandler, usually when closeWidget's shrink animation ends.
 */
package jp.synotia.sdk;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.synotia.sdk.net.HttpResponse;
import jp.synotia.sdk.util.BitmapUtils;
import jp.synotia.sdk.util.Logger;
import jp.synotia.sdk.util.TaskExecutor;

/**
 * ウィジェット画面のActivityクラス
 */
@SuppressLint("SetJavaScriptEnabled")
public class NoahWidgetActivity extends Activity {
  /**
   * These are internal orientation codes for layoutWidget; convertOrientation maps ActivityInfo
   * screen orientations onto them, and any code it does not match becomes
   * CONFIG_ORIENTATION_ORIGIN.
   */
  private static final int CONFIG_ORIENTATION_ORIGIN = 0;
  private static final int CONFIG_ORIENTATION_LANDSCAPE_RIGHT = 1;
  private static final int CONFIG_ORIENTATION_UPSIDE_DOWN = 2;
  private static final int CONFIG_ORIENTATION_LANDSCAPE_LEFT = 3;

  /**
   * The background task stores its error text in the Bundle under this key, and errorHandler reads
   * it back from there.
   */
  private static String errorKey = "err_message";

  // ウィジェット内に表示するWebView
  private WebView webView = null;

  /**
   * This is a self reference, used where an Activity or Context is needed, such as
   * DeviceUtils.isTablet and the window service lookup.
   */
  private NoahWidgetActivity activity = this;

  // ユーザIDフィールド
  private String userId = null;

  // ウィジェットURL
  private String widgetUrl = null;

  /**
   * The bitmaps are written on the worker thread in onWindowFocusChanged and read by showWidget
   * and layoutWidget only after showHandler has received its message; both URLs come from intent
   * extras.
   */
  private Bitmap backgroundBitmap = null;
  private Bitmap closeBitmap = null;
  private String backImageUrl = null;
  private String closeImageUrl = null;

  // エラー発生フラグ
  private boolean errorShown = false;

  // 画面の向き
  private int orientation = SCREEN_ORIENTATION_UNSPECIFIED;

  // アニメーション実行済みフラグ
  private boolean animationDone = false;

  // タイトルを表示しないフラグ
  private boolean noTitle = false;

  // popup resources requeste flag
  private boolean resourcesRequested = false;

  /**
   * The first closeWidget call sets this; later calls return at once, and UrlLoadingClient blocks
   * every navigation while it is true.
   */
  private boolean closing = false;

  /**
   * These are raw window flag bits from the intent; onCreate tests only 0x400, the value of
   * FLAG_FULLSCREEN.
   */
  private int windowFlags = 0;

  /**
   * This is the pending result. prepareResult replaces it, or UrlLoadingClient replaces it with a
   * link-bearing copy; it is sent when the shrink animation ends or from onPause.
   */
  private Message resultMessage = null;
  private Noah.ResultHandler resultHandler = null;

  private RelativeLayout viewLayout = null;

  /**
   * computeWidgetSize fills in the background image size in pixels; showWidget also uses it for
   * the WebView insets.
   */
  private float bgWidth = 0;
  private float bgHeight = 0;

  /**
   * onCreate overwrites this default with the background_color extra; if that extra is missing it
   * becomes null, and showWidget catches the resulting exception and falls back to black.
   */
  private String backgroundColor = "#CC000000";

  /**
   * Builds resultMessage with what 15, the given code and an empty link, and calls
   * Noah.prepareResultHandler; the message is only stored here, and closeWidget or onPause sends
   * it later.
   */
  private void prepareResult(final int resultCode) {
    resultMessage = new Message();
    resultMessage.what = 15;
    Bundle resultData = new Bundle();
    resultData.putInt("result", resultCode);
    resultData.putString("link", "");
    resultMessage.setData(resultData);
    Noah.prepareResultHandler();
  }

  /**
   * The Handler is built as the activity is constructed, so it is bound to the main thread and the
   * worker's sendMessage runs this on the UI thread. Setting errorShown makes onPause skip its
   * result and finish while the dialog is up.
   */
  private Handler errorHandler = new Handler() {
    public void handleMessage(Message msg) {
      errorShown = true;
      String message = msg.getData().getString(errorKey);
      Logger.error(message);
      new WidgetErrDialogFragment().show(getFragmentManager(), "");
    }
  };

  /**
   * サイズ調整。
   * @param currentWidth 基準となる幅
   * @param currentHeight 基準となる高さ
   **/
  private void computeWidgetSize(int currentWidth, int currentHeight) {
    int newWidth;
    int newHeight;
    // Tablets use 60% of the shorter side and other devices 90%, and the long side is 1.333 times
    // the short one. Example for a phone at 1080x1920: width 972, height 972x1.333 = 1295.6,
    // truncated to 1295. Equal sides take the else branch.
    float rate = DeviceUtils.isTablet(activity) ? 0.6f : 0.9f;
    if (currentWidth < currentHeight) {
      newWidth = (int)(currentWidth * rate);
      newHeight = (int)(newWidth * 1.333f);
    } else {
      newHeight = (int)(currentHeight * rate);
      newWidth = (int)(newHeight * 1.333f);
    }
    bgWidth = newWidth;
    bgHeight = newHeight;
  }

  /**
   * ウィジェットを配置する関数
   * @param orientation 配置する向き
   * @param layout 配置対象のレイアウト
   */
  private void layoutWidget(int orientation, RelativeLayout layout) {

    // This starts as the negative of the rotation from currentRotation, so the layout is first
    // turned back to the portrait base; each requested orientation then adds its own angle on top.
    int displayAngle = 0;

    switch (currentRotation()) {
      case Surface.ROTATION_90:
        displayAngle = -90;
        break;
      case Surface.ROTATION_180:
        displayAngle = -180;
        break;
      case Surface.ROTATION_270:
        displayAngle = -270;
        break;
      default:
        break;
    }

    int currentOrientation = getResources().getConfiguration().orientation;

    // SENSOR_LANDSCAPE means follow the device, so the current rotation is turned into an
    // ActivityInfo code and then into a CONFIG_ORIENTATION value. UNSPECIFIED, the intent default,
    // falls through to the default case below.
    if (orientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
      // センサーに合わせて縦/横向きに
      // 現在のディスプレイ向きをOrientationに変換
      orientation = convertOrientation(orientationCode());
    }

    ViewGroup.LayoutParams lp;
    int width = 0;
    int height = 0;
    boolean reversed = false;

    // width and height become the layout size as seen after rotation: when the requested
    // orientation disagrees with the current portrait/landscape configuration, they are swapped.
    // Example: LANDSCAPE_RIGHT while in portrait at ROTATION_0 gives angle 90, width = layout
    // height, height = layout width.
    switch (orientation) {
      case CONFIG_ORIENTATION_ORIGIN:
        layout.setRotation(displayAngle);
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          width = layout.getWidth();
          height = layout.getHeight();
        } else {
          width = layout.getHeight();
          height = layout.getWidth();
          reversed = true;
        }
        break;
      case CONFIG_ORIENTATION_UPSIDE_DOWN:
        displayAngle = displayAngle + 180;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          width = layout.getWidth();
          height = layout.getHeight();
        } else {
          width = layout.getHeight();
          height = layout.getWidth();
          reversed = true;
        }
        break;
      case CONFIG_ORIENTATION_LANDSCAPE_RIGHT:
        displayAngle = displayAngle + 90;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          width = layout.getHeight();
          height = layout.getWidth();
          reversed = true;
        } else {
          width = layout.getWidth();
          height = layout.getHeight();
        }
        break;
      case CONFIG_ORIENTATION_LANDSCAPE_LEFT:
        displayAngle = displayAngle + 270;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          width = layout.getHeight();
          height = layout.getWidth();
          reversed = true;
        } else {
          width = layout.getWidth();
          height = layout.getHeight();
        }
        break;
      default:
        // With no explicit orientation, the configuration decides. Portrait keeps the size and
        // angle; landscape adds 90 and swaps the sides; undefined leaves width and height at 0.
        switch (getResources().getConfiguration().orientation) {
          case Configuration.ORIENTATION_PORTRAIT:
            layout.setRotation(displayAngle);
            width = layout.getWidth();
            height = layout.getHeight();
            break;
          case Configuration.ORIENTATION_LANDSCAPE:
            displayAngle = displayAngle + 90;
            width = layout.getHeight();
            height = layout.getWidth();
            reversed = true;
            break;
          case Configuration.ORIENTATION_UNDEFINED:
          default:
            break;
        }
        break;
    }

    // The background size is derived from the swapped dimensions, not from the layout's current
    // ones.
    computeWidgetSize(width, height);

    // Margins move only when both sides differ from the current size, which happens when a
    // non-square layout was swapped. The offsets keep the box centred before it rotates about its
    // centre. Example: 1080x1920 swapped to 1920x1080 gives left 540-960 = -420 and top 960-540 =
    // 420, so the centre stays at (540, 960).
    boolean isParamChanged = true;
    if (height == layout.getHeight() || width == layout.getWidth()) {
      isParamChanged = false;
    }

    lp = layout.getLayoutParams();
    lp.width = width;
    lp.height = height;
    layout.setLayoutParams(lp);

    if (isParamChanged) {
      ViewGroup.MarginLayoutParams relative = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
      relative.setMargins(height / 2 - width / 2, width / 2 - height / 2, 0, 0);
    }

    // The background is resized to bgWidth x bgHeight and centred in width x height by its
    // margins; for example, width 1080 and bgWidth 972 give a left margin of 54.
    layout.setRotation((float)displayAngle);
    int layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_back_image", "id", getPackageName());
    ImageView backimage = (ImageView) findViewById(layoutId);
    backimage.setImageBitmap(BitmapUtils.resize(backgroundBitmap, bgWidth, bgHeight));
    ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) backimage.getLayoutParams();
    lp2.setMargins((int)((width - bgWidth) / 2), (int)((height - bgHeight) / 2), 0, 0);
    backimage.setLayoutParams(lp2);
  }

  /**
   * REVERSE_PORTRAIT, LANDSCAPE and REVERSE_LANDSCAPE each map to their own code; PORTRAIT and any
   * other value map to ORIGIN.
   */
  private int convertOrientation(final int activityInfoOrientation) {
    switch (activityInfoOrientation) {
      case SCREEN_ORIENTATION_REVERSE_PORTRAIT:
        return CONFIG_ORIENTATION_UPSIDE_DOWN;
      case SCREEN_ORIENTATION_LANDSCAPE:
        return CONFIG_ORIENTATION_LANDSCAPE_RIGHT;
      case SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
        return CONFIG_ORIENTATION_LANDSCAPE_LEFT;
      default:
        return CONFIG_ORIENTATION_ORIGIN;
    }
  }

  /**
   * Runs only from showHandler, after both bitmaps have decoded, because layoutWidget and the
   * close button read them.
   */
  private void showWidget() {

    //--- ウィジェット背景設定 ---
    int layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_layout", "id", getPackageName());
    RelativeLayout layout = (RelativeLayout) findViewById(layoutId);
    try {
      // Only the RGB channels of backgroundColor are kept and alpha is forced to 0xCC; a null or
      // unparsable string gives 0xCC over black.
      int colorCode = Color.parseColor(backgroundColor);
      layout.setBackgroundColor(Color.argb(0xCC, Color.red(colorCode), Color.green(colorCode), Color.blue(colorCode)));
    } catch (IllegalArgumentException | NullPointerException e) {
      layout.setBackgroundColor(Color.argb(0xCC, 0x00, 0x00, 0x00));
    }

    //--- ウィジェット表示処理 ---
    layoutWidget(orientation, layout);

    // The density turns the 26 dp close button into pixels; for example, density 3.0 gives 78 px.
    float scale = getResources().getDisplayMetrics().density;
    layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_view_layout", "id", getPackageName());
    viewLayout = (RelativeLayout) findViewById(layoutId);
    // 拡大アニメーションのセット
    /* fromXScale, toXScale, fromYScale, toYScale,
    * pivotXType, pivotXValue, pivotYType, pivotYValue)
    */
    ScaleAnimation animation = new ScaleAnimation(
        0.5f, 1.0f, 0.5f, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);

    // viewLayout becomes visible only once the grow animation starts; when it ends, animationDone
    // is set and showWebView reveals the WebView.
    animation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
        viewLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Noop
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        animationDone = true;
        showWebView();
      }
    });
    animation.setStartOffset(0);
    animation.setDuration(200);
    animation.setInterpolator(new DecelerateInterpolator());

    viewLayout.startAnimation(animation);

    //--- 閉じるボタン配置処理 ---
    ImageButton button = null;
    layoutId = getResources().getIdentifier("jp_synotia_sdk_close_button", "id", getPackageName());
    button = (ImageButton) findViewById(layoutId);
    button.setImageBitmap(BitmapUtils.resize(closeBitmap, (int)(26 * scale), (int)(26 * scale)));
    // Closing by hand reports result 900 with an empty link, then runs the animated close.
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        prepareResult(900);
        closeWidget();
      }
    });

    //--- WebView ---
    webView = new WebView(this);
    // UrlLoadingClient decides every navigation, so external links close the widget instead of
    // opening inside it.
    webView.setWebViewClient(new UrlLoadingClient());
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(widgetUrl);

    layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_webview_layout", "id", getPackageName());
    RelativeLayout dl = (RelativeLayout) findViewById(layoutId);
    ViewGroup.MarginLayoutParams imgLayout = (ViewGroup.MarginLayoutParams) dl.getLayoutParams();
    // Each side is inset by 5% of the background size; for example, 972x1295 gives 48 px left and
    // right and 64 px top and bottom.
    int left = (int) (bgWidth * 0.05);
    int top = (int) (bgHeight * 0.05);
    int right = (int) (bgWidth * 0.05);
    int bottom = (int) (bgHeight * 0.05);
    imgLayout.setMargins(left, top, right, bottom);

    dl.setLayoutParams(imgLayout);
    dl.addView(webView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
  }

  private void closeWidget() {
    // The guard makes the close button, an external link or repeated taps start only one shrink
    // animation.
    if (closing) {
      return;
    }
    closing = true;
    // Looks up viewLayout if showWidget has not assigned it yet.
    if (viewLayout == null) {
      viewLayout = (RelativeLayout) findViewById(getResources().getIdentifier(
        "jp_synotia_sdk_widget_view_layout", "id", getPackageName()));
    }
    // 縮小アニメーションのセット
    /* fromXScale, toXScale, fromYScale, toYScale,
     * pivotXType, pivotXValue, pivotYType, pivotYValue)
     */
    ScaleAnimation animation = new ScaleAnimation(
        1.0f, 0.0f, 1.0f, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);

    animation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
        // Noop
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Noop
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The result goes out only after the shrink finishes, through a Noah.ResultHandler that is
        // created here if none exists, and then the activity finishes.
        if (resultHandler == null) {
          resultHandler = new Noah.ResultHandler();
        }
        resultHandler.sendMessage(resultMessage);
        finish();
      }
    });
    animation.setStartOffset(0);
    animation.setDuration(200);
    // Fill-after keeps the view at scale 0 after the animation, so it does not snap back to full
    // size before finish takes effect.
    animation.setFillAfter(true);
    viewLayout.startAnimation(animation);
  }

  /**
   * アニメーション・画像の取得の両方が完了した後に呼び出す
   */
  private void showWebView() {
    // Called only from the grow animation's end, right after animationDone is set.
    if (animationDone) {
      webView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 現在のwindow rotationを取得する
   * @return　画面の向き
   */
  private int currentRotation() {
    WindowManager windowMgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowMgr.getDefaultDisplay();
    // Combines the display rotation with the configuration's portrait/landscape. Landscape: 0
    // becomes 90, 90 stays 90, 180 becomes 270, 270 stays 270. Portrait: 0 stays 0, 90 becomes
    // 180, 180 stays 180, 270 becomes 0.
    int rotation = display.getRotation();

    int hwRotation = 0;
    int currentOrientation = getResources().getConfiguration().orientation;
    switch (rotation) {
      case Surface.ROTATION_90:
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          hwRotation = Surface.ROTATION_90;
        } else {
          hwRotation = Surface.ROTATION_180;
        }
        break;
      case Surface.ROTATION_270:
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          hwRotation = Surface.ROTATION_270;
        } else {
          hwRotation = Surface.ROTATION_0;
        }
        break;
      case Surface.ROTATION_180:
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          hwRotation = Surface.ROTATION_270;
        } else {
          hwRotation = Surface.ROTATION_180;
        }
        break;
      case Surface.ROTATION_0:
      default:
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          hwRotation = Surface.ROTATION_90;
        } else {
          hwRotation = Surface.ROTATION_0;
        }
        break;
    }
    return hwRotation;
  }

  /**
   * アクティビティのオリエンテーションを現在の向きで設定します。
   */
  private void applyOrientation() {
    // Locks the activity to the orientation it has now, so the screen does not rotate while the
    // widget is open. Rotations 0, 90, 180 and 270 map to portrait, landscape, reverse portrait
    // and reverse landscape.
    int sysOrientation = SCREEN_ORIENTATION_PORTRAIT;
    int surfaceOrientation = currentRotation();

    switch (surfaceOrientation) {
      case Surface.ROTATION_0:
        sysOrientation = SCREEN_ORIENTATION_PORTRAIT;
        break;
      case Surface.ROTATION_90:
        sysOrientation = SCREEN_ORIENTATION_LANDSCAPE;
        break;
      case Surface.ROTATION_180:
        sysOrientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        break;
      case Surface.ROTATION_270:
        sysOrientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        break;
      default:
        break;
    }

    activity.setRequestedOrientation(sysOrientation);
  }

  /**
   * 現在のオリエンテーションをActivityInfo.screenOrientationの定数で返す
   */
  private int orientationCode() {
    // Uses the same mapping as applyOrientation but returns the code instead of applying it;
    // layoutWidget uses it for SENSOR_LANDSCAPE, and an unknown rotation gives portrait.
    switch (currentRotation()) {
      case Surface.ROTATION_0:
        return SCREEN_ORIENTATION_PORTRAIT;
      case Surface.ROTATION_90:
        return SCREEN_ORIENTATION_LANDSCAPE;
      case Surface.ROTATION_180:
        return SCREEN_ORIENTATION_REVERSE_PORTRAIT;
      case Surface.ROTATION_270:
        return SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
      default:
        break;
    }
    return SCREEN_ORIENTATION_PORTRAIT;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    userId = intent.getStringExtra("uid");
    // A missing orientation extra gives UNSPECIFIED, which layoutWidget treats as following the
    // current configuration.
    orientation = intent.getIntExtra("orientation", SCREEN_ORIENTATION_UNSPECIFIED);
    backgroundColor = intent.getStringExtra("background_color");
    widgetUrl = intent.getStringExtra("widget_url");
    noTitle = intent.getBooleanExtra("is_no_title", false);
    windowFlags = intent.getIntExtra("window_flags", 0);
    setTitle(intent.getStringExtra("title_text"));

    // requestWindowFeature must run before setContentView, so the title and fullscreen settings
    // are applied first.
    if (noTitle) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    if ((windowFlags & 0x400) != 0) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    // set layout
    setContentView(getResources().getIdentifier("jp_synotia_sdk_widget", "layout", getPackageName()));

    // リソース取得のためのURLを取得
    backImageUrl = intent.getStringExtra("back_image_url");
    closeImageUrl = intent.getStringExtra("close_image_url");

    // The rotation is locked at the end of onCreate, after the content view is set.
    applyOrientation();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving the screen ends the widget with result 900 unless the error dialog has set
    // errorShown. The result is sent here only while resultHandler is still null.
    if (!errorShown) {
      prepareResult(900);
      if (resultHandler == null) {
        resultHandler = new Noah.ResultHandler();
        resultHandler.sendMessage(resultMessage);
      }
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // webView stays null until showWidget runs, so the resume calls are skipped before the widget
    // appears.
    if (webView != null) {
      webView.onResume();
      webView.resumeTimers();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Focus can change many times; resourcesRequested makes the download start only on the first
    // change.
    if (resourcesRequested) {
      return;
    }
    resourcesRequested = true;
    // ネットワークから背景画像・閉じるボタン画像を取得
    final Handler receiveHandler = errorHandler;
    final String backUrl = backImageUrl;
    final String closeUrl = closeImageUrl;
    final NoahWidgetActivity owner = this;
    final Handler showHandler = this.showHandler;
    TaskExecutor.getExecutor().submit(new Runnable() {
      @Override
      public void run() {
        Bundle data = new Bundle();
        Message msg = new Message();
        HttpResponse response = null;

        ApiClient requestUtil = ApiClient.getInstance(owner);
        try {
          // The background image is fetched first, then the close image. A non-200 status, a body
          // that will not decode, or an IOException sends the text to errorHandler and stops, so
          // showHandler fires only when both bitmaps decoded.
          response = ApiClient.fetchImage(requestUtil.getBaseUrl(), backUrl);
          if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            data.putString(errorKey, "HTTP REQUEST FAILED: " + response.getStatusCode());
            msg.setData(data);
            receiveHandler.sendMessage(msg);
            return;
          } else {
            InputStream stream = new BufferedInputStream(response.getStream());
            backgroundBitmap = BitmapFactory.decodeStream(stream);
            if (backgroundBitmap == null) {
              data.putString(errorKey, "could not get background image from Noah server.");
              msg.setData(data);
              receiveHandler.sendMessage(msg);
              return;
            }
          }
          // The first response is closed before the variable is reused; the finally block closes
          // whichever response is current.
          response.close();
          response = ApiClient.fetchImage(requestUtil.getBaseUrl(), closeUrl);
          if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            data.putString(errorKey, "HTTP REQUEST FAILED: " + response.getStatusCode());
            msg.setData(data);
            receiveHandler.sendMessage(msg);
            return;
          } else {
            InputStream stream = new BufferedInputStream(response.getStream());
            closeBitmap = BitmapFactory.decodeStream(stream);
            if (closeBitmap == null) {
              data.putString(errorKey, "could not get close image from Noah server.");
              msg.setData(data);
              receiveHandler.sendMessage(msg);
              return;
            }
          }
          // msg carries no data on this path; the message only signals that both images are ready.
          showHandler.sendMessage(msg);
        } catch (IOException ioe) {
          data.putString(errorKey, ioe.getMessage());
          msg.setData(data);
          receiveHandler.sendMessage(msg);
        } finally {
          if (response != null) {
            response.close();
          }
        }
      }
    });
  }

  // handler for showing the widget
  private Handler showHandler = new Handler() {
    // The handler is built on the main thread with the activity, so showWidget runs on the UI
    // thread.
    public void handleMessage(Message msg) {
      showWidget();
    }
  };

  /**
   * ウェブ画面で指定したURLに飛ばないようにするWebViewClient
   */
  private class UrlLoadingClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.logVerbose(false, "WebView.shouldOverrideUrlLoading:" + url);
      // Once closing, every navigation is swallowed, so nothing loads in the WebView during the
      // shrink animation.
      if (closing) {
        // ウィジェットを閉じたあとに表示されてしまった場合の対策
        return true;
      }
      // 指定されたURLに遷移しているか判定
      if (DeviceUtils.isExternalUrl(url)) {
        resultMessage = new Message();
        resultMessage.what = 15;
        Bundle resultData = new Bundle();
        resultData.putInt("result", 900);
        resultData.putString("link", url);
        resultMessage.setData(resultData);
        // ウェブ画面を非表示に
        closeWidget();
        return true;
      }
      return false;
    }
  }

  /**
   * errorHandler shows this dialog; its title, message and button strings are looked up by name in
   * the host package.
   */
  public static class WidgetErrDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // 異常終了メッセージ ダイアログの表示
      int title = getResources().getIdentifier("jp_synotia_sdk_widget_err_title", "string", this.getActivity().getPackageName());
      int message = getResources().getIdentifier("jp_synotia_sdk_widget_err_message", "string", this.getActivity().getPackageName());
      int button = getResources().getIdentifier("jp_synotia_sdk_widget_err_ok_button", "string", this.getActivity().getPackageName());
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(title)
        .setMessage(message)
        .setPositiveButton(button, new DialogInterface.OnClickListener() {
          // OK reports result 901 with an empty link through a new Noah.ResultHandler and finishes
          // the activity; onPause then adds no result of its own because errorShown is set.
          public void onClick(DialogInterface dialog, int id) {
            Message msg = new Message();
            msg.what = 15;
            Bundle data = new Bundle();
            data.putInt("result", 901);
            data.putString("link", "");
            msg.setData(data);
            new Noah.ResultHandler().sendMessage(msg);
            getActivity().finish();
          }
        });
      return builder.create();
    }
  }
}
