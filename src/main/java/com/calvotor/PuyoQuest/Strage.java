/*
 * Reports the free bytes at a filesystem path as available blocks times block size, casting each
 * to long before multiplying so large volumes do not overflow int. Any failure returns 0.
 */
package com.calvotor.PuyoQuest;

import android.os.StatFs;

public class Strage {
	/** 
	 * パスの空き容量(バイト)を取得. 失敗時は 0.
	 */ 
	public static long GetFreeSpace(String strPath) {
		long lngFreeSpace = 0; 
		try { 
			StatFs stat = new StatFs(strPath); 
			lngFreeSpace = ((long)stat.getAvailableBlocks() * (long)stat.getBlockSize()); 
			String.format("\u30d1\u30b9(" + strPath + ")\u306e\u7a7a\u304d\u30b5\u30a4\u30ba = " + lngFreeSpace);
		} catch (Exception e) { 
			e.printStackTrace(); 
			lngFreeSpace = 0;
		} 

		return lngFreeSpace; 
	}
}
