/*
 * Matches a comma-separated list of name prefixes against installed package names (Is) or running
 * process names (Start). Each returns the 1-based position of the matching prefix in the list, or
 * 0 when nothing matches. Both reach the system services through
 * NativeActivitySmapBase.getCurrentActivity().
 */
package com.calvotor.PuyoQuest;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

@KeepName
public class PuyoChack
{
	@KeepName static public int Is(String packagelist)
	{
		PackageManager pm = NativeActivitySmapBase.getCurrentActivity().getApplicationContext().getPackageManager();
		String processlist = packagelist;
		String[] proc_list = processlist.split(",");
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		// The outer loop runs over packages, so the result belongs to the first package in system
		// order that matches any prefix, not to the lowest list position overall.
		for (ApplicationInfo packageInfo : packages) 
		{
			{
				// Package names are lowercased but list entries are not, so an entry with
				// uppercase letters never matches here. For example, "com.x,org.b" against package
				// "org.bar" returns 2.
				String pack_name = packageInfo.packageName.toLowerCase();
				int check_num = 1;
				for (String check_name : proc_list) 
				{
					if (pack_name.startsWith(check_name))
						return check_num;
					check_num++;
				}
			}
		}
		return 0;
	}
	
	@KeepName static public int Start(String processlist)
	{
		Context context = NativeActivitySmapBase.getCurrentActivity().getApplicationContext();
		String[] proc_list = processlist.split(",");
		ActivityManager prossManager  = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE) ; 
		// With no ActivityManager available, the method reports no match.
		if (prossManager == null)
			return 0;
		List<RunningAppProcessInfo> processes = prossManager.getRunningAppProcesses();
		for (RunningAppProcessInfo process : processes)
		{
			{
				// Process names are compared as-is, without the lowercasing that Is applies.
				String proc_name = process.processName;
				int check_num = 1;
				for (String check_name : proc_list) 
				{
					if (proc_name.startsWith(check_name))
						return check_num;
					check_num++;
				}
			}
		}
		return 0;
	}
}
