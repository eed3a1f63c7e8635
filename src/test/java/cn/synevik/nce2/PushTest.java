/*
 * Checks the push integration. The main screen must start the push client with the configured API
 * key, and broadcasts from the push service must become notifications or stored preferences. A
 * message with an id becomes notification 0 opening that message, and a url message becomes
 * notification 1 opening the link in a viewer. An update message sets a needs-update flag for its
 * activity, and a bind response stores the push user id.
 */
package cn.synevik.nce2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import cn.synevik.nce2.ui.activity.MessageContentActivity;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    @Test
    public void pushStartsWithApiKeyAndBroadcastsBecomeNotificationsAndPreferences() throws Exception {
        signIn();
        // The static is cleared first so the assertion sees the value set by this start.
        PushManager.startedWithKey = null;
        startMain();
        assertEquals("local-push-api-key", PushManager.startedWithKey);

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "{\"id\":\"305\",\"content\":\"新版本已发布\"}"));
        assertEquals(1, shadowOf(nm).size());
        Intent open = shadowOf(notification(nm, 0).contentIntent).getSavedIntent();
        assertEquals(MessageContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("305", open.getStringExtra("ID"));

        push(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message_string", "{\"type\":\"url\",\"title\":\"活动\",\"url\":\"http://www.app.example/a\",\"content\":\"<b>新活动</b>\"}"));
        assertEquals(2, shadowOf(nm).size());
        // The first notification is still present beside the second, still opening the message
        // screen.
        assertEquals(MessageContentActivity.class.getName(), shadowOf(notification(nm, 0).contentIntent).getSavedIntent().getComponent().getClassName());
        Intent view = shadowOf(notification(nm, 1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app.example/a", view.getDataString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        push(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "{\"type\":\"update\",\"activity\":\"ncelist\"}"));
        // The preference key is the fixed prefix followed by the activity field from the message.
        assertTrue(prefs.getBoolean("vickeynce-needupdate-ncelist", false));

        push(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
                .putExtra("content", "{\"response_params\":{\"user_id\":\"push-user-7\"}}".getBytes("UTF-8")));
        assertEquals("push-user-7", prefs.getString("key-push-id", null));
    }

    private static void push(Intent intent) {
        // Idling the main looper lets the registered receivers handle the broadcast before the
        // caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification notification(NotificationManager nm, int id) {
        return shadowOf(nm).getNotification(id);
    }
}
