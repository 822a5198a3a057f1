/*
 * Reads the device code name from Build.DEVICE through a private static helper.
 */
package com.calvotor.PuyoQuest;

import android.os.Build;

public final class DeviceInfo {
	//デバイスのコードネームを渡します。
	private static String getDevice(){
		return Build.DEVICE;
	}
}
