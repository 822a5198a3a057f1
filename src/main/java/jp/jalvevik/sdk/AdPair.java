/*
 * Holds two untyped objects as a pair, with package-only fields.
 */
package jp.jalvevik.sdk;

public final class AdPair {
    Object first;
    Object second;
}
