/*
 * Stand-in for the Facebook sign-in and posting client: an error from the service (never raised
 * here).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
