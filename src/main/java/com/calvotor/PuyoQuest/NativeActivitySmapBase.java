/*
 * A NativeActivity base that loads the native library and gives native code plain Java entry
 * points: launch and deep-link URIs, Twitter sign-in and posting, device and audio details, fonts,
 * contacts and an installed-package check. The constructor stores the newest instance in the
 * static currentActivity, and the static helpers reach the system through it, so an instance must
 * exist before they are called. Twitter sign-in is a sequence across calls: OAuth() marks the
 * state pending and opens the browser; the callback URI reaches onNewIntent, which fetches the
 * access token; onResume turns pending into success or failure; native code reads the result with
 * GetOAuthState. onStart/onStop pair the accelerometer listener and headset receiver
 * registrations.
 */
package com.calvotor.PuyoQuest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NativeActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * NativeActivitySmapのnative処理をJavaからラップ
 *
 */
@KeepName
public class NativeActivitySmapBase extends NativeActivity implements
		SensorEventListener {
	/*===============================================================================
	 *	リソース読み込み
	 *=============================================================================== */
	static {
		// Runs once when the class is first loaded, before any instance is constructed.
		System.loadLibrary("native-activity");
	}

	/**
	 * Holds the data string of the last ACTION_VIEW intent seen in onCreate or onNewIntent; null
	 * after any other intent or after ResetAtomUri.
	 */
	public String GetAtomUri() {
		return atomUri;

	}

	// Atom読み込み
	private String atomUri = null;

	private void setAtomUriFromIntent(Intent intent) {
		// Any intent that is not ACTION_VIEW, including null, clears the value so an earlier link
		// is not reported again.
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			setAtomUri(intent.getDataString());
		} else {
			setAtomUri(null);
		}
	}

	private void setAtomUri(String uri) {
		atomUri = uri;
	}

	// Atom
	private void initAtomUri() {
		Intent intent = getIntent();
		setAtomUriFromIntent(intent);
	}

	public void ResetAtomUri() {
		atomUri = null;
	}

	//クリップボード
	private Clipboard clipboard;

	/**
	 * Returns null if Clipboard construction failed in onCreate or onCreate has not run yet.
	 */
	@KeepName
	public Object GetClipboard() {
		return this.clipboard;
	}

	//メール
	public void SendMail(String mail, String subject, String text) {
		Intent send = null;

		try {

			send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail));
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
			send.putExtra(Intent.EXTRA_TEXT, text);

			startActivity(send);
		} catch (Exception e) {
			//TODO:何か処理を入れる
		}

	}

	/*===============================================================================
	 *	Twitter
	 *=============================================================================== */
	// コンシューマーキーとコンシューマシークレット
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// コールバック
	private static final String TWITTER_CALLBACK_URL = "smapcallback://NativeActivitySmap";
	// ログ用
	private static final String TWITTER_LOG_TAG = "NativeActivitySmap twitter";

	// 状態の種類
	private static final int STATE_NONE = -1; // 設定なし
	/**
	 * GetOAuthState returns these raw values: -1 none, 0 pending, 1 failed, 2 success.
	 */
	private static final int STATE_PENDING = 0; // 設定中
	private static final int STATE_FAILED = 1; // 失敗
	private static final int STATE_SUCCESS = 2; // 設定完了

	// Twitterインタンス
	public static Twitter twitter = null;
	// リクエストトークン
	public static RequestToken requestToken = null;
	// アクセストークン
	private static AccessToken accessToken = null;
	// アクセストークン状態
	private static int oauthState = STATE_NONE;
	// 書き込み準備フラグ
	private static boolean hasAccessToken = false;

	// oauth
	public static void OAuth() {

		// The flag is cleared and the state set to pending first, so the next onResume resolves to
		// failed unless a callback delivers a token.
		hasAccessToken = false;

		oauthState = STATE_PENDING;

		// A fresh client replaces the static one on each call; twitter and requestToken are public
		// static and readable from other classes.
		TwitterFactory factory = new TwitterFactory();
		twitter = factory.getInstance();
		twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		twitter.setOAuthAccessToken(null);

		// A token from an earlier OAuth call is dropped, so a failed request below is seen as one.
		requestToken = null;
		try {
			// 認証ページの URL を取得。
			requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
		} catch (TwitterException te) {
			// 取得失敗時は下の null 判定で失敗扱いにする
		}

		// A failed token request ends here as failed, without opening the browser.
		if (requestToken == null) {

			oauthState = STATE_FAILED;
			return;
		}



           // The browser is launched through the static currentActivity; after authorization the
           // callback URI beginning with TWITTER_CALLBACK_URL comes back through onNewIntent.
           String url = requestToken.getAuthorizationURL();

           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
           currentActivity.startActivity(intent);

	}

	// ツイート送信
	public static void Tweet(String message) {
		// Builds its own client from the stored access token, so it needs a token obtained by an
		// earlier successful callback; errors are only printed and nothing is returned.
		Twitter tweetTwitter = new TwitterFactory().getInstance();
		tweetTwitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		tweetTwitter.setOAuthAccessToken(new AccessToken(accessToken.getToken(), accessToken.getTokenSecret()));

		try {
			tweetTwitter.updateStatus(message);
		} catch (TwitterException e) {
			e.printStackTrace();
			e.isCausedByNetworkIssue();
		}
	}

	// コールバックURIからアクセストークンを取得する
	private static void receiveAccessToken(Uri uri) {
		// get() waits for the task to finish; if it is interrupted or fails, accessToken and
		// hasAccessToken keep their previous values.
		TwitterCallback twitcall = new TwitterCallback();
		twitcall.execute( uri );

		try {
			accessToken = twitcall.get();

			if (accessToken == null) {

				hasAccessToken = false;
			} else {

				hasAccessToken = true;
			}
		} catch (InterruptedException e) {
			e.getMessage();
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	// 認証待ちの状態を結果に応じて更新する
	private static void updateOAuthState() {
		// Only the pending state moves; success or failure stays until ResetState or the next
		// OAuth call.
		if( oauthState == STATE_PENDING){

			if( hasAccessToken ){
				oauthState = STATE_SUCCESS;
			}
			else{
				oauthState = STATE_FAILED;
			}
		}
	}

	/**
	 * Clears the flag and state but keeps the accessToken object.
	 */
	public static void ResetState() {

		hasAccessToken = false;
		oauthState = STATE_NONE;
	}

	/*****************************************************************************
	 * ネイティブサポート初期化
	 *****************************************************************************/
	public static void RunGc() {
		System.gc();
	}

	// バイト列を指定した文字コードで文字列に変換する
	static String ConvertByte2String(byte[] bytes, String charsetName) {
		// A null array or charset name, or an unknown charset, yields an empty string instead of
		// an exception.
		try {
			return new String(bytes, charsetName);
		} catch (NullPointerException e) {
			return new String("");
		} catch (UnsupportedEncodingException e) {
			return new String("");
		}
	}

	// モードフラグ
	private static boolean modeEnabled;

	/**
	 * Defaults to false and is changed only by SetModeBoolean.
	 */
	public static boolean isModeEnabled() {
		return modeEnabled;
	}

	public static void SetModeBoolean(boolean flag) {
		modeEnabled = flag;
	}

	/**
	 * Each construction overwrites the static reference, so static helpers act on the most
	 * recently created activity.
	 */
	public NativeActivitySmapBase() {
		currentActivity = this;
	}

	/*****************************************************************************
	 * ネイティブサポート取得
	 *****************************************************************************/
	// アクティビティ取得
	private static Activity currentActivity = null;

	/**
	 * Null until the first instance is constructed.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/*****************************************************************************
	 * Analytics
	 *****************************************************************************/
	// Analytics：開始処理
	protected void initTracking() {
	}

	/**
	 * Empty hook for subclasses; it runs on every onResume, while initTracking runs once from
	 * onCreate.
	 */
	protected void startTracking() {
	}

	// 通知領域
	private Pnote pnote = new Pnote();

	// 音声用
	@KeepName
	public boolean IsPlayingOtherAudio() {
		// Mirrors the paused flag kept by the VolumeManager singleton.
		boolean ret = false;
		ret = VolumeManager.getInstance().paused;

		return ret;
	}

	/*****************************************************************************
	 * Android端末情報取得
	 *****************************************************************************/
	// Android Version 取得
	public static String GetOsVersionToString() {
		return Build.VERSION.RELEASE;
	}

	@KeepName
	public static boolean IsDeprecatedOS() {
		// Below API 16 counts as deprecated and below API 14 as low spec, so every low-spec device
		// is also deprecated.
		return Build.VERSION.SDK_INT < 16;
	}

	@KeepName
	public static boolean IsLowSpecDevice() {
		return Build.VERSION.SDK_INT < 14;
	}

	// IMSI(契約者識別番号) 取得
	public String GetIMSI() {
		// Returns a fixed empty string; GetMacAddress likewise returns a fixed message.
		return "";
	}

	// MACアドレス 取得
	public String GetMacAddress() {
		return "could not get mac address";
	}

	// 時差
	public static String GetTimezone() {
		// Pattern "Z" gives the offset as sign and four digits, e.g. "+0900" for UTC+9; formatting
		// the current date applies daylight saving.
		SimpleDateFormat dateFormat = new SimpleDateFormat("Z", Locale.US);
		TimeZone tz = TimeZone.getDefault();
		dateFormat.setTimeZone(tz);
		return dateFormat.format(new Date());
	}

	public static String GetDevicveId() {

		// ANDROID_ID is tried first; only a null or empty value falls back to the telephony device
		// ID, and a null or empty result there becomes "".
		String deviceId = "";
		Context context = getCurrentActivity().getApplicationContext();
		ContentResolver cr = context.getContentResolver();

		deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		if (deviceId == null || deviceId.equals("")) {

			TelephonyManager m = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = m.getDeviceId();
			if (deviceId == null || deviceId.equals("")) {

				deviceId = "";
			}
		}

		return deviceId;

	}

	/*****************************************************************************
	 * Function
	 *****************************************************************************/
	// IntentUrl
	private String intentUrl = null;

	/**
	 * Holds the latest data URI from the launching intent or onNewIntent until ResetIntentUrl
	 * clears it.
	 */
	@KeepName
	public String GetIntentUrl() {

		return this.intentUrl;
	}

	@KeepName
	public void ResetIntentUrl() {
		this.intentUrl = null;

	}

	/*
	 * Intentが呼び出し解析 ただしこのオーバーライドメソッドだけではフロントで起動したときしか呼ばれない
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// IntentUrl
		if (intent.getData() != null) {
			intentUrl = intent.getData().toString();
			// The map is created lazily, so readers must allow for it being null.
			if (intentUrlsByKey == null) {
				intentUrlsByKey = new HashMap<String, String>();
			}
			intentUrlsByKey.put(intent.getData().getScheme(), intent.getData()
					.toString());
		}

		// アトム
		if (intent != null) {
			setAtomUriFromIntent(intent);

			// Twitter
			Uri uri = intent.getData();
			// Same token exchange as receiveAccessToken, waiting on get() before continuing;
			// onResume, which follows a new intent, then resolves the pending state.
			if (uri != null
					&& uri.toString().startsWith(TWITTER_CALLBACK_URL)) {

				TwitterCallback twitcall = new TwitterCallback();
				twitcall.execute( uri );

				try {
					accessToken = twitcall.get();

					if (accessToken == null) {

						hasAccessToken = false;
					} else {

						hasAccessToken = true;
					}
				} catch (InterruptedException e) {
					e.getMessage();
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.getMessage();
					e.printStackTrace();
				}

			}
			// Every non-null intent reaches pnote after the link and Twitter handling.
			pnote.handleIntent(intent);
		}
	}

	// IntentUrl(Map)
	private HashMap<String, String> intentUrlsByKey;

	/**
	 * The key is a URI scheme; null when the map was never created or holds no entry for it.
	 */
	@KeepName
	public String GetIntentUrlForKey(String key) {
		String url = null;

		if ((this.intentUrlsByKey != null)
				&& (this.intentUrlsByKey.containsKey(key))) {
			url = this.intentUrlsByKey.get(key);
		}

		return url;
	}

	/**
	 * Removes only that scheme's entry; GetIntentUrl keeps its own value.
	 */
	@KeepName
	public void ResetIntentUrlForKey(String key) {
		if ((this.intentUrlsByKey != null)
				&& (this.intentUrlsByKey.containsKey(key))) {
			this.intentUrlsByKey.remove(key);
		}
	}

	/*****************************************************************************
	 * Activity, Thread, Application, Sensor＆その他 いろいろな初期化処理
	 *****************************************************************************/
	private SensorManager sensorManager = null;


	//コンタクト
	static ArrayList<String> contactIds = new ArrayList<String>();
	/**
	 * Static and keyed by contact ID, shared by all instances and filled by IsAccount.
	 */
	static HashMap<String, ArrayList<String>> contactEmails = new HashMap<String, ArrayList<String>>();
	static HashMap<String, String> contactNames = new HashMap<String, String>();

	public static ArrayList<String> getContactIds() {
		return contactIds;
	}

	public static HashMap<String, ArrayList<String>> getContactEmails() {
		return contactEmails;
	}

	public static HashMap<String, String> getContactNames() {
		return contactNames;
	}

	/**
	 * IsAccount calls this before each refill so removed contacts do not linger.
	 */
	public static void clearContacts() {
		contactIds.clear();
		contactEmails.clear();
		contactNames.clear();
	}

	// Activity初期化（初回処理））
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order: tracking, atom URI, intent URL, volume stream, pnote, clipboard; a failed atom or
		// clipboard step is swallowed and the rest still run.
		super.onCreate(savedInstanceState);
		// 解析オブジェクト初期化
	    // 解析
	    initTracking();

		// Atom
		try {
			initAtomUri();
		} catch (Exception e) {
		}


		// The launching intent's URI is recorded the same way onNewIntent records later ones.
		if (getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			this.intentUrl = uri.toString();
			if (this.intentUrlsByKey == null) {
				this.intentUrlsByKey = new HashMap<String, String>();
			}
			this.intentUrlsByKey.put(uri.getScheme(), uri.toString());
		}

		// 音声初期化
		setVolumeControlStream(AudioManager.STREAM_MUSIC);


		// 通知領域初期化
		this.pnote.handleIntent(getIntent());

		// クリップボード
		try {
			this.clipboard = new Clipboard(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Tracking starts on every resume, and a pending sign-in is resolved here: a token from the
	 * callback gives success, returning without one gives failure.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Analytics: Start Session
	    this.startTracking();

		// Twitter
		if( oauthState == STATE_PENDING){

			if( hasAccessToken ){
				oauthState = STATE_SUCCESS;
			}
			else{
				oauthState = STATE_FAILED;
			}
		}
		// 音声
		VolumeManager volumeManager = VolumeManager.getInstance();
		// initialize runs on every resume; receiverRegistered keeps the headset receiver from
		// being registered twice, and onStop unregisters it and clears the flag.
		volumeManager.initialize(this);
		if(volumeManager.initialized) {
			if(!volumeManager.receiverRegistered) {
				IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
				this.registerReceiver(volumeManager.headsetReceiver,filter);
			}
			volumeManager.receiverRegistered = true;
		}

	}

    /**
     * Polled to learn the sign-in result; see the STATE constants.
     */
    public static int GetOAuthState( ){
        return oauthState;
    }


    /**
     * Activityから結果が返ってきたときの処理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check ties registration to the start/stop cycle, since onStop nulls the
        // manager; with no accelerometer the list is empty and nothing is registered.
        if (sensorManager == null) {
        	sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);

        	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        	for (Sensor sensor : sensors) {
        		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        		}
        	}
        }
    }

	@Override
	public void onStop() {
		super.onStop();

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}

		// 音声
		VolumeManager volumeManager = VolumeManager.getInstance();
		if(volumeManager.initialized) {
			if(volumeManager.receiverRegistered) {
				unregisterReceiver(volumeManager.headsetReceiver);
			}
			volumeManager.receiverRegistered = false;
		}
	}

	/**
	 * Orientation for sensor change
	 *
	 * TODO 現在native処理がない
	 */
	private static final float TILT_THRESHOLD = 8.0f;
	/**
	 * Threshold 8 m/s² is close to gravity (about 9.8), so only a nearly upright hold switches. In
	 * rotation 0 or 180 the y axis decides: y≈9.8 gives portrait, y≈-9.8 reverse portrait. In
	 * landscape rotations the x axis decides, with the sign mapping inverted; readings between -8
	 * and 8 leave the orientation as it is.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			if (event.values[1] > +TILT_THRESHOLD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (event.values[1] < -TILT_THRESHOLD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		} else {
			if (event.values[0] > +TILT_THRESHOLD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else if (event.values[0] < -TILT_THRESHOLD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * TODO 現在native処理がない
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Calls PushReceiverToNative.OffRegisterNative after the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        PushReceiverToNative.OffRegisterNative();
	}

	/*****************************************************************************
	 * フォント読み込み
	 *****************************************************************************/
	private static final Hashtable<String, Typeface> TYPEFACE_CACHE = new Hashtable<String, Typeface>();

	// タイプフェイスを取得する
	public static Typeface getTypeface(Activity act, String typefaceName) {
		// Each asset path is loaded once and reused; the synchronized block makes the check and
		// insert one step, so two threads cannot both create the same font.
		Typeface typeface=null;

		synchronized(TYPEFACE_CACHE) {
			if(!TYPEFACE_CACHE.containsKey(typefaceName)) {
				Typeface t = Typeface.createFromAsset(act.getApplicationContext().getAssets(),typefaceName);
				TYPEFACE_CACHE.put(typefaceName, t);
			}
			typeface = TYPEFACE_CACHE.get(typefaceName);
			return typeface;
		}
	}

	// congig情報を取り出す
	public static String getVersionName(){
		// Returns "" if the package lookup fails; reaches the package manager through
		// currentActivity.
		String versionName = "";
		Context context = getCurrentActivity().getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/*****************************************************************************
	 * エミュレータ検出
	 *****************************************************************************/

	private static final String[] EMULATOR_PACKAGES = { "com.bluestacks.bstcommandprocessor",
			"com.bluestacks.appfinder",
			"com.bluestacks.appsettings",
			"com.bluestacks.bstfolder",
			"com.bluestacks.gamepophome",
			"com.bluestacks.help",
			"com.bluestacks.home",
			"com.bluestacks.s2p",
			"com.bluestacks.settings",
			"com.bluestacks.setup",
			"com.genymotion.",
			"com.ami.duosupdater.ui",
			"com.ami.launchmetro",
			"com.ami.syncduosservices"
		};

	/**
	 * Lowercased installed package names are prefix-matched against the list, so an entry ending
	 * in "." matches its whole namespace; a match calls finish(). The break leaves only the inner
	 * loop, so the remaining packages are still scanned.
	 */
	@KeepName
	public void AbortSimulator()
	{

		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );
		for ( ApplicationInfo packageInfo : packages )
		{
			String packageName = packageInfo.packageName.toLowerCase();
			for ( String emulatorPackage : EMULATOR_PACKAGES )
			{
				if( packageName.startsWith(emulatorPackage))
				{
					this.finish();
					break;
				}
			}
		}
	}

    /*****************************************************************************
	 * 音声
	 *****************************************************************************/
	@KeepName
	public int GetNativeAudioBufferSize()
	{
		// 0 below API 17 or when the property is missing or not a number; e.g. "256" gives 256
		// frames.
		int size = 0;

		if(Build.VERSION.SDK_INT >= 17) {
			Context context = getCurrentActivity().getApplicationContext();
	        android.media.AudioManager am = (android.media.AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	        String val = am.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
	        if(val != null) {
	        	try {
	        		size = Integer.parseInt(val);
	        	} catch(Exception e){}
	        }
		}

		return size;
	}

	@KeepName
	public int GetNativeAudioSampleRate()
	{
	    // Native output rate for the system stream, e.g. 48000 Hz.
	    return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);
	}

	/*****************************************************************************
	 * 消音（マナー・バイブ）確認
	 *****************************************************************************/
	@KeepName
    public boolean isSound() {
        // Sound counts as audible unless the ringer is silent or vibrate with no headset and no
        // Bluetooth A2DP; e.g. silent mode with a headset gives true. It reads the VolumeManager
        // audioManager, which initialize in onResume prepares.
        boolean isSound = false;

        VolumeManager volumeManager = VolumeManager.getInstance();
        boolean isMuted = (volumeManager.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        boolean isPlugged = (volumeManager.headsetReceiver == null) ?false : volumeManager.headsetReceiver.plugged;
        boolean isBtOn = volumeManager.audioManager.isBluetoothA2dpOn();


        if (!isMuted || isPlugged || isBtOn) {
            isSound = true;
        }
        return isSound;
    }



    //MailAccount
	public boolean IsAccount() {

		// The result only tells whether any device account exists; filling the contact maps is a
		// side effect, and any exception returns false with the maps possibly partly filled.
		boolean ret = false;
		try {
			AccountManager manager = AccountManager.get(this);
			Account[] accounts = manager.getAccounts();

			clearContacts();

			ContentResolver cr = getContentResolver();

			//コンタクトをクエリする
			Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Email.MIMETYPE + " = ?",
					new String[]{ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
					null);

			//全てのコンタクトをイテレートする
			int i = 0;

			// A contact can have several email rows: the first one for an ID appends the ID at
			// index i, keeping first-seen order, and later rows add to its email list.
			while (cur.moveToNext()) {

				String id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));

				//登録されたメールIDが存在するか確認する
				String emailId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

				if (contactEmails.containsKey(id)) {

					String tmpEmail = emailId;
					ArrayList<String> emailArray = contactEmails.get(id);
					emailArray.add(tmpEmail);
				}
				else {
					String newEmail = emailId;
					ArrayList<String> newEmailList = new ArrayList<String>();
					newEmailList.add(newEmail);

					contactIds.add(i, id);
					contactEmails.put(id, newEmailList);
					i++;
				}
			}

			cur.close();

			//名前・全てのコンタクトをイテレートする
			Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?",
                    new String[]{ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
					null);


			// Names are stored only for contacts that have an email; if a contact has several name
			// rows the last one wins.
			while (nameCur.moveToNext()) {

				String id = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));

				//メールIDが取得されたアカウントに存在するか確認する
				if (contactEmails.containsKey(id)){
					String contactName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					contactNames.put(id, contactName);
				}
			}

			nameCur.close();


			// Evaluated only after both queries succeed, so a failure above leaves the result
			// false.
			ret = accounts.length > 0;

		} catch (Exception e) {
			e.getMessage();
		}

		return ret;
	}




}
