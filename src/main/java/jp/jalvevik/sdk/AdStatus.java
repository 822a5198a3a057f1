/*
 * Ad status values; AD_STOCK_OUT's name is sent as a no-stock reason.
 */
package jp.jalvevik.sdk;

enum AdStatus {
    RESPONSE, NETWORK_NOT_READY, NETWORK, UNKNOWN, AD_STOCK_OUT, VIDEO
}
