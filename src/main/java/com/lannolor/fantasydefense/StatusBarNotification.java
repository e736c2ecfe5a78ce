package com.lannolor.fantasydefense;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Posts a status bar notification described by the broadcast extras. Nothing is posted unless the
 * "launching_activity" extra names an activity that this package declares as exported.
 */
public class StatusBarNotification extends BroadcastReceiver {

	static final String INTENT_KEY_NOTIFICATION_TICKER = "ticker";
	static final String INTENT_KEY_NOTIFICATION_TITLE = "title";
	static final String INTENT_KEY_NOTIFICATION_TEXT = "text";

    /**
     * A broadcast has been sent with a status bar notification
     *
     */
    public void onReceive(Context context, Intent statusBarNotificationIntent) {

    	Bundle b = statusBarNotificationIntent.getExtras();

    	String launchActivityName = null;
    	if (b!=null){
        	launchActivityName = b.getString("launching_activity");
    	}

    	if (launchActivityName==null){
    		return;
    	}

    	// The class name from the extra is loaded only after the package manager confirms that
    	// this package declares it as an exported activity.
    	if (!isExportedActivity(context, launchActivityName)){
    		return;
    	}

    	//get the launch activity class
    	Class<?> launchActivity;
    	try {
			launchActivity = Class.forName(launchActivityName);

	    	if (launchActivity==null){
	    		return;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

        // Gets an instance of the NotificationManager service
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        CharSequence tickerText = "Set ticker text.";
        // When extras exist but a key is absent, getString returns null and replaces the default
        // text.
        if (b!=null){
        	tickerText = b.getString(INTENT_KEY_NOTIFICATION_TICKER);
        }
        long when = System.currentTimeMillis();

         // Instantiate the Notification:
         Notification notification = new Notification(icon, tickerText, when);

         CharSequence contentTitle ="Set title.";
         CharSequence contentText  ="Set text.";
         if (b!=null){
             // Define the Notification's expanded message and Intent:
             contentTitle = b.getString(INTENT_KEY_NOTIFICATION_TITLE);
             contentText = b.getString(INTENT_KEY_NOTIFICATION_TEXT);
         }

        Intent notificationIntent = new Intent(context, launchActivity);

        // Launch the activity as if started by the launcher
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 and no flags mean that a later broadcast for the same activity gets the
        // existing matching PendingIntent rather than a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        //cancel when clicked and show lights
        notification.flags |= Notification.FLAG_AUTO_CANCEL |
        					  Notification.FLAG_SHOW_LIGHTS;

        // Use default sound, vibration and lights
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
        		| Notification.DEFAULT_LIGHTS;

        // Set the info for the views that show in the notification panel.
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
        notification.contentIntent = contentIntent;

         // Send the notification.
        final int HELLO_ID = 1;
        // The id is fixed, so each broadcast replaces the notification already shown instead of
        // adding another.
        mNotificationManager.notify(HELLO_ID, notification);
    }

    /**
     * Returns false when the class is not declared as an activity of this package, because
     * ComponentName(context, ...) binds the lookup to this app's package.
     */
    private static boolean isExportedActivity(Context context, String className) {
    	try {
    		ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
    		return info.exported;
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
}
