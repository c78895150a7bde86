/*
 * Ends whichever activity it is given by calling finish on it.
 */
package com.velterix.clavier;

import android.app.Activity;

/** Back on the main section: leaves the app. */
public class BackPressHandler {
public static void handleBackPress( final Activity activity ) {
activity.finish();
}
}
