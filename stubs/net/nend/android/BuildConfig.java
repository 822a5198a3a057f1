/*
 * Stand-in for the nend ad network SDK's build facts (see NendAdVideo).
 */
package net.nend.android;

public final class BuildConfig {
    public static final String VERSION_NAME = "5.0.0";
}
