/*
 * Posts a status-bar notification that opens a given activity when tapped, using the legacy
 * Notification fields. Three overloads read the "rington" and "vibrate" preferences to choose
 * sound, vibration or both, set auto-cancel, and post under the fixed id 3333, so each replaces
 * the previous one. The overload with eight parameters takes the id, request code, intent,
 * defaults and flags from the caller instead. Every overload wraps the intent in a PendingIntent
 * and calls setLatestEventInfo to place the title, text and tap action before notify.
 */
package mobi.oblerex.android.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import mobi.oblerex.android.R;

public class NotificationUtil {
	
	/**
	 * The activity supplies the NotificationManager, while the context builds the intent and reads
	 * preferences; the Bundle's extras go to the opened activity.
	 */
	public static void notification(Activity activity,Context context,Class object,String title,String msg,Bundle b){
		Notification m_Notification=new Notification(); //定义通知栏展现的内容信息
		Intent intent = new Intent(context,object);
		intent.putExtras(b);
        m_Notification.icon=R.mipmap.ic_launcher;  //通知显示图标
		m_Notification.tickerText=msg; //通知首次出现在通知栏，滚动显示的信息
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		boolean isRington = pref.getBoolean("rington", true);
		boolean isVibrate = pref.getBoolean("vibrate", false);
		// Ringtone defaults to on and vibrate to off, so with no saved preference only sound
		// plays; with both on or both off the code falls through to DEFAULT_ALL.
		if(isRington&&!isVibrate){
			m_Notification.defaults=Notification.DEFAULT_SOUND;
		}else if(isVibrate&&!isRington){
			m_Notification.defaults=Notification.DEFAULT_VIBRATE;
	    }else{
			m_Notification.defaults=Notification.DEFAULT_ALL;
		}  //设置使用系统默认声音或震动(需要声明VIBRATE权限)
		m_Notification.flags=Notification.FLAG_AUTO_CANCEL;  //FLAG_ONGOING_EVENT在顶部常驻,点击后不消失FLAG_AUTO_CANCEL点击自动消失

		
		// Request code 1 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same
		// target and overwrites its extras with this Bundle, because intent matching ignores
		// extras.
		PendingIntent m_PendingIntent = PendingIntent.getActivity(context,1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
		setLatestEventInfo(m_Notification, title, msg, m_PendingIntent);
        NotificationManager m_NotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);  //获取通知管理服务
        m_NotificationManager.notify(3333, m_Notification);  //发出通知(id号，Notification)相同的id不会产生新的Notification
	}
	
	/**
	 * Same as the first overload, except that the NotificationManager also comes from the context,
	 * so no Activity is needed.
	 */
	public static void notification(Context context,Class object,String title,String msg,Bundle b){
		Notification m_Notification=new Notification(); //定义通知栏展现的内容信息
		Intent intent = new Intent(context,object);
		intent.putExtras(b);
        m_Notification.icon=R.mipmap.ic_launcher;  //通知显示图标
		m_Notification.tickerText=msg; //通知首次出现在通知栏，滚动显示的信息
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		boolean isRington = pref.getBoolean("rington", true);
		boolean isVibrate = pref.getBoolean("vibrate", false);
		if(isRington&&!isVibrate){
			m_Notification.defaults=Notification.DEFAULT_SOUND;
		}else if(isVibrate&&!isRington){
			m_Notification.defaults=Notification.DEFAULT_VIBRATE;
	    }else{
			m_Notification.defaults=Notification.DEFAULT_ALL;
		}  //设置使用系统默认声音或震动(需要声明VIBRATE权限)
		m_Notification.flags=Notification.FLAG_AUTO_CANCEL;  //FLAG_ONGOING_EVENT在顶部常驻,点击后不消失FLAG_AUTO_CANCEL点击自动消失

		
		PendingIntent m_PendingIntent = PendingIntent.getActivity(context,1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
		setLatestEventInfo(m_Notification, title, msg, m_PendingIntent);
        NotificationManager m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  //获取通知管理服务
        m_NotificationManager.notify(3333, m_Notification);  //发出通知(id号，Notification)相同的id不会产生新的Notification
	}
	
	/**
	 * There is no preference lookup here: the caller's notificationDefault and flags are used as
	 * given, and notificationId decides which earlier notification, if any, is replaced.
	 */
	public static void notification(int notificationId,int requestCode,Context context,Intent intent,String title,String msg,int notificationDefault,int flags){
		Notification m_Notification=new Notification(); //定义通知栏展现的内容信息
        m_Notification.icon=R.mipmap.ic_launcher;  //通知显示图标
		m_Notification.tickerText=msg; //通知首次出现在通知栏，滚动显示的信息
		m_Notification.defaults=notificationDefault;  //设置使用系统默认声音或震动(需要声明VIBRATE权限)
		m_Notification.flags=flags;  //FLAG_ONGOING_EVENT在顶部常驻,点击后不消失FLAG_AUTO_CANCEL点击自动消失

		// A caller-chosen requestCode keeps PendingIntents for the same target apart instead of
		// letting them overwrite one another's extras.
		PendingIntent m_PendingIntent = PendingIntent.getActivity(context,requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
		setLatestEventInfo(m_Notification, title, msg, m_PendingIntent);
        NotificationManager m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  //获取通知管理服务
        m_NotificationManager.notify(notificationId, m_Notification);  //发出通知(id号，Notification)相同的id不会产生新的Notification
	}
	
	/**
	 * Like the first overload but without a Bundle, so the opened activity gets no extras from
	 * here.
	 */
	public static void notification(Activity activity,Context context,Class object,String title,String msg){
		Notification m_Notification=new Notification(); //定义通知栏展现的内容信息
		Intent intent = new Intent(context,object);
        m_Notification.icon=R.mipmap.ic_launcher;  //通知显示图标
		m_Notification.tickerText=msg; //通知首次出现在通知栏，滚动显示的信息
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		boolean isRington = pref.getBoolean("rington", true);
		boolean isVibrate = pref.getBoolean("vibrate", false);
		if(isRington&&!isVibrate){
			m_Notification.defaults=Notification.DEFAULT_SOUND;
		}else if(isVibrate&&!isRington){
			m_Notification.defaults=Notification.DEFAULT_VIBRATE;
	    }else{
			m_Notification.defaults=Notification.DEFAULT_ALL;
		}  //设置使用系统默认声音或震动(需要声明VIBRATE权限)
		m_Notification.flags=Notification.FLAG_AUTO_CANCEL;  //FLAG_ONGOING_EVENT在顶部常驻,点击后不消失FLAG_AUTO_CANCEL点击自动消失

		 
		
		PendingIntent m_PendingIntent = PendingIntent.getActivity(context,1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
		setLatestEventInfo(m_Notification, title, msg, m_PendingIntent);
        NotificationManager m_NotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);  //获取通知管理服务
        m_NotificationManager.notify(3333, m_Notification);  //发出通知(id号，Notification)相同的id不会产生新的Notification
	}

	/**
	 * Notification.setLatestEventInfo is gone from the platform: title, text and tap action go
	 * where the platform reads them.
	 */
	private static void setLatestEventInfo(Notification notification, String title, String msg, PendingIntent pendingIntent) {
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg);
		// contentIntent is what fires on tap; with FLAG_AUTO_CANCEL the notification is removed at
		// the same time.
		notification.contentIntent = pendingIntent;
	}
}
