/*
 * Wraps Facebook SDK login, profile and friend lookups, feed posts and install reporting for a
 * caller that polls for results. Each request method sets status to logging-in, then posts a
 * Runnable to the UI thread of the activity that OpenSession saved. The SDK callback later sets
 * status to done or error and stores results in myId or friends. OpenSession must run before
 * FeedMe, UpdateMe or UpdateFriendList, because they use that saved activity. During login, call()
 * asks for a missing permission before reporting done.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FacebookAccess implements StatusCallback {
	/**
	 * Values for status, which callers read through GetStatus.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_LOGGING_IN = 1;
	public static final int STATUS_READY = 2;
	public static final int STATUS_ERROR = 3;
	public static final int STATUS_DONE = 4;
	public static final String LOG_TAG = "FacebookAccess";

	public boolean CheckScheme(String pScheme) {
		String xLog = "CheckScheme(" + pScheme + ")";
		return true;
	} // boolean CheckScheme(String pScheme) 

	public void CloseSession() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	} // void CloseSession() 

	public void FeedMe(String message, String name, String caption, String description, String picture, String link) {
		String xLog = "";
		xLog += "    message     : " + message;
		xLog += "    name        : " + name;
		xLog += "    caption     : " + caption;
		xLog += "    description : " + description;
		xLog += "    picture     : " + picture;
		xLog += "    link        : " + link;

		status = STATUS_LOGGING_IN;
		activity.runOnUiThread(new FeedTask(this,message,name,caption,description,picture,link));
	} // void FeedMe() 

	/**
	 * Returns friend ids in the order the last successful fetch stored them. Before any such fetch
	 * it returns an empty array rather than null.
	 */
	public String[] GetFriendList() {
		String[] xRets = null;

		if (friends != null) {
			xRets = new String[friends.size()];
			for (int i=0; i<friends.size(); i++) {
				GraphUser xf = friends.get(i);
				xRets[i] = xf.getId();
			}
		} else {
			xRets = new String[0];
		}
		return xRets;
	} // String[] GetFriendList() 

	public String GetMyId() {
		return myId;
	} // String GetMyId() 

	public int GetStatus() {
		return status;
	} // int GetStatus() 

	public boolean IsOpenSession() {
		// Returns false when there is no active session, instead of dereferencing null.
		return (Session.getActiveSession() == null ? false : Session.getActiveSession().isOpened());
	} // boolean IsOpenSession() 

	/**
	 * runOnUiThread may run the task later, so the returned value can describe the session that
	 * was active before this call. Poll status for the outcome.
	 */
	public boolean OpenSession(Activity activity) {
		status = STATUS_LOGGING_IN;
		this.activity = activity;
		this.activity.runOnUiThread(new OpenSessionTask(this));
		return (Session.getActiveSession() == null ? false : Session.getActiveSession().isOpened());
	} // boolean OpenSession(Activity activity) 

	/**
	 * Uses the activity passed in, not the saved field, so it can run before OpenSession.
	 */
	public void PublishInstall(Activity activity) {
		activity.runOnUiThread(new PublishInstallTask(this,activity));
	} // void PublishInstall() 

	public void Resume() {
	} // void Resume() 

	public void Suspend() {
	} // void Suspend() 

	public void UpdateFriendList() {
		status = STATUS_LOGGING_IN;
		activity.runOnUiThread(new UpdateFriendListTask(this));
	} // void UpdateFriendList() 

	public void UpdateMe() {
		status = STATUS_LOGGING_IN;
		activity.runOnUiThread(new UpdateMeTask(this));
	} // void UpdateMe() 

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		String xLog = "";
		xLog += "    SessionState : " + session.getState();
		xLog += "    exception    : " + exception;

		if (exception != null) { // エラー処理
			session.closeAndClearTokenInformation();
			status = STATUS_ERROR;
		} else { // エラーな無い場合
			// Intermediate states leave status at logging-in, so the poller keeps waiting.
			if (state == SessionState.CREATED 
				 || state == SessionState.CREATED_TOKEN_LOADED 
				 || state == SessionState.OPENING) {
				return;
			}
			if (state == SessionState.OPENED) {
				// The loop breaks after the first missing permission, so at most one is requested
				// per callback and status stays logging-in. For example, a session with
				// user_friends but not publish_actions gets a publish request for publish_actions.
				String[] xMPs = {"publish_actions" , "user_friends"};
				boolean xSaisLoginFlg = false;
				for (String xMP : xMPs) {
					if (!session.getPermissions().contains(xMP)) {
						xSaisLoginFlg = true;
						xLog = "        " + xMP + "の権限が無いので追加する";
						List<String> xPermissions = new ArrayList<String>();
						xPermissions.add(xMP);
						try {
							NewPermissionsRequest xNPR = new NewPermissionsRequest(activity,xPermissions);
							xNPR.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
							// The SDK has separate request calls for publish and read permissions,
							// so each permission is routed by its kind.
							if (Session.isPublishPermission(xMP)) {
								session.requestNewPublishPermissions(xNPR);
							} else {
								session.requestNewReadPermissions(xNPR);
							}
						} catch (Exception e) {
							xLog = "error requestNewPublishPermissions:" + e;
							session.closeAndClearTokenInformation();
							status = STATUS_ERROR;
						}
						break;
					}
				}
				// ここでログイン完了
				if (!xSaisLoginFlg) {
					status = STATUS_DONE;
				}
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				status = STATUS_DONE;
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				session.closeAndClearTokenInformation();
				status = STATUS_ERROR;
			}
		}
	} // void call(Session session, SessionState state, Exception exception) 

	private void login(Activity activity) {
		// SUPPRESS_SSO makes login use the web dialog instead of the installed Facebook app.
		// Setting this object as the callback sends every state change to call().
		OpenRequest xor = new OpenRequest(activity)
			.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
			.setCallback(this);
		Session xs = new com.facebook.Session.Builder(activity).build();
		// The session is made active before it opens, so the Request tasks, which read
		// Session.getActiveSession(), use it.
		Session.setActiveSession(xs);
		xs.openForRead(xor);
	} // void login(Activity activity) 

	private static boolean isEnabled() {
		return true;
	} // static boolean isEnabled() 

	/**
	 * Set only by UpdateMeTask on success; null until then.
	 */
	String myId;
	/**
	 * Replaced as a whole by UpdateFriendListTask on success; null until the first success.
	 */
	List<GraphUser> friends;
	/**
	 * Saved by OpenSession and read by the feed, profile, friend-list and login tasks.
	 */
	Activity activity;
	// written on the UI thread and polled from the game thread
	volatile int status = STATUS_NONE;
	/**
	 * Signs in with a new session; call() then settles the status.
	 */
	static final class OpenSessionTask implements Runnable {
		private final FacebookAccess access;

		OpenSessionTask(FacebookAccess access) {
			this.access = access;
		}

		public void run() {
			access.login(access.activity);
		}
	} // class OpenSessionTask

	/**
	 * Fetches the signed-in user and keeps its id.
	 */
	static final class UpdateMeTask implements Runnable {
		private final FacebookAccess access;

		UpdateMeTask(FacebookAccess access) {
			this.access = access;
		}

		public void run() {
			// executeAsync returns at once, and only onCompleted moves status out of logging-in.
			Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
				public void onCompleted(GraphUser user, Response response) {
					// A null user or a response error gives error, and myId keeps its earlier
					// value.
					if (user != null && response.getError() == null) {
						access.myId = user.getId();
						access.status = STATUS_DONE;
					} else {
						access.status = STATUS_ERROR;
					}
				}
			}).executeAsync();
		}
	} // class UpdateMeTask

	/**
	 * Fetches the user's friends and keeps them.
	 */
	static final class UpdateFriendListTask implements Runnable {
		private final FacebookAccess access;

		UpdateFriendListTask(FacebookAccess access) {
			this.access = access;
		}

		public void run() {
			Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
				public void onCompleted(List<GraphUser> users, Response response) {
					if (users != null && response.getError() == null) {
						// The returned list is stored as is; GetFriendList reads only the ids from
						// it.
						access.friends = users;
						access.status = STATUS_DONE;
					} else {
						access.status = STATUS_ERROR;
					}
				}
			}).executeAsync();
		}
	} // class UpdateFriendListTask

	/**
	 * Posts the message and its link card to the user's feed.
	 */
	static final class FeedTask implements Runnable {
		private final FacebookAccess access;
		/**
		 * Filled once in the constructor, so run() posts exactly these six fields as Graph API
		 * parameters.
		 */
		private final Bundle params = new Bundle();

		FeedTask(FacebookAccess access, String message, String name, String caption, String description, String picture, String link) {
			this.access = access;
			params.putString("message", message);
			params.putString("name", name);
			params.putString("caption", caption);
			params.putString("description", description);
			params.putString("picture", picture);
			params.putString("link", link);
		}

		public void run() {
			// Posts to the active session user's feed; status records only whether the response
			// carried an error.
			new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, new Request.Callback() {
				public void onCompleted(Response response) {
					access.status = (response.getError() == null ? STATUS_DONE : STATUS_ERROR);
				}
			}).executeAsync();
		}
	} // class FeedTask

	/**
	 * Reports the app's install (its activation) to Facebook.
	 */
	static final class PublishInstallTask implements Runnable {
		private final Activity activity;

		PublishInstallTask(FacebookAccess access, Activity activity) {
			this.activity = activity;
		}

		public void run() {
			AppEventsLogger.activateApp(activity);
		}
	} // class PublishInstallTask
} // public class FacebookAccess implements StatusCallback
