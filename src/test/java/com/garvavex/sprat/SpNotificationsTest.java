/*
 * Tests the notification activity, which either posts a notification from the extras it is started
 * with or, when it is started from a tapped notification, cancels that notification and passes its
 * data on to the main activity. The first test posts two notifications and checks that each one's
 * content intent keeps its own text, then simulates a tap on the first. The second checks what the
 * notification falls back to when the icon or title is missing.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import io.smartface.haberbesiktas.A;
import io.smartface.haberbesiktas.R;

@RunWith(RobolectricTestRunner.class)
public class SpNotificationsTest {

    @Test
    public void postsANotificationAndATapOpensA() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // An image name given as the icon is turned into the drawable resource with that name, as
        // the next assertion shows.
        Robolectric.buildActivity(SpNotifications.class, new Intent(activity, SpNotifications.class)
                .putExtra("alertTitle", "Maç").putExtra("alertText", "Başladı").putExtra("icon", "up.png")
                .putExtra("notificationId", 7)).setup();

        Notification posted = notifications.getNotification(7);
        assertEquals(R.drawable.up, posted.icon);
        assertEquals("Maç", shadowOf(posted).getContentTitle());
        assertEquals("Başladı", shadowOf(posted).getContentText());
        // The pending intent stores the intent it will start: the main activity, with the alert
        // text as an extra.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(A.class.getName(), opens.getComponent().getClassName());
        assertEquals("Başladı", opens.getStringExtra("alertText"));
        Robolectric.buildActivity(SpNotifications.class, new Intent(activity, SpNotifications.class)
                .putExtra("alertTitle", "Maç").putExtra("alertText", "Bitti").putExtra("notificationId", 9)).setup();
        // Notification 9 must still open with its own text, "Bitti", not the text given to
        // notification 7.
        assertEquals("each notification opens its own data", "Bitti",
                shadowOf(notifications.getNotification(9).contentIntent).getSavedIntent().getStringExtra("alertText"));

        // The tap path is chosen by these notif_ extras; the id comes as a string.
        SpNotifications tapped = Robolectric.buildActivity(SpNotifications.class, new Intent(activity, SpNotifications.class)
                .putExtra("notif_id", "7").putExtra("notif_type", "local").putExtra("notif_data", "{\"match\":1}")
                .putExtra("notif_eventFired", true)).setup().get();
        // Notification 7 is cancelled once its tap has been handled.
        assertNull(notifications.getNotification(7));
        Intent started = shadowOf(tapped).getNextStartedActivity();
        assertEquals(A.class.getName(), started.getComponent().getClassName());
        // All four notif_ extras are passed on unchanged to the main activity it starts.
        assertEquals("7 local {\"match\":1} true", started.getStringExtra("notif_id") + " " + started.getStringExtra("notif_type")
                + " " + started.getStringExtra("notif_data") + " " + started.getBooleanExtra("notif_eventFired", false));
    }

    @Test
    public void anUnknownIconAndNoTitleFallBackToTheAppsOwn() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        Robolectric.buildActivity(SpNotifications.class, new Intent(activity, SpNotifications.class)
                .putExtra("alertText", "x").putExtra("icon", "missing.png").putExtra("notificationId", 8)).setup();
        Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(8);
        // An icon name with no matching drawable falls back to the app icon, and a missing title
        // falls back to the app name.
        assertEquals(R.drawable.icon, posted.icon);
        assertEquals(activity.getString(R.string.app_name), shadowOf(posted).getContentTitle());
    }
}
