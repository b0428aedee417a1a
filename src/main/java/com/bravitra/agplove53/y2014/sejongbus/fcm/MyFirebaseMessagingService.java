/*
 * Receives Firebase Cloud Messaging pushes and registers the device token with a server. When a
 * new token arrives, onNewToken hands it to RegisterTokenTask, which POSTs it with a region value
 * taken from the package name. Each incoming message goes through handleMessage, which URL-decodes
 * four data fields and branches on comboType. Depending on comboType, it stores a notice, shows a
 * notification, runs SQL on one of two local databases, or sets an update flag in shared
 * preferences.
 */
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
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

import app.db.BookMarkDb;
import app.db.RouteStationDb;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bravitra.agplove53.y2014.sejongbus.InitActivity;
import com.bravitra.agplove53.y2014.sejongbus.R;



import java.net.URLDecoder;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.core.app.NotificationCompat;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public static final int DEFAULT_VALUE = 0;
	
    /**
     * Any exception from handleMessage is only printed, so a bad payload never propagates out of
     * the messaging callback.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
	{
		try
		{
			handleMessage(remoteMessage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	@Override
	public void onNewToken(final String token)
	{
		try
		{
			// Uses the thread pool executor instead of the default serial one, so registration
			// does not wait behind other queued AsyncTasks. The token is wrapped in a String[]
			// that becomes the varargs array.
			new RegisterTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{token});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs one blocking POST per new token and returns nothing; every failure is caught inside
	 * doInBackground.
	 */
	public class RegisterTokenTask extends AsyncTask
	{
		@Override
		public Object doInBackground(Object... params)
		{
			// The cast succeeds because onNewToken passes a real String[] as the varargs array, so
			// params is that same array.
			String token = ((String[])params)[0];
			HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.addInterceptor(loggingInterceptor);
			// The same 5000 ms limit applies separately to connect, write and read.
			long timeoutMilliseconds = 5000;
			TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
			clientBuilder.connectTimeout(timeoutMilliseconds, timeoutUnit);
			clientBuilder.writeTimeout(timeoutMilliseconds, timeoutUnit);
			clientBuilder.readTimeout(timeoutMilliseconds, timeoutUnit);
			OkHttpClient client = clientBuilder.build();

			Request.Builder requestBuilder = new Request.Builder();

			// no-store cache control
			CacheControl cacheControl = new CacheControl.Builder().noStore().build();
			// no-store keeps this registration response out of any HTTP cache.
			requestBuilder.cacheControl(cacheControl);
			requestBuilder.addHeader("Content-Type", "text/html; charset=UTF-8");
			requestBuilder.url("http://bus-server.example/fcm/fcm_common_reg.php");

			String value = "testbus";
			try
			{
				// Region is the last package segment: for "a.b.c" it becomes "c". With no dot, or
				// if this throws, "testbus" is kept.
				String packageName = MyFirebaseMessagingService.this.getPackageName();
				if(packageName.lastIndexOf(".") != -1)
					value = packageName.substring(packageName.lastIndexOf(".") + 1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			FormBody.Builder form = new FormBody.Builder();
			String content = "region";
			// form-encode name and value
			form.add(content, value);

			content = "fcm_id";
			value = token;
			form.add(content, value);

			// The body carries two form fields: region and fcm_id.
			requestBuilder.post(form.build());

			Request request = requestBuilder.build();

			Response response = null;

			try
			{
				response = FirebasePerfOkHttpClient.execute(client.newCall(request));
				int code = response.code();
				// isSuccessful accepts 200–299; any other code is thrown, caught below and only
				// printed, with no retry.
				if(!response.isSuccessful())
				{
					throw new Exception("HTTP 상태 코드가 200이 아님" + " : " + code);
				}

				// The body is read to the end and discarded; the server's reply is not used.
				response.body().string();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(OutOfMemoryError e)
			{
			}

			return null;
		}
	}

    /**
     * Each field is decoded on its own, so one missing or badly encoded field leaves only that
     * string empty.
     */
    public final void handleMessage(RemoteMessage remoteMessage)
	{
		String title = "";
		try {
			// A missing key yields null, which makes decode throw; the catch then leaves the field
			// as "".
			title = URLDecoder.decode(remoteMessage.getData().get("title"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		String content = "";
		try {
			content = URLDecoder.decode(remoteMessage.getData().get("content"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		String url = "";
		try {
			url = URLDecoder.decode(remoteMessage.getData().get("url"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		String comboType = "";
		try {
			comboType = URLDecoder.decode(remoteMessage.getData().get("comboType"), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		{
			// Only Y, N, Q, Q1, UY and UN are handled; any other or empty comboType makes the
			// message a no-op.
			if ("Y".equals(comboType))
			{
				try {
					BookMarkDb rsd = BookMarkDb.getInstance(this);
					// Stores title, content and url through BookMarkDb without showing anything to
					// the user.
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
                        // The channel is built only on its first use; afterwards
                        // getNotificationChannel finds it, so later changes to these settings here
                        // do not reach an existing channel.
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
				// Tapping opens InitActivity with CLEAR_TOP; FLAG_ONE_SHOT lets the pending intent
				// be sent only once.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
						PendingIntent.FLAG_ONE_SHOT);

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The channel id string matches the one created above, which Android O and later
				// need for the notification to post.
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, String.valueOf(999991235));
				// auto-cancel flag
				notificationBuilder.setAutoCancel(true);
				notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
				notificationBuilder.setContentTitle(title);
				notificationBuilder.setContentText(content);
				notificationBuilder.setContentIntent(pendingIntent);
				// A fixed notification id means each new N message replaces the previous
				// notification instead of adding another.
				notificationManager.notify(999991235, notificationBuilder.build());
			}
			else if ("Q".equals(comboType))
			{
				String[] parts = null;
				try {
					// Content "A^^^B" yields two statements, "A" and "B", run in order.
					parts = content.split("\\^\\^\\^"); // split on literal "^^^"
					for (int i = 0; i < parts.length; i++)
					{
						try {
							BookMarkDb rsd = BookMarkDb.getInstance(this);
							String query = parts[i];

							try {
								// Each statement runs on its own, so a failing one is printed and
								// the loop goes on with the next.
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
							// Same as the Q branch, but the statements run against RouteStationDb
							// instead of BookMarkDb.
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

					// UY writes true and UN writes false to APP_UPDATE in "app_pref"; apply saves
					// in the background without blocking this thread.
					SharedPreferences sharedPreferences = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();

					editor.putBoolean("APP_UPDATE", isUpdateShow);
					editor.apply();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
