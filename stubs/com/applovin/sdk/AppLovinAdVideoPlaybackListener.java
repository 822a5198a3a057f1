/*
 * Stand-in for the AppLovin SDK's video playback callbacks (see AppLovinSdk); the mediation SDK
 * passes none.
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
