/*
 * Stores one mid string taken from an Intent extra and serves it to static callers through the
 * most recently constructed instance.
 */
package com.calvotor.PuyoQuest;

import android.content.Intent;
import android.os.Bundle;

public class Pnote 
{
	private String mid;
	/**
	 * Each constructor call replaces this, and until an instance exists, ClearMID does nothing and
	 * GetMID returns an empty string.
	 */
	private static Pnote	instance;
	
	public Pnote()
    {
		instance = this;
		mid = "";
    }
	
	public static void ClearMID()
	{
		if (instance != null)
			instance.setMID("");
	}
	
	public static String GetMID()
	{
		if (instance != null)
			return instance.getMID();
		return "";
	}
	
	private void setMID(String mid)
	{
		this.mid = mid;
	}
	
	private String getMID()
	{
		return mid;
	}
	
	/**
	 * A null intent, missing extras or a missing "mid" key all leave the stored value unchanged
	 * rather than clearing it.
	 */
	public final void handleIntent(Intent intent)
	{
		if (intent == null)
			return;
		
		Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        String mid = extras.getString("mid");
        if (mid == null)
            return;
        setMID(mid);
	}
}
