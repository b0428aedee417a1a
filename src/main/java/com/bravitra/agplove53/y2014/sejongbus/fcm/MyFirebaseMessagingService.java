package com.bravitra.agplove53.y2014.sejongbus.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import c8.w_2;

import app.db.BookMarkDb;
import app.db.RouteStationDb;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bravitra.agplove53.y2014.sejongbus.InitActivity;
import com.bravitra.agplove53.y2014.sejongbus.R;

import task.BackgroundTask;

import hc.b0_2;
import hc.d0_2;
import hc.e_2;
import hc.f0_2;
import hc.t_2;
import hc.y_2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import y.m_2;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public static final int DEFAULT_VALUE = 0;
	
    @Override
    public void c(w_2 remoteMessage)
	{
		try
		{
			String from = remoteMessage.n.getString("from");
			int dataSize = remoteMessage.d().size();
			if (remoteMessage.d().size() > 0) {
				String gg = Objects.toString(remoteMessage.d());
			}

			String ttt = "";
			if (remoteMessage.e() != null)
			{
				ttt = remoteMessage.e().a;
			}

			String kk = remoteMessage.d().toString();

			String title = remoteMessage.d().get("title");
			String content = remoteMessage.d().get("content");
			String url = remoteMessage.d().get("url");
			String comboType = remoteMessage.d().get("comboType");

			handleMessage(remoteMessage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	@Override
	public void d(final String token)
	{
		try
		{
			new RegisterTokenTask().executeOnExecutor(BackgroundTask.EXECUTOR, new String[]{token});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public class RegisterTokenTask extends BackgroundTask
	{
		@Override
		public Object doInBackground(Object... params)
		{
			String token = ((String[])params)[0];
			tc.a_2 loggingInterceptor = new tc.a_2();
			loggingInterceptor.d(tc.a_2.a_3.NONE);
			b0_2.a_2 clientBuilder = new b0_2.a_2();
			clientBuilder.a(loggingInterceptor);
			long timeoutMilliseconds = 5000;
			TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
			clientBuilder.b(timeoutMilliseconds, timeoutUnit);
			clientBuilder.d(timeoutMilliseconds, timeoutUnit);
			clientBuilder.c(timeoutMilliseconds, timeoutUnit);
			b0_2 client = new b0_2(clientBuilder);

			d0_2.a_2 requestBuilder = new d0_2.a_2();

			// no-store cache control
			e_2 cacheControl = new e_2(false, true, -1, -1, false, false, false,
				-1, -1, false, false, false, null, null);
			requestBuilder.c(cacheControl);
			requestBuilder.a("Content-Type", "text/html; charset=UTF-8");
			requestBuilder.h("http://bus-server.example/fcm/fcm_common_reg.php");

			String value = "testbus";
			try
			{
				String packageName = MyFirebaseMessagingService.this.getPackageName();
				if(packageName.lastIndexOf(".") != -1)
					value = packageName.substring(packageName.lastIndexOf(".") + 1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			List<String> tmp_key_list = new ArrayList<String>(); List<String> tmp_val_list = new ArrayList<String>();
			String content = "region";
			y_2.b_2 acc = y_2.l;
			String changeSet2 = " \"':;<=>@[]^`{}|/\\?#&!$(),~";
			// form-encode name and value
			tmp_key_list.add(y_2.b_2.a(acc, content, 0, 0, changeSet2, false, false, true, false, null, 91));
			tmp_val_list.add(y_2.b_2.a(acc, value, 0, 0, changeSet2, false, false, true, false, null, 91));

			content = "fcm_id";
			value = token;
			tmp_key_list.add(y_2.b_2.a(acc, content, 0, 0, changeSet2, false, false, true, false, null, 91));
			tmp_val_list.add(y_2.b_2.a(acc, value, 0, 0, changeSet2, false, false, true, false, null, 91));

			requestBuilder.f(new t_2(tmp_key_list, tmp_val_list));

			d0_2 request = requestBuilder.b();

			f0_2 response = null;

			try
			{
				response = FirebasePerfOkHttpClient.execute(client.a(request));
				int code = response.r;
				if(!response.d())
				{
					throw new Exception("HTTP 상태 코드가 200이 아님" + " : " + code);
				}

				response.u.s();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(OutOfMemoryError e)
			{
				String ss = e.getMessage();
			}

			return null;
		}
	}

    public final void handleMessage(w_2 remoteMessage)
	{
		try
		{
			String ff = URLDecoder.decode(remoteMessage.d().toString(), "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		String title = "";
		try {
			title = URLDecoder.decode(remoteMessage.d().get("title"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		String content = "";
		try {
			content = URLDecoder.decode(remoteMessage.d().get("content"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		String url = "";
		try {
			url = URLDecoder.decode(remoteMessage.d().get("url"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		String comboType = "";
		try {
			comboType = URLDecoder.decode(remoteMessage.d().get("comboType"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		{
			if ("Y".equals(comboType))
			{
				try {
					BookMarkDb rsd = BookMarkDb.getInstance(this);
					rsd.insertNotice(title, content, url);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if ( "N".equals(comboType))
			{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    String NOTIFICATION_CHANNEL_ID = String.valueOf(999991235);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null)
                        {
                            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.title_activity_notice), importance);
                            channel.setDescription(getString(R.string.title_activity_notice) + getString(R.string.msg_alarm));
                            channel.enableLights(true);
                            channel.setLightColor(Color.GREEN);
                            channel.enableVibration(true);
                            channel.setVibrationPattern(new long[]{500L, 1000L});
                            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                            notificationManager.createNotificationChannel(channel);
                        }
                    }
                }

				Intent intent = new Intent(this, InitActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
						PendingIntent.FLAG_ONE_SHOT);

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				m_2 notificationBuilder = new m_2(this, String.valueOf(999991235));
				// auto-cancel flag
				notificationBuilder.e(16, true);
				notificationBuilder.s.icon = R.drawable.ic_custom_route_color_ffffffff;
				notificationBuilder.d(title);
				notificationBuilder.c(content);
				notificationBuilder.g = pendingIntent;
				notificationManager.notify(999991235, notificationBuilder.a());
			}
			else if ("Q".equals(comboType))
			{
				String[] parts = null;
				try {
					parts = content.split("\\^\\^\\^"); // split on literal "^^^"
					for (int i = 0; i < parts.length; i++)
					{
						try {
							BookMarkDb rsd = BookMarkDb.getInstance(this);
							String query = parts[i];

							try {
								rsd.database.execSQL(query);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if ("Q1".equals(comboType))
			{
				String[] parts = null;
				try {
					parts = content.split("\\^\\^\\^"); // split on literal "^^^"
					for (int i = 0; i < parts.length; i++)
					{
						try {
							RouteStationDb rsd = RouteStationDb.getInstance(this);
							String query = parts[i];

							try {
								rsd.database.execSQL(query);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if("UY".equals(comboType) || "UN".equals(comboType))
			{
				try {
					boolean isUpdateShow = false;
					if("UY".equals(comboType)) {
						isUpdateShow = true;
					} else if("UN".equals(comboType)) {
						isUpdateShow = false;
					}

					SharedPreferences sharedPreferences = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();

					editor.putBoolean("APP_UPDATE", isUpdateShow);
					editor.apply();
					boolean dd22 = getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("APP_UPDATE", false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
