/*
 * Handles JPush broadcasts by action. A new registration id is saved as the push id in
 * UserSession. A received notification shows its alert text as a long Toast and sends an
 * "ACTION_LOGIN_SUCCESS" broadcast, and opening a notification starts MainActivity. Custom
 * messages and other actions are only logged.
 */
package cn.evnenia.anche.base;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.UserSession;
import cn.jpush.android.api.JPushInterface;

/**
 * 自定义广播接收器，用来接收激光推送消息
 */
public class AuroraPushReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;
	
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "JPush用户注册成功");
			String pushId = JPushInterface.getRegistrationID(context);
			// Only a non-null, non-empty id overwrites the stored push id.
			if(pushId!=null&&pushId.length()>0){
				UserSession.getInstance().setPushId(pushId);				
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接受到推送下来的自定义消息");

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {
			Log.d(TAG, "接受到推送下来的通知");
			showNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Intent i = new Intent(context, MainActivity.class);			
			// Required because a receiver's Context is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}


	private void showNotification(Context context, Bundle bundle) {
		Log.d(TAG, " title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		Toast.makeText(context, bundle.getString(JPushInterface.EXTRA_ALERT), Toast.LENGTH_LONG).show();
		// Any receiver registered for "ACTION_LOGIN_SUCCESS" runs on every incoming notification,
		// not only after a login.
		Intent intent=new Intent("ACTION_LOGIN_SUCCESS");
		context.sendBroadcast(intent);
	}

}
