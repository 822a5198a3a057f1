/*
 * Looks up an app string resource by name for native callers, returning an empty string when no
 * resource of that name exists.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;
import android.content.Context;

@KeepName
public class ResourceUtility {
	/**
	 * Resolves the name within the app's own package; getIdentifier returns 0 when there is no
	 * such resource.
	 */
	@KeepName private static int GetResourceID(String identifier_name, String description) {
		int id;

		final Activity activity = NativeActivitySmapBase.getCurrentActivity();
		Context context = activity.getApplicationContext();
		String packageName = context.getPackageName();
		id = context.getResources().getIdentifier(identifier_name, description, packageName);

		return id;
	}

	@KeepName public static String GetString(String key) {
		final Activity activity = NativeActivitySmapBase.getCurrentActivity();
		Context   context     = activity.getApplicationContext();

		int    id   = GetResourceID(key, "string");
		String text = "";

		// An ID of 0 means not found, so the empty default is returned rather than calling
		// getString, which would throw.
		if (id != 0) {
			text = context.getResources().getString(id);
		}

		System.gc();

		return text;
	}
}
