/*
 * Reacts to pushed broadcasts by reading an "action" code from the intent extras; only one code is
 * handled, and every other code is ignored. For that code, a non-empty payload that parses as JSON
 * raises a fixed-text reply notification with sound and vibration, unless the app is in the
 * foreground with the question details screen on top. The payload content itself never reaches the
 * notification.
 */
package com.nortevo.improvegrades.logic.question.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionNotify extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			Bundle bundle = intent.getExtras();
			switch(bundle.getInt("action")){
				
			/**
			 * 系统收到透传消息
			 */
			case 10001:
				byte[] payload = bundle.getByteArray("payload");		    
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				// Index 0 is the app's latest task (newer systems list only the app's own), none when it has no task.
				List<ActivityManager.RunningTaskInfo> runinfo = am.getRunningTasks(100);
				// Whether the app is in the foreground at all.
				boolean foreground = false;
				// Any process entry with this app's pid and foreground importance sets the flag,
				// and |= keeps it set through the remaining entries.
				for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
					foreground |= p.pid == Process.myPid() && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				
				// no notification while the question details screen is on top
				if(payload != null && payload.length > 0
						&& (runinfo.isEmpty() || !foreground
						|| !runinfo.get(0).topActivity.getClassName().equals(QuestionDetailsActivity.class.getName()))){					
					// For example, an app in the foreground with the details screen on top skips
					// notifying, while an app in the background, or in the foreground on another
					// screen, continues here. The bytes decode with the default charset, which is
					// UTF-8 on Android.
					String data = new String(payload);
					
					try {
						// the payload must be valid JSON
						new JSONObject(data);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
						builder.setSmallIcon(R.drawable.app_icon);
						builder.setContentTitle("回复信息");
						builder.setContentText("老师回答了你的问题");
						builder.setAutoCancel(true);
						
						Notification nf = builder.build();
						nf.defaults |= Notification.DEFAULT_SOUND;
						nf.defaults |= Notification.DEFAULT_VIBRATE;
						
						NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						// The fixed id 1 makes each new reply replace the previous notification
						// instead of adding another.
						nm.notify(1, nf);					
					} catch (JSONException e) {
						e.printStackTrace();
					}
									
				}
				break;
				
			default:break;		
			}
		}finally{
		}
	}
}
