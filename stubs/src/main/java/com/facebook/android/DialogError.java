/*
 * Stand-in for the Facebook sign-in and posting client: a dialog error (never raised here).
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
