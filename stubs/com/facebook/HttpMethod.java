/*
 * Stand-in for the Facebook SDK 3.x HTTP methods (see Account).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
