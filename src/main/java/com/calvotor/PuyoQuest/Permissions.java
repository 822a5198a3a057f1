package com.calvotor.PuyoQuest;

public final class Permissions {

	/**
	 * Holds the name of the app's C2D_MESSAGE permission.
	 */
	public static final class C2dMessage {
		public static final String C2D_MESSAGE_PERMISSION =
				"com.calvotor.PuyoQuest.permission.C2D_MESSAGE";
	}

}
