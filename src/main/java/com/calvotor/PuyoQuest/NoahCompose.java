/*
 * Bridges a game's native layer to the Noah SDK for connecting, committing offers, showing banners
 * and running widgets, and reports each outcome back through the native_callback_ methods. The
 * public methods start SDK requests, mostly on the current activity's UI thread. The SDK delivers
 * results asynchronously to the listeners installed by registerListeners, which update the shared
 * connectionState and retryCount, retry failures up to maxRetryCount times and then call the
 * matching native callback. ConnectAndCommit stores an offer id in commitKey and can defer the
 * commit until the connect succeeds. Banner bounds stored by ShowBannerView are applied when the
 * banner view arrives, and banners and widgets are placed in the OverlayManager created by
 * CreateNoahView.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.synotia.sdk.Noah;

@KeepName
public class NoahCompose {
  public static final String appId = "YOUR_NOAH_APP_ID";
  
  public static final String appKey = "YOUR_NOAH_APP_KEY";
  
  private static final String logTag = "noah";
  
  /**
   * Commit and ConnectAndCommit pick their offer id from this array by index; logDebugInfo labels
   * entries 0 and 1 as install and achievement.
   */
  public static final String[] offerIds = new String[] { "OFF_721516cfae63581d", "OFF_08457eba4e251b45", "OFF_15459881b67807ad" };
  
  /**
   * Banner bounds are static so that ShowBannerView can store them before the request and the
   * banner listener can read them when the view arrives; the default is 1x1 at the origin.
   */
  static int bannerX = 0;
  
  static int bannerY = 0;
  
  static int bannerWidth = 1;
  
  static int bannerHeight = 1;
  
  /**
   * connectionState only ever holds 0 (idle), 1 (connecting) or 2 (connected), and connection
   * checks compare it with >= stateConnected.
   */
  private final int stateConnecting = 1;
  
  private final int stateConnected = 2;
  
  private final int stateIdle = 0;
  
  private final int stateWaiting = 1;
  
  private final int stateReady = 2;
  
  /**
   * canRetry allows a retry while retryCount < 3, so an operation that keeps failing runs once, is
   * retried three times, and on the fourth failure reports retry-failed.
   */
  private final int maxRetryCount = 3;
  
  /**
   * This value is set by connectToNoah, the connect and commit listeners and Pause; doConnect
   * starts a fresh connect only while it is idle.
   */
  private int connectionState = 0;
  
  /**
   * The connect, commit and banner retry paths all share this one counter, and each operation
   * resets it when it starts or succeeds.
   */
  private int retryCount = 0;
  
  private boolean requestPending = false;
  
  /**
   * This flag is set by doConnect when a commit must wait for the connection, and it is consumed
   * and cleared by the connect listener's success case.
   */
  private boolean commitAfterConnect = false;
  
  /**
   * Holds the offer id chosen by the last Commit or ConnectAndCommit, and is read again when a
   * deferred commit runs after connecting.
   */
  private String commitKey = null;
  
  private ArrayList<String> pendingQueue = new ArrayList<String>();
  
  /**
   * StartWidget sets this before the SDK answers so that a second start is ignored; it is cleared
   * when the widget fails, and Pause uses it to decide whether to call onWidgetPause.
   */
  private boolean widgetActive = false;
  
  /**
   * When this is null, banner and widget results still arrive but nothing is added to the screen.
   */
  private OverlayManager noahView = null;
  
  public NoahCompose() {
    this.retryCount = 0;
  }
  
  private void setConnectionState(int state) {
    this.connectionState = state;
  }
  
  private static void setBannerBounds(int x, int y, int width, int height) {
    bannerX = x;
    bannerY = y;
    bannerWidth = width;
    bannerHeight = height;
  }
  
  // Builds a status description for the given result code; the text is not output.
  private static void logStatusMessage(int code, String caller) {
    switch (code) {
      default:
        break;
      case 600:
        StringBuilder stringBuilder5 = new StringBuilder();
        stringBuilder5.append(caller);
        stringBuilder5.append(" STATUS_COMMIT_OVER　：　コミット済み ");
        break;
      case 800:
        StringBuilder stringBuilder4 = new StringBuilder();
        stringBuilder4.append(caller);
        stringBuilder4.append(" STATUS_UNCONNECTED ：　未接続");
        break;
      case 904:
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append(caller);
        stringBuilder3.append(" STATUS_CHANGE ：　バナーが切り替わった");
        break;
      case 903:
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(caller);
        stringBuilder2.append(" STATUS_CLOSE ：　バナーを閉じた");
        break;
      case 902:
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append(caller);
        stringBuilder1.append(" STATUS_TOUCHED ：　バナーをタッチした");
        break;
      case 901:
        (new StringBuilder()).append(caller).append(" STATUS_FAILURE ：　失敗");
        break;
      case 900:
        (new StringBuilder()).append(caller).append(" STATUS_SUCCESS ：　成功");
        break;
    } 
    if (Noah.getLastErrorMessage() != null)
      Noah.getLastErrorMessage(); 
  }
  
  private native void native_callback_AvailableWidget(boolean available);
  
  private native void native_callback_OnWidget(int status);
  
  private native void native_callback_UpdatedWidget(boolean updated);
  
  private native void native_callback_closeBannerException();
  
  private native void native_callback_onBannerViewException();
  
  private native void native_callback_onBannerViewRetryFailed();
  
  private native void native_callback_onBannerViewUnConnected();
  
  private native void native_callback_onCommitException();
  
  private native void native_callback_onCommitOver();
  
  private native void native_callback_onCommitRetryFailed();
  
  private native void native_callback_onCommitSuccess();
  
  private native void native_callback_onCommitUnConnected();
  
  private native void native_callback_onConnectException();
  
  private native void native_callback_onConnectRetryFailed();
  
  private native void native_callback_onConnectSuccess();
  
  private native void native_callback_onConnectUnConnected();
  
  private native void native_callback_pauseException();
  
  private native void native_closeBanner();
  
  /**
   * A null id (for example, when no offer was ever chosen) is ignored. The method commits only if
   * the SDK reports a connection. If not, it does nothing and sends no callback, and any exception
   * is swallowed.
   */
  private void commitData(String offerId) {
    if (offerId == null)
      return; 
    (new StringBuilder()).append("NoahCompose.Commit(").append(offerId).append(")");
    try {
      // Resets the counter so that commit retries in onCommit start from zero.
      this.retryCount = 0;
      if (Noah.isConnect()) {
        Noah.commit(offerId);
        return;
      } 
    } catch (Exception exception) {
      return;
    } 
  }
  
  /**
   * Example: ConnectAndCommit while a connect is under way has state 1 and the SDK is not yet
   * connected, so commitAfterConnect becomes true and the commit runs later in onConnect's success
   * case.
   */
  private void doConnect(boolean commit) {
    try {
      // Runs a fresh connect only when the network is up and the state is idle; otherwise, if the
      // SDK already reports a connection and a commit was asked for, it commits straight away
      // instead of reconnecting, and while a connect is under way the commit waits for it.
      if (!isNetworkAvailable() || this.connectionState != stateIdle) {
        if (Noah.isConnect()) {
          if (!commit)
            return; 
          this.commitAfterConnect = false;
          commitData(this.commitKey);
          return;
        } 
        if (commit && this.connectionState == stateConnecting)
          this.commitAfterConnect = true; 
        return;
      } 
      // Listeners are installed before connecting so that the asynchronous onConnect result
      // reaches them; each fresh connect replaces the previous listeners.
      this.commitAfterConnect = commit;
      this.retryCount = 0;
      registerListeners();
      connectToNoah();
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  /**
   * Reads the offer ids and several SDK flags into text; any exception from the SDK getters is
   * swallowed.
   */
  private static void logDebugInfo() {
    try {
      StringBuilder stringBuilder6 = new StringBuilder();
      stringBuilder6.append("OFFER ID INSTALL  : ");
      stringBuilder6.append(offerIds[0]);
      StringBuilder stringBuilder5 = new StringBuilder();
      stringBuilder5.append("OFFER ID ACHIEVEMENT  : ");
      stringBuilder5.append(offerIds[1]);
      StringBuilder stringBuilder4 = new StringBuilder();
      stringBuilder4.append("DEBUG MODE : ");
      stringBuilder4.append(Noah.isDebugMode());
      StringBuilder stringBuilder3 = new StringBuilder();
      stringBuilder3.append("NOAH ID    : ");
      stringBuilder3.append(Noah.getNoahID());
      StringBuilder stringBuilder2 = new StringBuilder();
      stringBuilder2.append("BANNER     : ");
      stringBuilder2.append(Noah.getBannerFlag());
      StringBuilder stringBuilder1 = new StringBuilder();
      stringBuilder1.append("BANNER WALL: ");
      stringBuilder1.append(Noah.getBannerWallFlag());
      (new StringBuilder()).append("OFFER      : ").append(Noah.getOfferFlag());
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  /**
   * Used inside posted runnables so that the activity is looked up when the task runs, not when it
   * was posted.
   */
  private static Activity getActivity() {
    return NativeActivitySmap.getCurrentActivity();
  }
  
  private int getRetryCount() {
    return this.retryCount;
  }
  
  private void incrementRetryCount() {
    this.retryCount++;
  }
  
  private void resetRetryCount() {
    this.retryCount = 0;
  }
  
  private boolean canRetry() {
    return (this.retryCount < maxRetryCount);
  }
  
  private int getConnectionState() {
    return this.connectionState;
  }
  
  private boolean isConnectionEstablished() {
    return (this.connectionState >= stateConnected);
  }
  
  /**
   * There are three outcomes: with no network the state becomes idle; if the SDK is already
   * connected the state becomes connected and no connect is issued; otherwise the state becomes
   * connecting and Noah.connect is posted to the UI thread, and its result arrives at the
   * onConnect listener. With no current activity, nothing is posted and the state is left
   * unchanged.
   */
  private void connectToNoah() {
    if (isNetworkAvailable()) {
      if (!Noah.isConnect()) {
        try {
          if (NativeActivitySmap.getCurrentActivity() != null) {
            this.connectionState = stateConnecting;
            NativeActivitySmap.getCurrentActivity().runOnUiThread(new Runnable() {
                  public final void run() {
                    // The activity is checked again because it can go away between posting the
                    // task and running it.
                    if (NoahCompose.getActivity() != null)
                      Noah.connect(NoahCompose.getActivity(), "YOUR_NOAH_APP_ID", "YOUR_NOAH_APP_KEY", 0); 
                  }
                });
          } 
          return;
        } catch (Exception exception) {
          this.connectionState = stateIdle;
        } 
        return;
      } 
      this.connectionState = stateConnected;
      return;
    } 
    this.connectionState = stateIdle;
  }
  
  /**
   * Returns false when there is no activity, no connectivity service or no active network, or when
   * the lookup throws; otherwise it reports whether the active network is connected.
   */
  private static boolean isNetworkAvailable() {
    Activity activity = NativeActivitySmap.getCurrentActivity();
    if (activity == null)
      return false; 
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null)
        return false; 
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo == null)
        return false; 
      return networkInfo.isConnected();
    } catch (Exception exception) {
      return false;
    } 
  }
  
  /**
   * Each listener is an inner class that writes directly to this instance's fields, so the SDK's
   * callbacks drive the state machine.
   */
  private void registerListeners() {
    Noah.setOn15minutesListener(new Noah.On15minutesListener() {
          public final void on15minutes() {}
        });
    Noah.setOnConnectedListener(new Noah.OnConnectedListener() {
          public final void onConnect(int status) {
            (new StringBuilder("NoahCompose.onConnect(")).append(status).append(")");
            NoahCompose.logStatusMessage(status, "onConnect()");
            try {
              // Status 600 (labelled commit over) is treated as connected: it reports connect
              // success and then commit over.
              if (status != 600) {
                if (status != 800) {
                  switch (status) {
                    case 900:
                      // On success, the state becomes connected only if the SDK agrees. The native
                      // side hears of the success before any deferred commit starts, and the flag
                      // is cleared before commitData so that a later success does not commit
                      // again.
                      NoahCompose.this.resetRetryCount();
                      if (Noah.isConnect())
                        NoahCompose.this.connectionState = stateConnected; 
                      NoahCompose.this.native_callback_onConnectSuccess();
                      if (NoahCompose.this.commitAfterConnect) {
                        NoahCompose.this.commitAfterConnect = false;
                        NoahCompose.this.commitData(NoahCompose.this.commitKey);
                      } 
                      NoahCompose.logDebugInfo();
                      return;
                    case 901:
                      // Example: the first failure raises retryCount from 0 to 1 and calls
                      // connectToNoah again; after the third retry the count is 3, so the fourth
                      // failure resets it, sets the state to idle and reports retry-failed.
                      if (NoahCompose.this.canRetry()) {
                        NoahCompose.this.retryCount++;
                        (new StringBuilder("NoahCompose.onConnect() Retry ")).append(NoahCompose.this.retryCount).append("回目");
                        NoahCompose.this.connectToNoah();
                        return;
                      } 
                      NoahCompose.this.resetRetryCount();
                      NoahCompose.this.connectionState = stateIdle;
                      NoahCompose.logDebugInfo();
                      NoahCompose.this.native_callback_onConnectRetryFailed();
                      return;
                    default:
                      break;
                  } 
                } else {
                  // An unconnected result (800) drops the state to idle, so the next Connect will
                  // start a fresh connect.
                  NoahCompose.this.connectionState = stateIdle;
                  NoahCompose.this.native_callback_onConnectUnConnected();
                } 
                return;
              } 
              if (Noah.isConnect())
                NoahCompose.this.connectionState = stateConnected; 
              NoahCompose.logDebugInfo();
              NoahCompose.this.native_callback_onConnectSuccess();
              NoahCompose.this.native_callback_onCommitOver();
              return;
            } catch (Exception exception) {
              NoahCompose.this.native_callback_onConnectException();
              return;
            } 
          }
        });
    Noah.setOnCommittedListener(new Noah.OnCommittedListener() {
          // Unlike onConnect, an unconnected result here leaves connectionState unchanged and only
          // reports to the native side.
          public final void onCommit(int status, String offerId) {
            (new StringBuilder("Noah.onCommit(")).append(status).append(", ").append(offerId).append(")");
            NoahCompose.logStatusMessage(status, "onCommit() ");
            try {
              if (status != 600) {
                if (status != 800) {
                  switch (status) {
                    case 900:
                      NoahCompose.this.resetRetryCount();
                      if (Noah.isConnect())
                        NoahCompose.this.connectionState = stateConnected; 
                      NoahCompose.this.native_callback_onCommitSuccess();
                      return;
                    case 901:
                      // A retry recommits the offerId returned by the SDK rather than commitKey.
                      // If the SDK is no longer connected, the break leads to a return with no
                      // native callback.
                      if (NoahCompose.this.canRetry()) {
                        NoahCompose.this.retryCount++;
                        (new StringBuilder("NoahCompose.onCommit() Retry ")).append(NoahCompose.this.retryCount).append("回目");
                        if (Noah.isConnect()) {
                          Noah.commit(offerId);
                          return;
                        } 
                        break;
                      } 
                      NoahCompose.this.resetRetryCount();
                      if (Noah.isConnect())
                        NoahCompose.this.connectionState = stateConnected; 
                      NoahCompose.this.native_callback_onCommitRetryFailed();
                      return;
                    default:
                      break;
                  } 
                } else {
                  NoahCompose.this.native_callback_onCommitUnConnected();
                } 
                return;
              } 
              if (Noah.isConnect())
                NoahCompose.this.connectionState = stateConnected; 
              NoahCompose.this.native_callback_onCommitOver();
              return;
            } catch (Exception exception) {
              NoahCompose.this.native_callback_onCommitException();
              return;
            } 
          }
        });
    Noah.setOnBannerViewListener(new Noah.OnBannerViewListener() {
          // Success (900) and change (904) both place the new banner view in the overlay at the
          // stored bounds; touched (902) does nothing.
          public final void onBannerView(int status, View bannerView) {
            StringBuilder stringBuilder;
            String closing;
            if (bannerView != null) {
              stringBuilder = new StringBuilder("NoahCompose.onBannerView(");
              stringBuilder.append(status);
              stringBuilder.append(", ");
              stringBuilder.append(bannerView.toString());
              closing = ")";
            } else {
              stringBuilder = new StringBuilder("NoahCompose.onBannerView(");
              stringBuilder.append(status);
              closing = ", null )";
            } 
            stringBuilder.append(closing);
            NoahCompose.logStatusMessage(status, "onBannerView()");
            try {
              if (status != 800) {
                switch (status) {
                  case 900:
                    NoahCompose.this.resetRetryCount();
                    if (NoahCompose.this.noahView != null)
                      NoahCompose.this.noahView.addView(NoahCompose.bannerX, NoahCompose.bannerY, NoahCompose.bannerWidth, NoahCompose.bannerHeight, bannerView); 
                    break;
                  case 901:
                    if (NoahCompose.this.canRetry()) {
                      NoahCompose.this.retryCount++;
                      (new StringBuilder("NoahCompose.onBannerView() Retry ")).append(NoahCompose.this.retryCount).append("回目");
                      // The retry repeats the same request as ShowBannerView, with the same
                      // argument.
                      Noah.getBannerView(100);
                      return;
                    } 
                    NoahCompose.this.resetRetryCount();
                    NoahCompose.this.native_callback_onBannerViewRetryFailed();
                    return;
                  // Close resets the counter and closes the native banner, then falls into 902's
                  // return.
                  case 903:
                    NoahCompose.this.resetRetryCount();
                    NoahCompose.this.native_closeBanner();
                    // falls through
                  case 902:
                    return;
                  case 904:
                    if (NoahCompose.this.noahView != null)
                      NoahCompose.this.noahView.addView(NoahCompose.bannerX, NoahCompose.bannerY, NoahCompose.bannerWidth, NoahCompose.bannerHeight, bannerView); 
                    break;
                  default:
                    break;
                } 
                return;
              } 
              NoahCompose.this.native_callback_onBannerViewUnConnected();
              return;
            } catch (Exception exception) {
              // On any exception, the native banner is closed before the native side is told of
              // the failure.
              NoahCompose.this.native_closeBanner();
              NoahCompose.this.native_callback_onBannerViewException();
              return;
            } 
          }
        });
    Noah.setOnWidgetStatusListener(new Noah.OnWidgetStatusListener() {
          // Both flags are forwarded to the native side whatever the status is.
          public final void onWidgetStatus(int status, boolean widgetAvailable, boolean widgetUpdated) {
            NoahCompose.logStatusMessage(status, "onWidgetStatus() ");
            (new StringBuilder("NoahCompose.onWidgetStatus(result ")).append(status).append(", isWidgetAvailable ").append(widgetAvailable).append(", isWidgetUpdated ").append(widgetUpdated).append(") .");
            NoahCompose.this.native_callback_AvailableWidget(widgetAvailable);
            NoahCompose.this.native_callback_UpdatedWidget(widgetUpdated);
          }
        });
    Noah.setOnWidgetListener(new Noah.OnWidgetListener() {
          public final void onWidget(int status, View widgetView) {
            NoahCompose.logStatusMessage(status, "onWidget() ");
            (new StringBuilder("NoahCompose.onWidget(result ")).append(status).append(") .");
            // Any result other than 900 hides and removes the overlay container, clears
            // widgetActive and reports 2 to the native side.
            if (status != 900) {
              if (NoahCompose.this.noahView != null) {
                OverlayManager overlayManager = NoahCompose.this.noahView;
                overlayManager.visible = false;
                overlayManager.removeContainer();
              } 
              NoahCompose.this.widgetActive = false;
              NoahCompose.this.native_callback_OnWidget(2);
              return;
            } 
            if (NoahCompose.this.noahView != null) {
              OverlayManager overlayManager = NoahCompose.this.noahView;
              overlayManager.visible = true;
              if (overlayManager.activity != null && widgetView != null) {
                try {
                  // The container is created once and reused, and removeAllViews ensures it holds
                  // only the newest widget. If attaching throws, the error is swallowed and 1 is
                  // still reported.
                  if (overlayManager.container == null)
                    overlayManager.container = new RelativeLayout(overlayManager.activity); 
                  overlayManager.container.removeAllViews();
                  overlayManager.container.addView(widgetView);
                  overlayManager.activity.AddView(overlayManager.container);
                } catch (Exception exception) {}
              } 
            } 
            NoahCompose.this.widgetActive = true;
            NoahCompose.this.native_callback_OnWidget(1);
          }
        });
  }
  
  private static void unregisterListeners() {
    Noah.setOn15minutesListener(null);
    Noah.setOnConnectedListener(null);
    Noah.setOnCommittedListener(null);
    Noah.setOnBannerViewListener(null);
    Noah.setOnGUIDListener(null);
    Noah.setOnDeletedListener(null);
    Noah.setOnWidgetStatusListener(null);
    Noah.setOnWidgetListener(null);
  }
  
  /**
   * Needs a current activity, since getCurrentActivity() is dereferenced without a check. The SDK
   * close is posted and runs only if the SDK is connected at that time. The overlay's attached
   * flag is cleared at once, before the posted DetachBannerTask runs.
   */
  public void CloseBanner() {
    NativeActivitySmap.getCurrentActivity().runOnUiThread(new Runnable() {
          public final void run() {
            if (Noah.isConnect())
              Noah.closeBanner(); 
          }
        });
    if (this.noahView != null) {
      OverlayManager overlayManager = this.noahView;
      if (overlayManager.attached) {
        if (overlayManager.activity != null)
          NativeActivitySmap.getCurrentActivity().runOnUiThread(new OverlayManager.DetachBannerTask(overlayManager)); 
        overlayManager.attached = false;
      } 
    } 
  }
  
  /**
   * Commits only if the SDK is already connected; to connect first, use ConnectAndCommit.
   */
  @KeepName
  public void Commit(int offerIndex) {
    // offerIndex indexes offerIds, so it must be 0 to 2 or an ArrayIndexOutOfBoundsException is
    // thrown.
    this.commitKey = offerIds[offerIndex];
    commitData(this.commitKey);
  }
  
  public void Connect() {
    doConnect(false);
  }
  
  /**
   * Uses the same 0-to-2 index range as Commit. commitKey is set before doConnect because both the
   * immediate and the deferred commit read it.
   */
  @KeepName
  public void ConnectAndCommit(int offerIndex) {
    this.commitKey = offerIds[offerIndex];
    doConnect(true);
  }
  
  /**
   * Any previous overlay is disposed first, so at most one OverlayManager is held.
   */
  @KeepName
  public void CreateNoahView(Context context) {
    DisposeView();
    this.noahView = new OverlayManager(context);
  }
  
  /**
   * Deletion runs only in SDK debug mode, and its result is passed to logStatusMessage.
   */
  public void Delete() {
    try {
      if (Noah.isDebugMode()) {
        Noah.delete();
        Noah.setOnDeletedListener(new Noah.OnDeletedListener() {
              public final void onDelete(int status) {
                NoahCompose.logStatusMessage(status, "Delete()");
              }
            });
      } 
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  /**
   * After this, SDK results no longer reach the native callbacks until a fresh connect in
   * doConnect installs the listeners again.
   */
  @KeepName
  public void Dispose() {
    CloseBanner();
    Noah.setOn15minutesListener(null);
    Noah.setOnConnectedListener(null);
    Noah.setOnCommittedListener(null);
    Noah.setOnBannerViewListener(null);
    Noah.setOnGUIDListener(null);
    Noah.setOnDeletedListener(null);
    Noah.setOnWidgetStatusListener(null);
    Noah.setOnWidgetListener(null);
    DisposeView();
  }
  
  /**
   * Does nothing when no overlay exists.
   */
  @KeepName
  public void DisposeView() {
    if (this.noahView != null) {
      this.noahView.removeLayout();
      this.noahView.removeContainer();
      this.noahView = null;
    } 
  }
  
  /**
   * Returns null if the SDK call throws.
   */
  public String GetNoahID() {
    (new StringBuilder("GetNoahID :  ")).append(Noah.getNoahID());
    try {
      return Noah.getNoahID();
    } catch (Exception exception) {
      return null;
    } 
  }
  
  public boolean GetOfferFlag() {
    try {
      return Noah.getOfferFlag();
    } catch (Exception exception) {
      return false;
    } 
  }
  
  /**
   * The result arrives asynchronously at the onWidgetStatus listener, which forwards it to the
   * native side.
   */
  @KeepName
  public void GetWidgetStatus() {
    NativeActivitySmap.getCurrentActivity().runOnUiThread(new Runnable() {
          public final void run() {
            Noah.getWidgetStatus();
          }
        });
  }
  
  /**
   * True only when the local state is connected and the SDK also reports a connection; for
   * example, after Pause the state is idle, so this returns false even if the SDK is still
   * connected.
   */
  public boolean IsConnect() {
    if (this.connectionState >= stateConnected) {
      try {
        return Noah.isConnect();
      } catch (Exception exception) {
        return false;
      } 
    } 
    return false;
  }
  
  /**
   * Takes a raw offer id, not an index into offerIds. The intent is built and started on the UI
   * thread, and only when the SDK returns a non-null intent.
   */
  public void OpenOffer(final String offerId) {
    try {
      if (NativeActivitySmap.getCurrentActivity() != null)
        NativeActivitySmap.getCurrentActivity().runOnUiThread(new Runnable() {
              public final void run() {
                if (NativeActivitySmap.getCurrentActivity() != null) {
                  Intent intent = Noah.getOfferIntent(offerId, 0);
                  if (intent != null)
                    NativeActivitySmap.getCurrentActivity().startActivity(intent); 
                } 
              }
            }); 
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  public void Pause() {
    try {
      native_closeBanner();
      // With no activity, the pause calls run directly on the current thread; otherwise they are
      // posted to the UI thread.
      if (NativeActivitySmap.getCurrentActivity() == null) {
        if (this.widgetActive)
          Noah.onWidgetPause(); 
        if (Noah.isConnect())
          Noah.onPause(); 
      } else {
        NativeActivitySmap.getCurrentActivity().runOnUiThread(new Runnable() {
              public final void run() {
                try {
                  if (NoahCompose.this.widgetActive)
                    Noah.onWidgetPause(); 
                  if (Noah.isConnect())
                    Noah.onPause(); 
                  return;
                } catch (Exception exception) {
                  NoahCompose.this.native_callback_pauseException();
                  return;
                } 
              }
            });
      } 
    } catch (Exception exception) {
      native_callback_pauseException();
    } 
    // Idle is set at once, regardless of when the posted task runs. A later Connect therefore goes
    // through connectToNoah, which marks the state connected without reconnecting if the SDK still
    // reports a connection.
    this.connectionState = stateIdle;
  }
  
  public void Review() {
    Noah.showReviewDialog();
  }
  
  /**
   * An effect of 0 maps to 400, and any other value maps to 401.
   */
  public void SetBannerEffect(int effect) {
    try {
      if (effect == 0) {
        Noah.setBannerEffect(400);
        return;
      } 
      Noah.setBannerEffect(401);
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  public void SetDebugMode(boolean debugMode) {
    (new StringBuilder("NoahCompose.SetDebugMode( ")).append(debugMode).append(")");
    try {
      Noah.setDebugMode(debugMode);
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  /**
   * The result of the GUID update is passed to logStatusMessage through the listener set after the
   * call.
   */
  public void SetGUID(String guid) {
    try {
      Noah.setGUID(guid);
      Noah.setOnGUIDListener(new Noah.OnGUIDListener() {
            public final void onGUID(int status) {
              NoahCompose.logStatusMessage(status, "SetGUID()");
            }
          });
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  /**
   * The bounds are stored before the request because onBannerView reads them when the view
   * arrives. The counter is reset so that banner retries start from zero.
   */
  @KeepName
  public void ShowBannerView(int x, int y, int width, int height) {
    try {
      bannerX = x;
      bannerY = y;
      bannerWidth = width;
      bannerHeight = height;
      this.retryCount = 0;
      Noah.getBannerView(100);
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  /**
   * widgetActive is set before the SDK call to block repeated starts, and it is cleared if the
   * call throws. The onWidget listener then sets its final value.
   */
  @KeepName
  public void StartWidget(String widgetId) {
    if (this.widgetActive)
      return; 
    try {
      this.widgetActive = true;
      Noah.setOfferWebViewOrientation(6);
      Noah.startWidgetView(widgetId, 6);
      return;
    } catch (Exception exception) {
      this.widgetActive = false;
      return;
    } 
  }
}
