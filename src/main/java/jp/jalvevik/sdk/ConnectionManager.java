/*
 * Runs the connect handshake for the process: connect configures the shared ApiClient, marks the
 * manager as connecting and submits a background task. The task calls the device check endpoint
 * and requires support_flag "true". It then calls the index endpoint, inspects its errors and
 * delivery_flag, and extracts delivery_ratio and delivery_zone. Results go back through the main
 * handler, either to onConnectSuccess, which hands the two JSON strings to JalveVik, or to
 * notifyConnectFailed, which reports a ConnectError to the listener. isConnecting and isConnect
 * read the two flags and the static future of the last task.
 */
package jp.jalvevik.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.jalvevik.sdk.internal.http.HttpResponse;
import jp.jalvevik.sdk.internal.http.ResponseBodyHandler;
import jp.jalvevik.sdk.util.BackgroundExecutor;
import jp.jalvevik.sdk.util.Logger;

public final class ConnectionManager {
	//
	// static 変数
	private static ConnectionManager instance = null;
	/**
	 * Future of the most recently submitted task; isConnecting counts an unfinished future as
	 * connecting even after the flag is cleared.
	 */
	private static Future<?> connectTask = null;
	/**
	 * Comes from the first getInstance call; later calls with another context keep this one.
	 */
	private Context context = null;
	boolean connecting = false;
	boolean connected = false;
	JalveVikListener listener = null;

	/**
	 * コンストラクタ
	 */
	private ConnectionManager(Context context) {
		this.context = context;
	}

	/**
	 * シングルトンインスタンス取得
	 */
	public synchronized static ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager(context);
		}
		return instance;
	}

	/**
	 * Runs on the main thread. connected is set before applyConnectResponse because the network
	 * loading it triggers returns early unless isConnect is already true.
	 */
	private void onConnectSuccess(String respDeliveryRatio, String respDeliveryZone) {
		connected = true;
		connecting = false;
		// エラーメッセージを初期化
		JalveVik.setLastErrorMessage(null);
		JalveVik.applyConnectResponse(respDeliveryRatio, respDeliveryZone);

	}

	private void notifyConnectFailed(final ConnectError error, final String message) {
		final ConnectionManager self = this;
		BackgroundExecutor.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// An empty message leaves the last error untouched, so a message the index error
				// loop stored directly survives; message must not be null.
				if (!message.equals("")) {
					JalveVik.setLastErrorMessage(message);
				}
				// APIに対してerrorを通知
				self.connected = false;
				self.connecting = false;
				if (listener != null) {
					listener.onConnectFailed(error);
				}
			}
		});
	}

	/**
	 * Noaイニシャライズとサーバー同期処理
	 *  connectionの実処理
	 * NoahVideoAdsから呼ばれるこのメソッドで、サーバーとの通信を行う。
	 */
	public void connect(final Activity activity, final String appId, final String appKey, final List<String> zoneIds, final JalveVikListener listener, final int sdkType) {
		// すでに実行中なら早期リターン
		if (isConnecting())
		{
			return;
		}

		// 認証情報入力
		final ApiClient client = ApiClient.getInstance(this.context, appId, appKey, sdkType);
		client.setOauthConsumerKey(appId);
		client.setOauthSecret(appKey);
		client.setSdkType(sdkType);

		if (JalveVik.isTestDevice()) {
			ApiClient.initThirdSdkVersions();
		}

		// Set before submitting, so a second connect on this thread returns at the guard above
		// even before the task starts.
		this.connecting = true;
		this.listener = listener;

		// Backgroundタスクでconnect(httpアクセス)を実行
		// なので、connectメソッドが実行されたスレッドとは異なるスレッドで実行される
		final ConnectionManager self = this;
		Runnable connectTask = new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				Logger.logInfo("Noah.connect was called with appId:" + appId);
				// バックグラウンドで実行したい処理

				// connect結果用
				HttpResponse check = null;
				HttpResponse index = null;

				try {
					ApiClient apiClient = ApiClient.getInstance(self.context);

					// --- check api のHttpConnection接続 ---
					// --- index api のHttpConnection接続 ---

					// check api を呼出し
					check = apiClient.createCheckDeviceRequest();

					// ステータスをチェック
					if (check.statusCode != 200) {
						String msg = "Noah Connection failed with status code:" + check.statusCode;
						Logger.logError(msg);
						self.notifyConnectFailed(ConnectError.NETWORK, msg);
						return;
					}

					// stringへ
					String body = check.readWith(new ResponseBodyHandler());
					Logger.logDebug("HTTP BODY:" + body);
					if (check != null) {
						// check is nulled right after this close, so the finally block does not
						// close it a second time.
						check.close();
					}
					check = null;

					// json parse
					JSONObject jsObject;
					jsObject = new JSONObject(body);
					String support_flag = jsObject.getString("support_flag");
					if (!support_flag.equals("true")) {
						Logger.logWarning("This device is not supported by Noah SDK");
						self.notifyConnectFailed(ConnectError.UNSUPPORTED, "This device is not supported by Noah SDK");
						return;
					}

					// index api を呼出し
					index = apiClient.createIndexRequest();

					// ステータスをチェック
					if (index.statusCode != 200) {
						String msg = "Noah Connection failed with status code:" + index.statusCode;
						Logger.logError(msg);
						self.notifyConnectFailed(ConnectError.NETWORK, msg);
						return;
					}

					// stringへ
					body = index.readWith(new ResponseBodyHandler());
					Logger.logDebug("HTTP BODY:" + body);

					// json parse
					jsObject = new JSONObject(body);
					int status = jsObject.getInt("status");
					// A positive status logs every listed error and stores its message as the last
					// error; only code 2001 ends the connection, as a NETWORK failure with an
					// empty message, while other codes let it continue.
					if (status > 0) {
						JSONArray errors = jsObject.getJSONArray("errors");
						for (int i = 0; i < errors.length(); i++) {
							JSONObject data = errors.getJSONObject(i);
							String msg = "Noah Connect failed: " + data.getString("message");
							Logger.logError(msg);
							JalveVik.setLastErrorMessage(msg);
							if (data.getInt("code") == 2001) {
								self.notifyConnectFailed(ConnectError.NETWORK, "");
								return;
							}
							// other errors
						}
					}

					// 3rd SDK バージョンの保存
					if (JalveVik.isTestDevice()) {
						apiClient.createSaveThirdSdkVerRequest();
					}

					// delivery_flag の判定
					if (!jsObject.getBoolean("delivery_flag")) {
						// notify not delivery
						self.notifyConnectFailed(ConnectError.NOT_DELIVERY, "");
						return;
					}

					// Reached only when delivery_flag is true; both values cross to the main
					// thread as JSON text and are parsed again in JalveVik.applyConnectResponse.
					final String respDeliveryRatio = jsObject.getJSONArray("delivery_ratio").toString();
					final String respDeliveryZone = jsObject.getJSONObject("delivery_zone").toString();

					// 完了後Foregroundタスク
					BackgroundExecutor.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							self.onConnectSuccess(respDeliveryRatio, respDeliveryZone);
						}
					});
				} catch (IOException
						| NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
					// 完了後Foregroundタスク
					String msg = "Noah.connect() failed." + e.getMessage();
					// Every listed checked exception, including a missing JSON key, is reported as
					// NETWORK with the exception message appended.
					Logger.logException(e.getMessage(), e);
					self.notifyConnectFailed(ConnectError.NETWORK, msg);
				} finally {
					// Closes whichever response is still open when the task returns early or
					// throws.
					if (check != null) {
						check.close();
					}
					if (index != null) {
						index.close();
					}
				}
			}
	    };
		// Assigns the static field; inside this method the local Runnable named connectTask
		// shadows it.
		ConnectionManager.connectTask = BackgroundExecutor.getExecutor().submit(connectTask);
	}

	/**
	 * Connection Flag
	 */
	public boolean isConnect() {
		return this.connected;
	}

	/**
	 * Connecting Flag
	 */
	public boolean isConnecting() {
		// True while the flag is set or the last task is unfinished; the flag is cleared only on
		// the main thread, after the task has posted its result.
		if (this.connecting ||
			((connectTask != null) && (!connectTask.isDone()))) {
			Logger.logDebug("The process Noah.connect() is already running on the background thread.");
			return true;
		}
		return false;
    }
}
