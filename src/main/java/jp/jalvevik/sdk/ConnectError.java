/*
 * Enumerates three connection error kinds: unsupported, not delivered, and network.
 */
package jp.jalvevik.sdk;

public enum ConnectError {
	UNSUPPORTED,
	NOT_DELIVERY,
	NETWORK
}
