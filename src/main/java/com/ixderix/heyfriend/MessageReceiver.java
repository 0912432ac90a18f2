/*
 * Turns incoming push broadcasts into status-bar notifications. onReceive reads the JSON payload
 * from the "com.parse.Data" extra and, for a location request (type 2) or a shared location (type
 * 1), calls Notification. That method attaches the whole payload to an intent that opens
 * MainActivity when the notification is tapped.
 */
package com.ixderix.heyfriend;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixderix.heyfriend.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.ixderix.heyfriend.UPDATE_STATUS";


    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // The payload must carry msgType, name and notiId; a missing field or malformed JSON
            // throws JSONException, which is logged and no notification is shown.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            if (json.has(Defines.MSG_TYPE)) {
                int msgType = json.getInt(Defines.MSG_TYPE);
                String name = json.getString("name");

                // Any msgType other than the two defined values is ignored without a notification.
                if (msgType == Defines.MSG_TYPE_REQ) {
                    Notification(context,name + " want to you share current location ",json,json.getInt("notiId"));
                } else if (msgType == Defines.MSG_TYPE_SEND) {
                    Notification(context,name + " shared to you location ",json,json.getInt("notiId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Notification(Context context, String msg,JSONObject json, int notiId) {
        String text = json.toString();
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent1 = new Intent(context, MainActivity.class);
        // MainActivity gets the complete payload as a JSON string under "text".
        intent1.putExtra("text", text);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code notiId gives each notification its own PendingIntent and payload.
        PendingIntent pIntent = PendingIntent.getActivity(context, notiId, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The vibration pattern starts with a 1000 ms wait, then alternates 1000 ms on and off;
        // auto-cancel removes the notification once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setVibrate(new long[]{1000,1000,1000,1000,1000}).setSound(alarmSound)
                .setTicker(msg).setContentTitle("Hey Friend")
                .setContentText(msg)
                .setContentIntent(pIntent).setAutoCancel(true);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later message with the same notiId replaces this notification instead of adding
        // another.
        notificationmanager.notify(notiId, builder.build());
    }
}
