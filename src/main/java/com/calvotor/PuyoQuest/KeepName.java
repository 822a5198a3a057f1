/*
 * Marker annotation with no members; FontTexture tags its class and CreateFonts.
 */
package com.calvotor.PuyoQuest;

public @interface KeepName {}
