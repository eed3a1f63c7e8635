/*
 * Handles Baidu push broadcasts: pushed messages, results of bind calls, and notification clicks.
 * For each pushed message, messageContent first posts notification id 0, which opens
 * MessageContentActivity with the message id. Then dealMessage parses the same JSON again and,
 * depending on "type", posts a second notification with id 1 or sets an update flag. Both methods
 * share the static NotificationManager, fetched on first use, and read the context field, so
 * onReceive must assign it before calling them. Bind results store the returned user id in
 * preferences.
 */
package cn.synevik.library.baidupush;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import cn.synevik.library.MLog;
import cn.synevik.library.PreferencesUtil;
import cn.synevik.library.StringUtil;
import cn.synevik.nce2.R;
import cn.synevik.nce2.ui.activity.MessageContentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    /** TAG to Log */
    public static final String TAG = PushMessageReceiver.class
            .getSimpleName();
    // 通知管理器
    private static NotificationManager notificationManager;
    AlertDialog.Builder builder;
    /**
     * Set at the start of every onReceive and used by both notification builders.
     */
    Context context;
    /**
     * Holds the id of the most recent message, taken in messageContent.
     */
    String csid;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // Each branch matches one push service action string; any other action does nothing.
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            String message = intent.getExtras().getString("message_string");
            MLog.i(TAG, "...onMessage: " + message);
            Log.i("push_info", message);

            // messageContent runs first and uses id 0, while dealMessage uses id 1, so both
            // notifications can be shown together.
            messageContent(message);

            dealMessage(message);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            // 处理绑定等方法的返回数据

            // 获取方法
            String method = intent
                    .getStringExtra("method");
            // 方法返回错误码
            int errorCode = intent.getIntExtra("error_msg", 0);

            // Without a content extra the string stays empty; new JSONObject("") throws
            // JSONException, which is caught below, so nothing is stored.
            String content = "";
            if (intent.getByteArrayExtra("content") != null) {
                // Decodes with the platform default charset.
                content = new String(
                        intent.getByteArrayExtra("content"));
            }

            try {

                // 返回结果
                JSONObject jsonContent = new JSONObject(content);
                // response对象
                JSONObject jsonResponse = jsonContent
                        .optJSONObject("response_params");
                // The user id is stored only when response_params exists and user_id is present
                // and not JSON null.
                if(jsonResponse!=null){
                    if (!jsonResponse.isNull("user_id")) {
                        PreferencesUtil.putPreferences("key-push-id", jsonResponse.optString("user_id"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
        // Push Click
            MLog.d(TAG, "EXTRA_EXTRA = " + intent.getStringExtra("extra_extra_custom_content"));

        }
	}

    @SuppressWarnings("deprecation")
    private void dealMessage(String message){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // optString gives "" when "type" is missing, which matches no branch, so nothing is
        // posted.
        String type = jsonObject.optString("type");
        // Static and fetched lazily, so the manager is kept across receiver instances in the same
        // process.
        if(notificationManager==null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        long when = System.currentTimeMillis();
        // Pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        long[] vibrate = { 0, 100, 200, 300 };
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.logo);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // Green ARGB light, on for 300 ms and off for 1000 ms.
        builder.setLights(0xff00ff00, 300, 1000);
        builder.setVibrate(vibrate);
        builder.setWhen(when);
        if("url".equals(type)){
            String title = jsonObject.optString("title");
            String url = jsonObject.optString("url");
            String content = jsonObject.optString("content");
            // 1：不覆盖 messageContent 刚发出的消息通知（id 0）
            int mid = 1;
            // An empty or missing url is only logged, and no notification is posted.
            if(StringUtil.isEmpty(url)){
                MLog.e("push", "url wrong:\t" + message);
            } else {

                Intent intent = new Intent();
                // 指定Url
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // 指定Action
                intent.setAction(Intent.ACTION_VIEW);
                // 在新任务中启动
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 1 keeps this PendingIntent apart from the one messageContent
                // creates with code 0.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(context,
                                mid, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                RemoteViews rv = new RemoteViews(context.getPackageName(),
                        R.layout.remote_message);

                // 设置显示内容
                rv.setImageViewResource(R.id.push_image, R.drawable.logo);
                rv.setTextViewText(R.id.push_title, title);
                rv.setTextViewText(R.id.push_text,
                        Html.fromHtml(content));

                Notification notification = builder.build();
                // The custom RemoteViews layout replaces the builder's standard content view; this
                // deprecated field is why the method suppresses deprecation warnings.
                notification.contentView = rv;
                notificationManager.notify(mid, notification);
            }
        }else if("innerurl".equals(type)){
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            String activity = jsonObject.optString("activity");

            Log.e("====================", "courselist"+title+content+activity);

            // Only the listed activity values go on to post a notification; any other value
            // returns here.
            if ("ncelist".equals(activity)) {
                new Intent(context,MessageContentActivity.class);

            }else if ("courselist".equals(activity)){

                Log.e("====================", "courselist");
            }else if ("activitylist".equals(activity)){
                Log.e("====================", "activitylist");

            }else if ("activity".equals(activity)){
                Log.e("====================", "activity");

            }else if ("settings".equals(activity)){
                Log.e("====================", "settings");

            }else if ("web".equals(activity)){
                Log.e("====================", "web");

            }else {
                return;
            }

            RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.remote_message);
            rv.setImageViewResource(R.id.push_image, R.drawable.logo);
            rv.setTextViewText(R.id.push_title, title);
            rv.setTextViewText(R.id.push_text,
                    Html.fromHtml(content));

            Notification notification = builder.build();
            notification.contentView = rv;
            // Uses the same id 1 as the url branch, so either kind replaces the last notification
            // of the other.
            notificationManager.notify(1, notification);
        }else if ("update".equals(type)){
            String activity = jsonObject.optString("activity");
            // Only "ncelist" sets the flag; other activity values are ignored.
            if("ncelist".equals(activity)){
                PreferencesUtil.putPreferences("vickeynce-needupdate-ncelist",true);
            }
        }
    }
    @SuppressWarnings("deprecation")
    private void messageContent(String message){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        System.out.println(message);
        String content = jsonObject.optString("content");
        if(notificationManager==null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        long when = System.currentTimeMillis();
        long[] vibrate = { 0, 100, 200, 300 };
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.logo);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setLights(0xff00ff00, 300, 1000);
        builder.setVibrate(vibrate);
        builder.setWhen(when);

        int mid = 0;
        // optString yields "" when the message has no "id", and that empty value is still passed
        // as the "ID" extra.
        csid =  jsonObject.optString("id");
        Intent intent = new Intent(context, MessageContentActivity.class);
        intent.putExtra("ID",csid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its "ID"
        // extra with the newest message's id.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context,
                        mid, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.remote_message);

        // 设置显示内容
        rv.setImageViewResource(R.id.push_image, R.drawable.logo);
        // The message content is shown as the title, and the body line is left blank.
        rv.setTextViewText(R.id.push_title, content);
        rv.setTextViewText(R.id.push_text, "");

        Notification notification = builder.build();
        notification.contentView = rv;
        // Always id 0, so each new message replaces the previous message notification instead of
        // stacking.
        notificationManager.notify(mid, notification);
    }
}
