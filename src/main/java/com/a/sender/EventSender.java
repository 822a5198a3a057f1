/*
 * Queues event URLs in a persistent EventStore and sends them one at a time over HTTP, with each
 * step running on a single handler thread. The static send methods fill placeholders in the URL,
 * add the event to the store and post sendNext, which takes the store head as currentEvent and
 * hands it to doSend. The response listener removes the event on success and moves on, or starts a
 * backoff retry whose count is kept through PrefsHelper, which start reads to pick up an event
 * left mid-retry. The state field works as a lock: RUNNING keeps sendNext from starting a second
 * request, and PAUSE blocks sends until resume. start must run before any send, since it creates
 * the handler and the store.
 */
package com.a.sender;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ads.common.CommonUtils;
import com.ads.common.EventStore;
import com.ads.common.HandlerUtils;
import com.ads.common.PrefsHelper;
import com.a.device.DeviceInfo;
import com.ads.network.HttpRequest;
import com.ads.network.HttpResponse;
import com.ads.network.base.HttpMethod;
import com.ads.network.base.ResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class EventSender
{
	// singleton instance holder
	private static final class InstanceHolder
	{
		/**
		 * Built when InstanceHolder is first touched; JVM class initialization makes this happen
		 * once, even with concurrent callers.
		 */
		private static final EventSender instance = new EventSender();
	}

	/**
	 * onEventStart gets the URL as stored, while onEventRetry and onEventResult get it
	 * URL-decoded.
	 */
	public interface EventCallback
	{
		void onEventStart(String eventUrl);

		void onEventRetry(String eventUrl, int count);

		void onEventResult(String eventUrl, boolean success);
	}

	enum SenderState
	{
		IDLE, RUNNING, PAUSE;
	}

	// seconds before the same event may be sent again
	private static int retryDelaySec = 3;

	// property except static
	private Context context = null;

	/**
	 * Keys are substrings replaced in every URL and values are URL-encoded; start replaces this
	 * with an empty map.
	 */
	private HashMap<String, String> extraParams;

	/**
	 * Every send and retry runnable is posted here, so sendNext, retryRequest and the state
	 * changes they make run on this one looper.
	 */
	private Handler handler;

	/**
	 * Created once and shared by every request.
	 */
	private ResponseListener responseListener = null;

	private EventCallback callback = null;

	private SenderState state;

	private EventStore eventStore = null;

	/**
	 * The event being sent or retried; it stays in the store until finishCurrentEvent removes it,
	 * so nextEvent keeps returning it.
	 */
	private JSONObject currentEvent;

	private int maxRetries = 5;

	private int retryIntervalSec = 30;

	/**
	 * Millisecond time of the last doSend, or 0 when nothing is pending; sendNext uses it to space
	 * out repeat sends.
	 */
	private long lastSendTime = 0;

	/**
	 * When true the handler uses the main looper and the get*Runnable methods hand out fresh
	 * runnables.
	 */
	private boolean useMainLooper = false;

	// a request is out and its response has not come yet
	private boolean requestInFlight = false;

	/**
	 * removeCallbacks matches by instance, so this cancels only posts of the two shared runnables;
	 * a request already out still completes and its listener checks PAUSE.
	 */
	public static void pause()
	{
		EventSender sender = InstanceHolder.instance;

		// remove pending send/retry runnables
		sender.handler.removeCallbacks(sender.sendRunnable);
		sender.handler.removeCallbacks(sender.retryRunnable);

		sender.state = SenderState.PAUSE;
	}

	public static void resume()
	{
		EventSender sender = InstanceHolder.instance;

		// A saved retry count above 0 continues the backoff for the kept event, and scheduleRetry
		// increments the count again.
		if (sender.hasRetries())
		{
			sender.scheduleRetry();
		}
		else
		{
			// A request still out keeps the sender running until its response comes.
			sender.state = sender.requestInFlight ? SenderState.RUNNING : SenderState.IDLE;

			// immediately send event
			sender.handler.post(sender.sendRunnable);
		}
	}

	public static void start(Context context)
	{
		EventSender sender = InstanceHolder.instance;

		// The context is needed by buildUrl, the network check and PrefsHelper, so start must come
		// before any send.
		sender.context = context;

		sender.state = SenderState.IDLE;

		sender.getHandler();

		sender.extraParams = new HashMap<String, String>();

		if (sender.eventStore == null)
			sender.eventStore = EventStore.getInstance("event", context);

		// set first event from retry
		if (sender.hasRetries())
		{
			// Restores the store head as current so the next send or retry targets the event that
			// was mid-retry.
			sender.currentEvent = sender.nextEvent();
		}
	}

	public static void setCallback(EventCallback callback)
	{
		InstanceHolder.instance.callback = callback;
	}

	// send event(GET type)
	public static void sendGet(String url)
	{
		// Placeholders are filled at queue time, so __SDK_TIME__ records when the event was
		// queued, not when it is finally sent.
		sendEvent("GET", InstanceHolder.instance.buildUrl(url));
	}

	// send event(GET or POST type)
	private static void sendEvent(String sendType, String url)
	{
		EventSender sender = InstanceHolder.instance;

		Map<String, String> event = new HashMap<String, String>();
		event.put("sendType", sendType);
		event.put("url", url);

		if (sendType.equals("POST"))
		{
			final String paramString = null;
			if (CommonUtils.isNotEmpty(paramString) && CommonUtils.isNotEmpty((String) null))
			{
				event.put((String) null, paramString);
			}
		}

		// Storing before posting keeps the event queued even when sendNext returns early because
		// it is busy, paused or offline; a later post from finishCurrentEvent or resume picks it
		// up.
		sender.eventStore.add(new JSONObject(event));

		sender.handler.post(sender.getSendRunnable());
	}

	public static void sendGetWithParams(String url, HashMap<String, String> params)
	{
		// send GET url
		sendEvent("GET", applyParams(InstanceHolder.instance.buildUrl(url), params));
	}

	@SuppressWarnings("unused")
	private static void reset()
	{
		EventSender sender = InstanceHolder.instance;

		// Clears the send spacing and the lock without touching the store or the retry count.
		sender.lastSendTime = 0;
		sender.state = SenderState.IDLE;
	}

	// returns whether the event is the same as the current event
	private boolean matchesCurrent(JSONObject event)
	{
		if (event == null || currentEvent == null)
			return false;

		String sendType;

		String paramString = null;

		boolean matches;

		// getUrl, getSendType and getParamString read currentEvent, so the given event is compared
		// with the current one; for non-GET events "pramString" must match as well.
		paramString = getParamString();

		sendType = getSendType();

		// check url is same
		matches = event.optString("url", "").equals(getUrl());

		// if sendType is GET, just compare with url
		if (CommonUtils.isEmpty(sendType, false) || "GET".equals(sendType))
			return matches;

		// check paramString is same
		matches = matches && event.optString("pramString", "").equals(paramString);

		return matches;
	}

	/**
	 * Real setup happens in start; the constructor only runs once, through InstanceHolder.
	 */
	private EventSender()
	{
		eventStore = null;
	}

	// replace keywords with actual value, such as __SDK_TIME__
	private String buildUrl(String url)
	{
		String buildUrl;

		// add param defined at extraParams
		buildUrl = applyParams(url, extraParams);

		// Seconds since the epoch.
		buildUrl = buildUrl.replace("__SDK_TIME__", CommonUtils.urlEncode(String.valueOf(System.currentTimeMillis() / 1000l)));
		buildUrl = buildUrl.replace("__USER_AGENT__", CommonUtils.urlEncode(DeviceInfo.getDeviceDescription()));
		buildUrl = buildUrl.replace("__OS_VERSION__", CommonUtils.urlEncode(DeviceInfo.getOsVersion()));
		// __OS_VERSION__ is replaced before __OS__ because __OS__ is its prefix; in the other
		// order __OS_VERSION__ would become the OS name followed by "_VERSION__".
		buildUrl = buildUrl.replace("__OS__", CommonUtils.urlEncode(DeviceInfo.getOsName()));
		buildUrl = buildUrl.replace("__MODEL__", CommonUtils.urlEncode(DeviceInfo.getModel()));
		buildUrl = buildUrl.replace("__HARDWARE_VERSION__", CommonUtils.urlEncode("1"));
		buildUrl = buildUrl.replace("__MAKER__", CommonUtils.urlEncode(DeviceInfo.getManufacturer()));
		buildUrl = buildUrl.replace("__LANGUAGE__", CommonUtils.urlEncode(DeviceInfo.getLanguage(context)));
		buildUrl = buildUrl.replace("__DEVICE_TYPE__", CommonUtils.urlEncode(String.valueOf(DeviceInfo.getScreenSize(context))));
		buildUrl = buildUrl.replace("__COUNTRY__", CommonUtils.urlEncode(DeviceInfo.getIsoCountryCode3(context)));
		buildUrl = buildUrl.replace("__CONNECTION_TYPE__", CommonUtils.urlEncode(String.valueOf(DeviceInfo.getNetworkType(context))));
		buildUrl = buildUrl.replace("__CARRIER_NAME__", CommonUtils.urlEncode(DeviceInfo.getCarrierName(context)));
		buildUrl = buildUrl.replace("__APP_VERSION__", CommonUtils.urlEncode(DeviceInfo.getAppVersionName(context)));
		buildUrl = buildUrl.replace("__APP_BUNDLE__", CommonUtils.urlEncode(DeviceInfo.getAppName(context)));
		buildUrl = buildUrl.replace("__IFA__", CommonUtils.urlEncode(DeviceInfo.getStoredIdfa(context)));

		return buildUrl;
	}

	// replace with params (param key, value)
	private static String applyParams(String url, HashMap<String, String> params)
	{
		// Each key is a plain substring replaced at every occurrence; null params return the URL
		// unchanged.
		String requestUrl = url;

		if (params != null)
		{
			for (Map.Entry<String, String> entryParam : params.entrySet())
			{
				String key = entryParam.getKey();
				String value = entryParam.getValue();

				requestUrl = requestUrl.replace(key, CommonUtils.urlEncode(value));
			}
		}

		return requestUrl;
	}

	private static EventSender getInstance()
	{
		return InstanceHolder.instance;
	}

	private Handler getHandler()
	{
		if (handler == null)
		{
			// create Handler saved
			if (useMainLooper)
			{
				handler = new Handler(Looper.getMainLooper());
			}
			else
			{
				HandlerThread handlerThread = new HandlerThread("veltaNexLibraryEvent");
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			}
		}
		return handler;
	}

	// delay runnable
	private Runnable sendRunnable = new Runnable()
	{
		// One shared instance, so pause can cancel it with removeCallbacks.
		@Override
		public final void run()
		{
			sendNext();
		}
	};

	// delay runnable
	private Runnable retryRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			retryRequest();
		}
	};

	// return a new send runnable when running on the main looper
	private Runnable getSendRunnable()
	{
		if (!useMainLooper)
			return sendRunnable;

		return new Runnable()
		{
			@Override
			public final void run()
			{
				sendNext();
			}
		};
	}

	// send scheduled in eventStore
	private void sendNext()
	{
		// RUNNING means a request or retry timer is already out; events added meanwhile wait in
		// the store.
		if (state.equals(SenderState.RUNNING) || isBlocked())
			return;

		JSONObject previousEvent = null;
		previousEvent = currentEvent;

		// update current event
		currentEvent = nextEvent();

		if (currentEvent == null)
		{
			// With nothing left, the spacing time is cleared so the next queued event goes at
			// once.
			lastSendTime = 0;
			state = SenderState.IDLE;
			return;
		}

		// check if url it is same as previous
		boolean matchesPreviousUrl = false;

		// nextEvent returns currentEvent when set, so a non-null previousEvent is the same object;
		// when it has a url the check is true whenever an unfinished event is sent again.
		if (previousEvent != null && currentEvent != null)
		{
			String paramString = null;

			paramString = getParamString();

			String sendType = getSendType();

			// check url is same
			matchesPreviousUrl = previousEvent.optString("url", "").equals(getUrl());

			// for non-GET requests, also compare paramString
			if (!CommonUtils.isEmpty(sendType, false) && !"GET".equals(sendType))
				matchesPreviousUrl = matchesPreviousUrl && previousEvent.optString("pramString", "").equals(paramString);
		}

		boolean willSend = true;

		if (matchesPreviousUrl)
		{
			// schedule
			if (System.currentTimeMillis() < lastSendTime + retryDelaySec * 1000)
			{
				// send does not send immediately, schedule later
				HandlerUtils.postDelayed(handler, getSendRunnable(), retryDelaySec * 1000);
				willSend = false;
			}
		}

		if (willSend)
		{
			state = SenderState.RUNNING;
			doSend();
		}
		else
		{
			// IDLE lets the delayed sendNext pass its RUNNING check.
			state = SenderState.IDLE;
		}
	}

	// returns if it is blocked or not
	private boolean isBlocked()
	{
		boolean blocked = false;

		// PAUSE or no network both block sending.
		if (state.equals(SenderState.PAUSE))
			blocked = true;
		else if (!CommonUtils.isNetworkConnected(context))
			blocked = true;

		return blocked;
	}

	// return a new retry runnable when running on the main looper
	private Runnable getRetryRunnable()
	{
		if (!useMainLooper)
			return retryRunnable;

		return new Runnable()
		{
			@Override
			public final void run()
			{
				retryRequest();
			}
		};
	}

	// resend failed request
	private void retryRequest()
	{
		if (isBlocked())
		{
			// offline: the event stays current and goes with the next send
			if (state != SenderState.PAUSE)
				state = SenderState.IDLE;
			return;
		}

		int count;

		// get count of retry
		count = PrefsHelper.getInt(this.context, "VeltaNexLibrary", "eventRetry");

		// scheduleRetry increments the count before posting this, so the first retry reports 1.
		if (callback != null)
			callback.onEventRetry(CommonUtils.urlDecode(getUrl()), count);

		new StringBuilder("retry event request (url = ").append(CommonUtils.urlDecode(getUrl())).append(", count = ").append(count).append(")");

		// state is still RUNNING from scheduleRetry, so sendNext stays out while this retry is in
		// flight.
		doSend();
	}

	// remove from queue
	private void finishCurrentEvent()
	{
		if (currentEvent != null)
		{
			// Removing it lets nextEvent move to the next stored event.
			eventStore.remove(currentEvent);
			currentEvent = null;
		}

		// reset retry count
		PrefsHelper.putInt(this.context, "VeltaNexLibrary", "eventRetry", 0);

		// While paused no send is posted; resume posts one.
		if (state == SenderState.PAUSE)
			return;

		// change to idle state
		state = SenderState.IDLE;

		// run immediately
		handler.post(getSendRunnable());
	}

	// remove currentEvent from store
	private void removeCurrentEvent()
	{
		if (currentEvent != null)
		{
			eventStore.remove(currentEvent);
			currentEvent = null;
		}
	}

	// send
	private void doSend()
	{
		String url;

		// Set before the request so the spacing in sendNext counts from the start of this attempt.
		lastSendTime = System.currentTimeMillis();
		String paramString = null;

		url = getUrl();
		paramString = getParamString();

		if (callback != null)
			callback.onEventStart(url);

		// An event without a URL cannot be sent, so it is reported as failed and dropped without
		// retry.
		if (CommonUtils.isEmpty(url, false))
		{
			if (callback != null)
				callback.onEventResult(CommonUtils.urlDecode(url), false);

			finishCurrentEvent();
			return;
		}

		HttpRequest request;
		String sendType = getSendType();

		// Any sendType other than empty or "GET" goes as POST with "pramString" as the body.
		if (!CommonUtils.isEmpty(sendType, false) && !"GET".equals(sendType))
		{
			request = new HttpRequest(this.context, getResponseListener(), url, HttpMethod.POST, paramString);
		}
		else
		{
			request = new HttpRequest(this.context, getResponseListener(), url, HttpMethod.GET);
		}

		requestInFlight = true;
		// When send reports false, the event stays current, the retry count is left as is, and
		// sendNext runs again 1 s later.
		if (!HttpRequest.send(request))
		{
			requestInFlight = false;
			if (callback != null)
				callback.onEventResult(CommonUtils.urlDecode(url), false);

			request.cancel();

			// IDLE is needed for that delayed sendNext to pass its RUNNING check.
			state = SenderState.IDLE;
			HandlerUtils.postDelayed(handler, getSendRunnable(), 1 * 1000);
		}
	}

	private ResponseListener getResponseListener()
	{
		if (responseListener == null)
		{
			responseListener = new ResponseListener()
			{
				@Override
				public final void onResponse(HttpResponse httpObject)
				{
					// Cleared first so resume sees that no request is out.
					requestInFlight = false;
					if (!httpObject.isCancelled() && httpObject.isSuccessful())
					{
						if (callback != null)
							callback.onEventResult(CommonUtils.urlDecode(httpObject.getUrl()), true);

						new StringBuilder("send event url = ").append(CommonUtils.urlDecode(httpObject.getUrl()));
					}
					else
					{
						String reason = httpObject.getReason();

						new StringBuilder("failed to send event url = ").append(CommonUtils.urlDecode(httpObject.getUrl())).append(", reason = ").append(reason);
						// A failure with a URL goes into backoff; finishCurrentEvent runs later,
						// from scheduleRetry once retries run out. While paused the event stays
						// current and resume sends it again.
						if (CommonUtils.isNotEmpty(httpObject.getUrl()))
						{
							// schedule retry delay
							if (state != SenderState.PAUSE)
								scheduleRetry();
							return;
						}

						// A failure with no URL is reported and dropped without retry.
						if (callback != null)
							callback.onEventResult(CommonUtils.urlDecode(httpObject.getUrl()), false);
					}

					finishCurrentEvent();
				}
			};
		}

		return responseListener;
	}

	private void scheduleRetry()
	{
		// no retry timer in offline state; the event stays current and goes with the next send
		if (!CommonUtils.isNetworkConnected(context))
		{
			state = SenderState.IDLE;
			return;
		}

		// lock
		state = SenderState.RUNNING;

		int retryCount = 0;
		retryCount = getRetryCount();

		// increase retry count and save to settings
		incrementRetryCount();

		// The count is read before it is incremented; with 5 retries at 30 s, counts 0 to 4 wait
		// 0, 30, 120, 270 and 480 s, and a sixth failure reads 5 and gives up.
		if (retryCount < maxRetries)
		{
			if (!CommonUtils.isNetworkConnected(context))
				return;

			// delay = (retry count)^2 * retryIntervalSec
			int interval = (retryCount * retryCount) * retryIntervalSec * 1000;

			new StringBuilder("wait before retry event(").append(interval / 1000).append(" sec)");

			HandlerUtils.postDelayed(handler, getRetryRunnable(), interval);
		}
		else
		{
			if (callback != null)
				callback.onEventResult(CommonUtils.urlDecode(getUrl()), false);

			// Also resets the retry count to 0, so the next event starts a fresh backoff.
			finishCurrentEvent();
		}
	}

	private int getRetryCount()
	{
		return PrefsHelper.getInt(this.context, "VeltaNexLibrary", "eventRetry");
	}

	private boolean hasRetries()
	{
		// A saved count above 0 means an event was left mid-retry.
		return getRetryCount() > 0;
	}

	private void incrementRetryCount()
	{
		int retryCount = 0;

		retryCount = getRetryCount() + 1;

		// Read, add one, write back, all through PrefsHelper.
		PrefsHelper.putInt(this.context, "VeltaNexLibrary", "eventRetry", retryCount);
	}

	/**
	 * Returns null when the store is empty and nothing is current.
	 */
	private synchronized JSONObject nextEvent()
	{
		if (currentEvent != null)
			return currentEvent;

		JSONObject event = null;

		if (eventStore.size() > 0)
			event = eventStore.peek();
		else
			event = null;

		return event;
	}

	private String getUrl()
	{
		String url = null;

		if (currentEvent != null)
			url = currentEvent.optString("url", null);

		return url;
	}

	private String getSendType()
	{
		String sendType = null;

		if (currentEvent != null)
			sendType = currentEvent.optString("sendType", null);

		return sendType;
	}

	private String getParamString()
	{
		String paramString = null;

		// Reads key "pramString", the same key that matchesCurrent and sendNext compare.
		if (currentEvent != null)
			paramString = currentEvent.optString("pramString", null);

		return paramString;
	}
}
