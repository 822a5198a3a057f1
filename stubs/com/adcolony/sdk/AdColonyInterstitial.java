/*
 * Stand-in for the AdColony SDK's interstitial ad (see AdColony). This stand-in serves none.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
}
