/*
 * Runs a short-lived activity with no layout that either relays a tapped notification or posts a
 * new one, then finishes. When both notif_id and notif_type extras are present, it cancels that
 * notification and starts the app's launch activity with the notification extras. Otherwise set
 * reads the alert fields from the extras, resolves a title and icon, and posts a notification
 * whose tap reopens the launch activity with the same extras.
 */
package com.garvavex.sprat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;

import io.smartface.haberbesiktas.A;
import io.smartface.haberbesiktas.R;

public class SpNotifications extends Activity {
	private String alertText;
	private String alertTitle;
	private int icon;
	private String sound;
	private int id;
	private int repeatOption;
	private int date;
	private boolean isPushNotification = false; 

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// With no intent there is nothing to relay or post, so the activity closes at once.
		if (intent == null){
			this.finish();
		}
		else {   

			icon = 0;

			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			if (intent.getExtras().getString("notif_id") != null && intent.getExtras().getString("notif_type") != null) {  
				
				// notif_id arrives as a string and is parsed to the integer id used when the
				// notification was posted.
				mNotificationManager.cancel(Integer.valueOf(intent.getExtras().getString("notif_id")));				
				Class activityClass;
				try {
					String packName = getPackageName();
					// The class name is built from the package name plus ".A"; if that lookup
					// fails, the imported A class is used instead.
					activityClass = Class.forName(packName+".A");
				} catch (Exception e) {
					activityClass = A.class;
				}

				final Intent intn = new Intent(getApplicationContext(),activityClass);   
				intn.putExtra("notif_eventFired", intent.getExtras().getBoolean("notif_eventFired"));   
				intn.putExtra("notif_id",intent.getExtras().getString("notif_id"));
				intn.putExtra("notif_type",intent.getExtras().getString("notif_type"));
				// notif_data is copied only when present.
				if (intent.getExtras().getString("notif_data") != null)            
					intn.putExtra("notif_data",intent.getExtras().getString("notif_data"));
				this.startActivity(intn);  
				this.finish(); 
			}
			else {             
				this.set(intent);
			}
		}

	}

	/**
	 * Reads the alert extras, clears any notification with the same id, vibrates for 100 ms,
	 * resolves title and icon, posts the notification and finishes.
	 */
	private void set(Intent intent) {
		/*set notification*/
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		alertText = intent.getExtras().getString("alertText");
		alertTitle = intent.getExtras().getString("alertTitle");     
		sound= intent.getExtras().getString("sound");
		id= intent.getExtras().getInt("notificationId");
		isPushNotification = intent.getExtras().getBoolean("isPushNotification");
		icon = 0;

		String iconStr= intent.getExtras().getString("icon");        
		// Removes any earlier notification with this id before it is posted again below.
		mNotificationManager.cancel(id); 
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100);

		// A missing title falls back to the application label, or to "(unknown)" if the package
		// lookup fails.
		if(alertTitle == null){
			final PackageManager pm = this.getApplicationContext().getPackageManager();
			ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo( this.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
				ai = null;
			}
			alertTitle = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		}

		// Check for icon
		if (iconStr != null) {
			// The extension is stripped, so "bell.png" becomes "bell" and is looked up as a
			// drawable; getIdentifier returns 0 when not found, which triggers a retry as
			// "drw_bell".
			if (iconStr.contains(".")) 
				iconStr = iconStr.substring(0, iconStr.indexOf("."));
			icon = this.getResources().getIdentifier(iconStr, "drawable", this.getPackageName());
			if (icon <= 0) {
				icon = 0;
				try {
					iconStr = "drw_" + iconStr; // fall back to the prefixed drawable name
					icon = getApplicationContext().getResources().getIdentifier(iconStr, "drawable", getApplicationContext().getPackageName());
				} catch (Exception e) {
					// Icon not found
				}
			}
		}

		// If neither name resolved, the app's own icon drawable is used.
		if (icon <= 0) {
			final PackageManager pm = this.getApplicationContext().getPackageManager();
			ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo( this.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
				ai = null;
			}
			// Use a default icon resource 
			icon = R.drawable.icon;
		}
		

		
		CharSequence contentTitle = alertTitle;
		CharSequence contentText = alertText;


		int icon = this.icon;
		CharSequence tickerText = contentTitle;
		long when = System.currentTimeMillis();

		Context context = getApplicationContext();

		Class activityClass;
		try {
			String packName = getPackageName();
			activityClass = Class.forName(packName+".A");
		} catch (Exception e) {
			activityClass = A.class;
		}

		Intent notificationIntent = new Intent(this, activityClass);
		notificationIntent.putExtras(intent.getExtras());
		// The notification id doubles as the request code, so each id gets its own PendingIntent.
		// FLAG_ONE_SHOT lets it fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), id, notificationIntent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		// The title doubles as the ticker text, and the timestamp is the posting time.
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		notification.defaults |= Notification.DEFAULT_VIBRATE; // use default device vibration.
		notification.defaults |= Notification.DEFAULT_SOUND; // use default device sound.

		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // clear notification if pressed 
		mNotificationManager.notify(id, notification);

		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

}
