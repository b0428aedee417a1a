/*
 * Drives one bus arrival alarm from start to finish. The constructor reads preferences and the
 * launching Intent, takes a partial wake lock, starts text-to-speech setup and, for scheduled
 * alarms, arms a timer that ends the alarm after the configured minutes. After startAutoReload is
 * called, a timer repeatedly starts a FetchThread whose result or exception is posted to
 * uiHandler. ResultHandler, on the main thread, turns that outcome into a state code for
 * showArrival. showArrival posts one notification under serviceClassId, alerts with sound,
 * vibration and speech, and rebroadcasts the data locally. The arrival and cancel codes end the
 * timers, the wake lock and the speech engine.
 */
package app.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.widget.Toast;

import app.bus.BusApi;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.StationRealDialog;
import com.bravitra.agplove53.y2014.sejongbus.noti.NotificationBroadcastReceiver;

import app.error.ApiException;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import util.RouteUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * All fields are public and hold the state of a single alarm. They are read and written from the
 * main thread (ResultHandler, showArrival), from Timer threads (the refresh and schedule tasks),
 * and from FetchThread and AsyncTask background threads, with no locking.
 */
public class ArrivalAlarm {
    // region 멤버 변수 및 생성자
    public Context context;
    /**
     * Doubles as the notification id and as the request code of every PendingIntent built here.
     * Two alarms with different ids therefore keep separate notifications, while a repeat post
     * with the same id replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its
     * intent extras. It is read from I_ALARM_SERVICE_CLASS_ID, default 0.
     */
    public int serviceClassId = 0;
    /**
     * Station-level record read from the VO extra; its stationId, stationQr, stationName and
     * region drive fetching and the notification title. Starting from a new instance keeps the
     * object itself non-null when the Intent has no VO extra.
     */
    public RouteInfo routeInfo = new RouteInfo();
    /**
     * Route-level record: set to routeInfo.route when RouteUtils.isEmpty reports it non-empty,
     * otherwise left as this fresh instance. Its routeNumber prefixes titles, tickers and speech,
     * and its routeId and arrivalKey1 are sent with each fetch.
     */
    public RouteInfo moreRouteInfo = new RouteInfo();

    // 타입 (ONE, TWO)
    public String callType;

    // 스케줄 예약 여부 (Y:예약 알람, N:바로 시작)
    public String scheduleYn = "N";
    /**
     * Used only when scheduleYn is Y: a one-shot timer whose task ends the alarm with code -2
     * after the configured minutes. stopTimers cancels both and sets them to null.
     */
    public Timer scheduleTimer;
    public TimerTask scheduleTask;
    /**
     * arrivalKey of the vehicle being followed, captured on the first update; a different key on a
     * later fetch means that vehicle is no longer in the tracked slot. lastPlaceName holds that
     * vehicle's number and is passed to showArrival as sVehicleNumber, empty when the result has
     * none.
     */
    public String lastStationKey = "";
    public String lastPlaceName = "";

    /**
     * Repeating timer that starts a new FetchThread on each tick; replaced by startAutoReload and
     * cancelled by stopTimers.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    /**
     * True until the first successful result has captured lastStationKey; showArrival sets it back
     * to true for scheduled alarms after every notification.
     */
    public boolean firstUpdate = true;
    /**
     * Minutes and position last announced, used to skip a result identical to the previous one. A
     * fetch error puts both back to these starting values, so the next successful result is
     * compared with them rather than with what was shown before the error.
     */
    public String lastMinuteKey = "99991";
    public String lastCategoryKey = "99992";

    /**
     * Shared by every instance. Each message reuses it through setText and show, so a new message
     * replaces the current toast instead of queuing another. The constructor recreates it with the
     * newest alarm's context.
     */
    public static Toast lastToast;

    /**
     * Bound to the main looper, so FetchThread's messages are handled, and showArrival is run, on
     * the main thread. The ResultHandler callback needs the enclosing alarm, which is why the
     * handler is an instance field.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper(), new ResultHandler());
    /**
     * The fetch currently in flight; each refresh tick interrupts the previous one before
     * replacing it, and an interrupted thread posts nothing.
     */
    public FetchThread fetchThread;

    /**
     * tts is assigned from TtsInitTask's background thread, so it can still be null when the first
     * speech request runs. SpeakTask speaks only when tts is non-null and ttsReady is true, and
     * shutdownTts sets tts back to null.
     */
    public SpeakTask speakTask;
    public TextToSpeech tts = null;
    public boolean ttsReady = false;
    public TtsInitTask ttsInitTask;
    /**
     * Partial wake lock acquired in the constructor with no timeout, so it is held until
     * stopTimers releases it.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Looked up on the first playRingtone call and reused afterwards, so later calls play the same
     * tone.
     */
    public Ringtone ringtone;

    /**
     * The four alert switches are read once in the constructor, each defaulting to true, so
     * changing the preferences later does not affect a running alarm. They are boxed Booleans and
     * are unboxed wherever they are tested.
     */
    public Boolean soundEffectOn;
    public Boolean ttsOn;

    public Boolean ttsSpeakerOn;
    public Boolean vibrationOn;

    /**
     * The Intent must carry extras, since getExtras() returns null when it has none and the reads
     * below would throw. Steps run in this order: TTS setup begins, the toast is reset, the wake
     * lock is taken, preferences and extras are read, and for scheduled alarms the end timer
     * starts. Fetching does not begin here; that needs startAutoReload.
     */
    public ArrivalAlarm(Context context, Intent intent) {
        super();

        this.context = context;

        this.ttsInitTask = new TtsInitTask();
        // The TextToSpeech engine is built on the shared AsyncTask thread pool instead of here, so
        // the constructor returns without waiting for it; speech requested before the engine
        // exists is skipped by SpeakTask.
        this.ttsInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{context});

        lastToast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);

        // 처리 중 CPU가 잠들지 않도록 WakeLock을 잡는다.
        if (this.wakeLock == null) {
            PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen may turn off, so timers and
            // fetches keep working. The tag is the package name, a colon and the simple class name
            // of the given context.
            this.wakeLock = powerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), context.getPackageName() + ":" + this.context.getClass().getSimpleName());
            this.wakeLock.acquire();
        }

        this.soundEffectOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_SOUND_EFFECT", true);
        this.ttsOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_SOUND_TTS", true);
        this.ttsSpeakerOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_SOUND_TTS_SPEAKER", true);
        this.vibrationOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_VIBRATION", true);

        // ONE follows the first arrival slot of a result (fields ending in 1), TWO the second
        // (fields ending in 2). ResultHandler may switch TWO to ONE when the followed vehicle
        // moves up. Scheduled alarms use Y, all others N.
        this.callType = intent.getExtras().getString("S_ALARM_CALL_TYPE", "ONE");
        this.scheduleYn = intent.getExtras().getString("S_SCHEDULE_YN", "N");
        this.serviceClassId = intent.getExtras().getInt("I_ALARM_SERVICE_CLASS_ID", 0);

        // The parcelable replaces the default routeInfo entirely; its nested route becomes
        // moreRouteInfo only when it is non-empty.
        if (intent.hasExtra("VO")) {
            this.routeInfo = intent.getExtras().getParcelable("VO");
            if (!RouteUtils.isEmpty(this.routeInfo.route)) {
                this.moreRouteInfo = this.routeInfo.route;
            }
        }

        if ("Y".equals(this.scheduleYn)) {
            // S_SCHEDULE_TIME is stored as text and counted in minutes: the default "30" becomes
            // 30 * 60 * 1000 = 1,800,000 ms below and appears as 30 in the closing message. A
            // value that is not an integer makes parseInt throw from the constructor.
            final int scheduleTimeMs = Integer.parseInt(context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_SCHEDULE_TIME", "30"));

            // The Timer runs this on its own thread, so the end call is posted to the main looper,
            // where showArrival also runs for fetch results. Code -2 stops all timers and shuts
            // down speech.
            this.scheduleTask = new TimerTask() {

                @Override
                public void run() {
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ArrivalAlarm.showArrival(ArrivalAlarm.this, -2, "", "", "", "", "", "", "", "", "", "[" + scheduleTimeMs + "분 경과] 스케줄 알림서비스를 종료합니다.");
                        }
                    }, 0);

                }
            };

            this.scheduleTimer = new Timer();
            // schedule with a single delay fires once; there is no repeat period.
            this.scheduleTimer.schedule(this.scheduleTask, scheduleTimeMs * 60 * 1000);
        }
    }
    // endregion

    // region 도착정보 알리기
    public static void showArrival(ArrivalAlarm arrivalAlarm, int iErrorType, String sMinuteTypeDiff, String sCurrentArrivalTime, String sCurrentPosition, String sCurrentStationName, String sIsLast, String sRouteCategory, String sRemainSeatCnt, String sCongestion, String sVehicleNumber, String sMessage) {
        // Turns one alarm state into a notification, alerts, speech and a local broadcast.
        // iErrorType picks the state, and the string arguments carry the display pieces, empty
        // when unused. The same values go into the tap Intent for StationRealDialog and into the
        // ArriveBroadcast Intent, so both receivers see what the notification shows. It is called
        // on the main thread, from ResultHandler and from the schedule timer's posted Runnable.
        Intent showDetail = new Intent(arrivalAlarm.context, StationRealDialog.class);
        showDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showDetail.putExtra("S_ALARM_CALL_CLASS", "SERVICE");
        showDetail.putExtra("S_ALARM_CALL_TYPE", TextUtils.isEmpty(arrivalAlarm.callType) ? "ONE" : arrivalAlarm.callType);
        // The dialog is told the mode. Scheduled alarms send Y, or Y1 when this call is the -2
        // end. Other alarms send N and add S_ARRIVAL_YN, which is Y only for the -1 arrival code.
        if ("Y".equals(arrivalAlarm.scheduleYn)) {
            if (-2 == iErrorType) {
                showDetail.putExtra("S_SCHEDULE_YN", "Y1");
            } else {
                showDetail.putExtra("S_SCHEDULE_YN", "Y");
            }
        } else {
            showDetail.putExtra("S_SCHEDULE_YN", "N");
            if (-1 == iErrorType) {
                showDetail.putExtra("S_ARRIVAL_YN", "Y");
            } else {
                showDetail.putExtra("S_ARRIVAL_YN", "N");
            }
        }
        showDetail.putExtra("I_ALARM_SERVICE_CLASS_ID", arrivalAlarm.serviceClassId);
        // The cast selects the Parcelable overload of putExtra; routeInfo is read back the same
        // way in the constructor.
        showDetail.putExtra("VO", (Parcelable) arrivalAlarm.routeInfo);
        showDetail.putExtra("iErrorType", iErrorType);
        showDetail.putExtra("sMinuteTypeDiff", sMinuteTypeDiff);
        showDetail.putExtra("sCurrentArrivalTime", sCurrentArrivalTime);
        showDetail.putExtra("sCurrentPosition", sCurrentPosition);
        showDetail.putExtra("sCurrentStationName", sCurrentStationName);
        showDetail.putExtra("sIsLast", sIsLast);
        showDetail.putExtra("sRouteCategory", sRouteCategory);
        showDetail.putExtra("sRemainSeatCnt", sRemainSeatCnt);
        showDetail.putExtra("sCongestion", sCongestion);
        showDetail.putExtra("sVehicleNumber", sVehicleNumber);
        showDetail.putExtra("sMessage", sMessage);

        // Title pieces end with a comma and space only when present. With routeNumber "601",
        // vehicle "A12", stationQr "1234" and stationName "Hall", the title becomes "601, A12, [
        // 1234-Hall ]"; without a vehicle number it becomes "601, [ 1234-Hall ]".
        String strRouteName = "";
        if (!TextUtils.isEmpty(arrivalAlarm.moreRouteInfo.routeNumber)) {
            strRouteName = arrivalAlarm.moreRouteInfo.routeNumber + ", ";
        }

        strRouteName += (TextUtils.isEmpty(sVehicleNumber) ? "" : sVehicleNumber + ", ");

        // A non-empty RouteUtils.formatMinutes result is wrapped as "[ text ] " and leads the
        // content line. It is also sent on in both Intents as sMinuteAddTime.
        String minuteAddTime = RouteUtils.formatMinutes(sMinuteTypeDiff);
        if (!TextUtils.isEmpty(minuteAddTime)) {
            minuteAddTime = "[ " + minuteAddTime + " ] ";
        } else {
            minuteAddTime = "";
        }
        // Each optional segment below carries its own trailing separator, so an empty argument
        // leaves no stray comma. The position is followed by the msg_place_before string.
        String strPlace = "";
        if (!TextUtils.isEmpty(sCurrentPosition)) {
            strPlace += (sCurrentPosition + arrivalAlarm.context.getResources().getString(R.string.msg_place_before) + " ");
        }

        String strCongestion = "";
        if (!TextUtils.isEmpty(sCongestion)) {
            strCongestion += (sCongestion + ", ");
        }

        String strRemainSeatCnt = "";
        if (!TextUtils.isEmpty(sRemainSeatCnt)) {
            strRemainSeatCnt += (sRemainSeatCnt + ", ");
        }

        String strIsLast = "";
        if (!TextUtils.isEmpty(sIsLast)) {
            strIsLast += (sIsLast + ", ");
        }

        String strRouteCategory = "";
        if (!TextUtils.isEmpty(sRouteCategory)) {
            strRouteCategory += (sRouteCategory + ", ");
        }

        String sMessageTitle = strRouteName;
        sMessageTitle += ("[ " + arrivalAlarm.routeInfo.stationQr + "-");
        sMessageTitle += (arrivalAlarm.routeInfo.stationName + " ]");

        // The content line is the minutes tag and the arrival time, then the bracketed position
        // and station, then the congestion, seat, last-bus and route-type tags. Error and status
        // cases below overwrite sMessageContext, which also feeds the expanded text.
        String sMessageContext = "";
        sMessageContext += (minuteAddTime + sCurrentArrivalTime);
        sMessageContext += (" [ " + strPlace + sCurrentStationName);
        sMessageContext += ("] " + strCongestion + strRemainSeatCnt + strIsLast + strRouteCategory);

        showDetail.putExtra("sMinuteAddTime", minuteAddTime);

        // Using serviceClassId as the request code together with FLAG_UPDATE_CURRENT means each
        // post refreshes the extras of this alarm's existing PendingIntent, so a tap opens the
        // dialog with the latest values.
        PendingIntent contentIntent = PendingIntent.getActivity(arrivalAlarm.context, arrivalAlarm.serviceClassId, showDetail, PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android O and later the notification is only shown if a channel with id AlarmService
        // has been registered for the app.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(arrivalAlarm.context, "AlarmService");
        Notification notification;
        builder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
        builder.setContentTitle(sMessageTitle);
        builder.setContentText(sMessageContext);
        builder.setTicker(sMessageContext);

        // Every state starts as a persistent notification; only the -2 and -1 cases below make it
        // dismissible.
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        // Stays null unless a case asks for vibration. sSpeakMessage likewise stays empty unless a
        // case builds speech, and an empty message is never spoken.
        long[] vibratePattern = null;
        // 음성으로 읽어줄 메시지
        String sSpeakMessage = "";

        switch (iErrorType) {
            // For code 0, sMinuteTypeDiff must be non-null because equals is called on it. "0"
            // gets the soon-arrival prefix, the red icon and a single 1000 ms buzz, and "1" to "5"
            // get the blue icon. Any other value, such as "8", alerts only if the
            // over-five-minutes settings allow it.
            case 0: // sMinuteTypeDiff 에는 잔여시간 수치만 들어있어야 한다.
                if (sMinuteTypeDiff.equals("0")) {
                    sMessageContext = arrivalAlarm.context.getResources().getString(R.string.msg_station_route_soon_arrval) + " " + sMessageContext;
                    builder.setSmallIcon(R.drawable.ic_custom_route_color_ffff0000);

                    builder.setContentText(sMessageContext);
                    builder.setTicker(sMessageContext);

                    if (arrivalAlarm.soundEffectOn) {
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(alarmSound);
                        arrivalAlarm.playRingtone();
                    }

                    // Speech text is built when either TTS switch is on; SpeakTask later picks
                    // which switch applies from whether a headset is connected.
                    if (arrivalAlarm.ttsOn || arrivalAlarm.ttsSpeakerOn) {
                        sSpeakMessage = arrivalAlarm.moreRouteInfo.routeNumber + ", " + arrivalAlarm.context.getResources().getString(R.string.msg_station_route_soon_arrval) + " " + strPlace + sCurrentStationName;
                    }

                    if (arrivalAlarm.vibrationOn) {
                        vibratePattern = new long[]{100, 1000};
                    }
                } else if (sMinuteTypeDiff.equals("1")
                        || sMinuteTypeDiff.equals("2")
                        || sMinuteTypeDiff.equals("3")
                        || sMinuteTypeDiff.equals("4")
                        || sMinuteTypeDiff.equals("5")) {
                    // Minutes one to five alert every time they are shown; playRingtone adds its
                    // own ringer check on Android O and later.
                    builder.setSmallIcon(R.drawable.ic_custom_route_color_ff0054ff);

                    if (arrivalAlarm.soundEffectOn) {
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(alarmSound);
                        arrivalAlarm.playRingtone();
                    }

                    if (arrivalAlarm.ttsOn || arrivalAlarm.ttsSpeakerOn) {
                        sSpeakMessage = arrivalAlarm.moreRouteInfo.routeNumber + ", " + sCurrentArrivalTime + " " + strPlace + sCurrentStationName;
                    }

                    if (arrivalAlarm.vibrationOn) {
                        // The pattern's first value is the pause before vibrating, and the values
                        // then alternate on and off. The number of 500 ms pulses therefore equals
                        // the minutes left: "3" gives {100, 500, 100, 500, 100, 500}, three
                        // pulses.
                        switch (sMinuteTypeDiff) {
                            case "1":
                                vibratePattern = new long[]{100, 500};
                                break;
                            case "2":
                                vibratePattern = new long[]{100, 500, 100, 500};
                                break;
                            case "3":
                                vibratePattern = new long[]{100, 500, 100, 500, 100, 500};
                                break;
                            case "4":
                                vibratePattern = new long[]{100, 500, 100, 500, 100, 500, 100, 500};
                                break;
                            case "5":
                                vibratePattern = new long[]{100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                                break;
                        }
                    }
                } else {
                    // Over five minutes, or for any value outside 0 to 5, the text is still
                    // updated. Sound, vibration and speech need B_ALARM_FIVE_OVER_MINUTE (default
                    // false), or a scheduled alarm with B_ALARM_SCHEDULE_FIVE_OVER_MINUTE (default
                    // true). With defaults, a normal alarm at "8" updates silently and a scheduled
                    // one alerts.
                    builder.setSmallIcon(R.drawable.ic_custom_route_color_ff0054ff);

                    // 5분 초과 시 알림 여부 설정
                    Boolean bOverMinuteSetting = arrivalAlarm.context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_ALARM_FIVE_OVER_MINUTE", false);
                    Boolean bOverMinuteSettingSche = arrivalAlarm.context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_ALARM_SCHEDULE_FIVE_OVER_MINUTE", true);

                    if (bOverMinuteSetting || (bOverMinuteSettingSche && "Y".equals(arrivalAlarm.scheduleYn))) {
                        if (arrivalAlarm.soundEffectOn) {
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            builder.setSound(alarmSound);
                            arrivalAlarm.playRingtone();
                        }

                        if (arrivalAlarm.ttsOn || arrivalAlarm.ttsSpeakerOn) {
                            sSpeakMessage = arrivalAlarm.moreRouteInfo.routeNumber + ", " + sCurrentArrivalTime + " " + strPlace + sCurrentStationName;
                        }

                        if (arrivalAlarm.vibrationOn) {
                            vibratePattern = new long[]{100, 500};
                        }
                    } else {
                        sSpeakMessage = "";
                    }
                }
                break;

            // 취소
            case -2:
                // -2 ends the alarm, as a user cancel or the schedule timeout. The caller's
                // sMessage replaces the content, the notification becomes dismissible, and there
                // is no speech.
                sMessageContext = sMessage;
                builder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
                builder.setContentText(sMessage);
                builder.setTicker(arrivalAlarm.moreRouteInfo.routeNumber + ", " + sMessage);

                builder.setOngoing(false);
                builder.setAutoCancel(true);

                if (arrivalAlarm.soundEffectOn) {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(alarmSound);
                    arrivalAlarm.playRingtone();
                }

                if (arrivalAlarm.vibrationOn) {
                    vibratePattern = new long[]{100, 2000};
                }

                // Dismissing the notification sends NotificationBroadcastReceiver the
                // notification_cancelled action with this alarm's id. It uses the same request
                // code as the tap intent, but as a broadcast.
                Intent storeIntent = new Intent(arrivalAlarm.context, NotificationBroadcastReceiver.class);
                storeIntent.setAction(arrivalAlarm.context.getString(R.string.notification_cancelled));
                storeIntent.putExtra("I_ALARM_SERVICE_CLASS_ID", arrivalAlarm.serviceClassId);
                builder.setDeleteIntent(PendingIntent.getBroadcast(arrivalAlarm.context, arrivalAlarm.serviceClassId, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                break;

            // 알람 예약실패
            case -3:
                // -3 shows the caller's message, or msg_unknown_error when it is empty, both as a
                // toast and as persistent content; it sets no sound, vibration or speech.
                if (TextUtils.isEmpty(sMessage)) {
                    sMessage = arrivalAlarm.context.getResources().getString(R.string.msg_unknown_error);
                }

                if (lastToast == null) {
                    lastToast = Toast.makeText(arrivalAlarm.context, sMessage, Toast.LENGTH_SHORT);
                } else {
                    lastToast.setText(sMessage);
                }
                lastToast.show();

                sMessageContext = sMessage;
                builder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
                builder.setContentText(sMessage);
                builder.setTicker(arrivalAlarm.moreRouteInfo.routeNumber + ", " + sMessage);
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                break;

            // 도착함
            case -1:
                // -1 means the followed bus is treated as arrived or gone. The content is replaced
                // by msg_station_route_endIng and the notification becomes dismissible. After the
                // notification is posted, this code also ends the timers.
                sMessageContext = arrivalAlarm.context.getResources().getString(R.string.msg_station_route_endIng);
                builder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
                builder.setContentText(sMessageContext);
                builder.setTicker(arrivalAlarm.moreRouteInfo.routeNumber + ", " + sMessageContext);

                builder.setOngoing(false);
                builder.setAutoCancel(true);

                if (arrivalAlarm.soundEffectOn) {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(alarmSound);
                    arrivalAlarm.playRingtone();
                }

                if (arrivalAlarm.vibrationOn) {
                    vibratePattern = new long[]{100, 2000};
                }

                // Only normal alarms register the dismiss broadcast here, so swiping away a
                // scheduled alarm's arrival notice sends nothing to NotificationBroadcastReceiver.
                if (!"Y".equals(arrivalAlarm.scheduleYn)) { // 스케줄 알람은 음성안내 안함.
                    Intent stopIntent = new Intent(arrivalAlarm.context, NotificationBroadcastReceiver.class);
                    stopIntent.setAction(arrivalAlarm.context.getString(R.string.notification_cancelled));
                    stopIntent.putExtra("I_ALARM_SERVICE_CLASS_ID", arrivalAlarm.serviceClassId);
                    builder.setDeleteIntent(PendingIntent.getBroadcast(arrivalAlarm.context, arrivalAlarm.serviceClassId, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    sSpeakMessage = arrivalAlarm.moreRouteInfo.routeNumber + ", " + arrivalAlarm.context.getResources().getString(R.string.msg_station_route_endIng);
                }
                break;

            // 네트워크, 서버 문제 등으로 버스정보를 못받아오는 경우
            case -4:
                if (TextUtils.isEmpty(sMessage)) {
                    sMessage = arrivalAlarm.context.getResources().getString(R.string.msg_network_check);
                }

                if (lastToast == null) {
                    lastToast = Toast.makeText(arrivalAlarm.context, sMessage, Toast.LENGTH_SHORT);
                } else {
                    lastToast.setText(sMessage);
                }
                lastToast.show();

                sMessageContext = sMessage;
                builder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
                builder.setContentText(sMessage);
                builder.setTicker(arrivalAlarm.moreRouteInfo.routeNumber + ", " + sMessage);
                builder.setOngoing(true);
                builder.setAutoCancel(false);

                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                arrivalAlarm.playRingtone();

                vibratePattern = new long[]{100, 1000};

                // 기기가 유휴(Doze) 모드인 경우 배터리 최적화 미등록을 안내한다.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ((PowerManager) arrivalAlarm.context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode()) {
                    // On Android M and later in idle mode, the message, toast and content switch
                    // to this notice followed by msg_schedule_alarm_fail, replacing the network
                    // text set above.
                    sMessage = "배터리 최적화 미등록";
                    sMessageContext = "[" + sMessage + "] " + arrivalAlarm.context.getResources().getString(R.string.msg_schedule_alarm_fail);

                    if (TextUtils.isEmpty(sMessage)) {
                        sMessage = arrivalAlarm.context.getResources().getString(R.string.msg_unknown_error);
                    }

                    if (lastToast == null) {
                        lastToast = Toast.makeText(arrivalAlarm.context, sMessage, Toast.LENGTH_SHORT);
                    } else {
                        lastToast.setText(sMessage);
                    }
                    lastToast.show();

                    builder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
                    builder.setContentText("[" + sMessage + "] " + arrivalAlarm.context.getResources().getString(R.string.msg_schedule_alarm_fail));
                    builder.setTicker(arrivalAlarm.moreRouteInfo.routeNumber + " [" + sMessage + "] " + arrivalAlarm.context.getResources().getString(R.string.msg_schedule_alarm_fail));

                    builder.setOngoing(true);
                    builder.setAutoCancel(false);

                    vibratePattern = new long[]{100, 1000};
                }
                break;

            // 출발 대기
            case -10:
                // 회차지일때
            case -20:
                // 버스 운행 종료
            case -30:
                // -10, -20 and -30 share this handling: a toast, then persistent content prefixed
                // by the station in brackets when one is given, such as "[Hall] message". There is
                // no sound, vibration or speech.
                if (TextUtils.isEmpty(sMessage)) {
                    sMessage = arrivalAlarm.context.getResources().getString(R.string.msg_unknown_error);
                }

                if (lastToast == null) {
                    lastToast = Toast.makeText(arrivalAlarm.context, sMessage, Toast.LENGTH_SHORT);
                } else {
                    lastToast.setText(sMessage);
                }
                lastToast.show();

                sMessageContext = (TextUtils.isEmpty(sCurrentStationName) ? "" : ("[" + sCurrentStationName + "] ")) + sMessage;
                builder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
                builder.setContentText(sMessageContext);
                builder.setTicker(arrivalAlarm.moreRouteInfo.routeNumber + ", " + sMessageContext);

                builder.setOngoing(true);
                builder.setAutoCancel(false);
                break;
        }

        // For scheduled alarms every notification restarts vehicle tracking, so the next fetch
        // captures the key of whichever vehicle is then in the slot instead of comparing with the
        // old one.
        if ("Y".equals(arrivalAlarm.scheduleYn)) {
            arrivalAlarm.firstUpdate = true;
            arrivalAlarm.lastStationKey = "";
        }

        if (null != vibratePattern) {
            // From Android O the device vibrates directly, and only when RouteUtils.getRingerMode
            // returns 1 or 2. Below O the pattern is set on the builder and nothing
            // is checked here. The -1 passed to createWaveform means the pattern plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int nVibrateMode = RouteUtils.getRingerMode(arrivalAlarm.context);
                if (1 == nVibrateMode || 2 == nVibrateMode) {
                    Vibrator vibrator = (Vibrator) arrivalAlarm.context.getSystemService(Context.VIBRATOR_SERVICE);
                    VibrationEffect vibe = VibrationEffect.createWaveform(vibratePattern, -1);
                    vibrator.vibrate(vibe);
                }
            } else {
                builder.setVibrate(vibratePattern);
            }
        }

        // The expanded view shows the title, a blank line and the content. The summary line is the
        // route number, station QR value and station name separated by spaces.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle("");
        bigTextStyle.bigText(sMessageTitle + "\n\n" + sMessageContext);
        bigTextStyle.setSummaryText(arrivalAlarm.moreRouteInfo.routeNumber + " " + arrivalAlarm.routeInfo.stationQr + " " + arrivalAlarm.routeInfo.stationName);
        builder.setStyle(bigTextStyle);

        NotificationManager notificationManager = (NotificationManager) arrivalAlarm.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = builder.build();
        // Posting under serviceClassId replaces this alarm's previous notification rather than
        // adding one.
        notificationManager.notify(arrivalAlarm.serviceClassId, notification);
        // 0:정상 조회, -1:버스 운행 종료, -2:사용자 취소, -3:알람 예약 실패, -4:도착정보 조회 실패
        if (-1 == iErrorType) {
            arrivalAlarm.startSpeech(sSpeakMessage, "STOP");
            arrivalAlarm.stopTimers();
        } else if (-2 == iErrorType) {
            arrivalAlarm.stopTimers();
            arrivalAlarm.shutdownTts();
        } else {
            arrivalAlarm.startSpeech(sSpeakMessage, "");
        }

        // The local broadcast reaches only receivers registered through LocalBroadcastManager in
        // this process. It carries the same fields as the tap Intent and the formatted minute tag,
        // but not routeInfo.
        Intent intent = new Intent("ArriveBroadcast");
        intent.putExtra("I_ALARM_SERVICE_CLASS_ID", arrivalAlarm.serviceClassId);
        intent.putExtra("iErrorType", iErrorType);
        intent.putExtra("sMinuteTypeDiff", sMinuteTypeDiff);
        intent.putExtra("sCurrentArrivalTime", sCurrentArrivalTime);
        intent.putExtra("sCurrentPosition", sCurrentPosition);
        intent.putExtra("sCurrentStationName", sCurrentStationName);
        intent.putExtra("sIsLast", sIsLast);
        intent.putExtra("sRouteCategory", sRouteCategory);
        intent.putExtra("sRemainSeatCnt", sRemainSeatCnt);
        intent.putExtra("sCongestion", sCongestion);
        intent.putExtra("sVehicleNumber", sVehicleNumber);
        intent.putExtra("sMessage", sMessage);
        intent.putExtra("sMinuteAddTime", minuteAddTime);

        LocalBroadcastManager.getInstance(arrivalAlarm.context).sendBroadcast(intent);
    }
    // endregion

    // region 유틸 메서드
    public static boolean isHeadsetConnected(ArrivalAlarm arrivalAlarm, Context context) {
        // Checks the output devices. On Android M and later it returns true as soon as one is
        // wired headphones, a wired headset, or Bluetooth A2DP or SCO; earlier versions use
        // isWiredHeadsetOn or isBluetoothA2dpOn. A missing AudioManager or any exception gives
        // false, which SpeakTask treats as speaker output.
        boolean isHeadsetConnected = false;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

                    for (int index = 0; index < audioDevices.length; index++) {
                        AudioDeviceInfo deviceInfo = audioDevices[index];
                        if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                                || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                                || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                                || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            isHeadsetConnected = true;
                            break;
                        }
                    }
                } else {
                    isHeadsetConnected = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHeadsetConnected;
    }

    /**
     * Cancelling the old task with true interrupts its thread, and the new task's QUEUE_FLUSH
     * drops the old utterance. The message and type travel as a two-element String array, and type
     * STOP makes the finished task shut TTS down.
     */
    public void startSpeech(String sMessage, String type) {

        // Speech runs only when RouteUtils.getRingerMode returns 2; a silent "STOP" still releases
        // TTS. A new request replaces any running SpeakTask.
        if (2 != RouteUtils.getRingerMode(this.context)) {
            if ("STOP".equals(type)) {
                shutdownTts();
            }
            return;
        }

        if (this.speakTask != null) {
            this.speakTask.cancel(true);
            this.speakTask = null;
        }
        this.speakTask = new SpeakTask();
        this.speakTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{sMessage, type});
    }

    /**
     * Calling it again first cancels the current timer and task, so only one refresh loop runs.
     * Each tick interrupts the previous FetchThread, whose result is then dropped. The new thread
     * is a daemon, so it does not keep the process alive.
     */
    public void startAutoReload() {
        // 도착정보 실시간 조회를 하기위한 타이머
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }

        // 설정된 자동 갱신 주기마다 도착정보를 요청한다.
        this.refreshTask = new TimerTask() {

            @Override
            public void run() {
                if (fetchThread != null) {
                    fetchThread.interrupt();
                    fetchThread = null;
                }
                fetchThread = new FetchThread();
                fetchThread.setDaemon(true);
                fetchThread.start();
            }
        };

        this.refreshTimer = new Timer();
        // S_AUTO_RELOAD_TIME is text in seconds: the default "60" gives a 60,000 ms period.
        // Timer.schedule with a period repeats with fixed delay, measured from the actual start of
        // each run. A non-positive period makes it throw IllegalArgumentException, and non-numeric
        // text makes parseInt throw.
        int autoReloadTime = Integer.parseInt(this.context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_AUTO_RELOAD_TIME", "60"));
        this.refreshTimer.schedule(this.refreshTask, 100, (autoReloadTime * 1000)); // 100ms 후 시작, 설정된 주기(초)마다 반복
    }

    /**
     * Plays the cached notification tone only on Android O and later, and only when
     * RouteUtils.getRingerMode returns 2. Before O it does nothing, because the sound set on the
     * builder is what plays there; from O the builder's sound gives way to the channel's. Errors
     * are printed and swallowed.
     */
    public final void playRingtone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (2 != RouteUtils.getRingerMode(this.context)) {
                return;
            }
            try {
                Uri notification = RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_NOTIFICATION);
                if (this.ringtone == null) {
                    this.ringtone = RingtoneManager.getRingtone(this.context, notification);
                }
                if (this.ringtone != null) {
                    this.ringtone.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the wake lock, cancels both timers and their tasks, interrupts the running fetch,
     * and clears uiHandler's queue. Each step checks for null and clears its field, so a repeat
     * call does nothing more. TTS is left to shutdownTts.
     */
    public void stopTimers() {
        if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }

        if (this.scheduleTimer != null) {
            this.scheduleTimer.cancel();
            this.scheduleTimer.purge();
            this.scheduleTimer = null;
        }

        if (this.scheduleTask != null) {
            this.scheduleTask.cancel();
            this.scheduleTask = null;
        }

        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }

        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }

        if (this.fetchThread != null) {
            this.fetchThread.interrupt();
            this.fetchThread = null;
        }
        // Results already queued belong to the stopped alarm.
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the calling thread, which is the main thread when called from showArrival and from
     * SpeakTask.onPostExecute. While speech continues it sleeps one second per pass and calls stop
     * from the twelfth pass on, so it can block about twelve seconds. It then cancels both tasks
     * and shuts the engine down. Nothing in this class recreates tts afterwards, so later speech
     * requests are skipped.
     */
    public void shutdownTts() {
        int i = 0;
        while (tts != null && tts.isSpeaking()) {
            SystemClock.sleep(1000);
            if (i > 10) {
                tts.stop();
            }
            i++;
        }

        // 초기화
        if (this.ttsInitTask != null) {
            this.ttsInitTask.cancel(true);
            this.ttsInitTask = null;
        }

        if (this.speakTask != null) {
            this.speakTask.cancel(true);
            this.speakTask = null;
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }
    // endregion

    // region 결과 핸들러
    public class ResultHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // what 10 carries the fetched list and what 100 the exception. Every path returns
            // true, marking the message handled.
            switch (message.what) {
                // 도착정보 조회에 성공한 경우
                case 10: {
                    ArrayList arrivalResults = (ArrayList) message.obj;
                    // A null or empty list ends the alarm: scheduled alarms report -3 with
                    // msg_arrive_no_info_widget, and normal ones report -1 as if the bus had
                    // arrived. This pattern repeats for every no-information path below.
                    if (arrivalResults == null || arrivalResults.size() == 0) {
                        if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                            showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "", ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                        } else {
                            showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "", ArrivalAlarm.this.lastPlaceName, "");
                        }
                        break;
                    }

                    // Only the first RouteInfo in the list is read. A missing status is normalised
                    // to the empty string, so the equals checks below fall through to the
                    // no-information branch.
                    RouteInfo arrivalResult = (RouteInfo) arrivalResults.get(0);
                    String sArrivalCode1 = TextUtils.isEmpty(arrivalResult.arrivalStatus1) ? "" : arrivalResult.arrivalStatus1;
                    String sArrivalCode2 = TextUtils.isEmpty(arrivalResult.arrivalStatus2) ? "" : arrivalResult.arrivalStatus2;

                    switch (ArrivalAlarm.this.routeInfo.region) {
                        case "002":
                            break;

                        case "003":
                            break;

                        default:
                            break;
                    }

                    // On the first result, the key and vehicle number of the slot chosen by
                    // callType are captured and nothing is compared. Later results compare that
                    // slot's current key with the captured one.
                    if (ArrivalAlarm.this.firstUpdate) {
                        if ("ONE".equals(ArrivalAlarm.this.callType)) {
                            ArrivalAlarm.this.lastStationKey = arrivalResult.arrivalKey1;
                            ArrivalAlarm.this.lastPlaceName = TextUtils.isEmpty(arrivalResult.vehicleNumber1) ? "" : arrivalResult.vehicleNumber1;
                        } else if ("TWO".equals(ArrivalAlarm.this.callType)) {
                            ArrivalAlarm.this.lastStationKey = arrivalResult.arrivalKey2;
                            ArrivalAlarm.this.lastPlaceName = TextUtils.isEmpty(arrivalResult.vehicleNumber2) ? "" : arrivalResult.vehicleNumber2;
                        }
                        ArrivalAlarm.this.firstUpdate = false;
                    } else {
                        // In ONE mode the vehicle number is filled in later if it was empty at
                        // capture. A different key in slot 1, for example K2 where K1 was
                        // captured, means the followed bus has left the slot, so the alarm ends
                        // with -1 (normal) or -3 (scheduled).
                        if ("ONE".equals(ArrivalAlarm.this.callType)) {
                            if (TextUtils.isEmpty(ArrivalAlarm.this.lastPlaceName)) {
                                ArrivalAlarm.this.lastPlaceName = TextUtils.isEmpty(arrivalResult.vehicleNumber1) ? "" : arrivalResult.vehicleNumber1;
                            }
                            // 이전 데이터와 비교
                            if (!ArrivalAlarm.this.lastStationKey.equals(arrivalResult.arrivalKey1)) {
                                if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                    showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                                } else {
                                    showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                                }
                                break;
                            }
                        } else if ("TWO".equals(ArrivalAlarm.this.callType)) {
                            if (TextUtils.isEmpty(ArrivalAlarm.this.lastPlaceName)) {
                                ArrivalAlarm.this.lastPlaceName = TextUtils.isEmpty(arrivalResult.vehicleNumber2) ? "" : arrivalResult.vehicleNumber2;
                            }
                            // In TWO mode a changed slot-2 key is first checked against slot 1. If
                            // the captured key K2 now sits in slot 1, the bus ahead has passed and
                            // the followed bus has moved up, so the alarm switches to ONE and
                            // keeps following it. Otherwise the bus is gone and the alarm ends as
                            // in ONE mode.
                            if (!ArrivalAlarm.this.lastStationKey.equals(arrivalResult.arrivalKey2)) {
                                if (ArrivalAlarm.this.lastStationKey.equals(arrivalResult.arrivalKey1)) {
                                    ArrivalAlarm.this.callType = "ONE";

                                    ArrivalAlarm.this.lastStationKey = arrivalResult.arrivalKey1;
                                    ArrivalAlarm.this.lastPlaceName = TextUtils.isEmpty(arrivalResult.vehicleNumber1) ? "" : arrivalResult.vehicleNumber1;
                                } else {
                                    if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                        showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                                    } else {
                                        showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                                    }

                                    break;
                                }
                            }
                        }
                    }

                    // 도착 남은시간(분)
                    String minuteTypeDiff = "";
                    // 도착시간 표시
                    String sCurrentArrivalTime = "";
                    // 현재 진행중인 버스위치
                    String sCurrentPosition = "";
                    // 현재 정류소
                    String sCurrentStationName = "";
                    // The slot status decides the path. OK builds the minutes and the display
                    // time; START, TURN and END report waiting, turnaround or end of service;
                    // EMPTY or any other value counts as no information. The prefix from
                    // statusPrefix1 is put in front of the status messages.
                    if ("ONE".equals(ArrivalAlarm.this.callType)) {
                        String prefix = TextUtils.isEmpty(arrivalResult.statusPrefix1) ? "" : arrivalResult.statusPrefix1 + " ";
                        // 출발 구분
                        if ("OK".equals(sArrivalCode1)) {
                            sCurrentPosition = TextUtils.isEmpty(arrivalResult.remainStops1) ? "" : arrivalResult.remainStops1;
                            sCurrentStationName = TextUtils.isEmpty(arrivalResult.currentStationName1) ? "" : arrivalResult.currentStationName1;

                            // 도착시간
                            minuteTypeDiff = TextUtils.isEmpty(arrivalResult.arrivalTime1) ? "" : arrivalResult.arrivalTime1;
                            if (!TextUtils.isEmpty(minuteTypeDiff)) {
                                // apiVersion must be non-null, since a switch on a null String
                                // throws NullPointerException. 001 converts through RouteUtils and
                                // 003 parses free text. 002 or any other version takes
                                // arrivalTime1 as the minute count and appends msg_minute for
                                // display.
                                switch (arrivalResult.apiVersion) {
                                    case "001":
                                        sCurrentArrivalTime = RouteUtils.formatArrivalTime(minuteTypeDiff);
                                        minuteTypeDiff = RouteUtils.toMinuteDiff(minuteTypeDiff);
                                        break;

                                    case "003":
                                        sCurrentArrivalTime = minuteTypeDiff;

                                        // Spaces are removed first and only the last "number + 분"
                                        // match is kept. "3분 20초" becomes "3분20초" and gives "3".
                                        // Hours are added: "1시간 5분" gives "65". Text with no such match leaves the
                                        // value empty and is handled as no information.
                                        Matcher match = Pattern.compile("[0-9]+분").matcher(minuteTypeDiff.replace(" ", ""));
                                        minuteTypeDiff = "";
                                        while (match.find()) {
                                            minuteTypeDiff = match.group().replace("분", "");
                                        }
                                        // Hours are read from the unaltered text with its spaces
                                        // removed, and are added only when a minute match exists.
                                        // Text that has hours but no minute part therefore stays
                                        // empty and ends as no information.
                                        Matcher hours = Pattern.compile("([0-9]+)시간").matcher(sCurrentArrivalTime.replace(" ", ""));
                                        if (!TextUtils.isEmpty(minuteTypeDiff) && hours.find()) {
                                            minuteTypeDiff = String.valueOf(Integer.parseInt(hours.group(1)) * 60 + Integer.parseInt(minuteTypeDiff));
                                        }

                                        if (TextUtils.isEmpty(minuteTypeDiff)) {
                                            // 정보없음 내용 처리
                                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                                showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                                            } else {
                                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                                            }

                                            return true;
                                        }
                                        break;

                                    case "002":
                                    default:
                                        sCurrentArrivalTime = minuteTypeDiff + ArrivalAlarm.this.context.getResources().getString(R.string.msg_minute);
                                        break;
                                }
                            }

                        } else if ("START".equals(sArrivalCode1)) {
                            // START, TURN and END keep only scheduled alarms running, reporting
                            // -10, -20 or -30 with the status message. A normal alarm treats each
                            // of them as arrival and ends with -1.
                            sCurrentStationName = TextUtils.isEmpty(arrivalResult.currentStationName1) ? "" : arrivalResult.currentStationName1;
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -10, "", "", "", sCurrentStationName, "", "", "", "", ArrivalAlarm.this.lastPlaceName, prefix + ArrivalAlarm.this.context.getResources().getString(R.string.msg_route_start_stand_by_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else if ("TURN".equals(sArrivalCode1)) {
                            sCurrentStationName = TextUtils.isEmpty(arrivalResult.currentStationName1) ? "" : arrivalResult.currentStationName1;
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -20, "", "", "", sCurrentStationName, "", "", "", "", ArrivalAlarm.this.lastPlaceName, prefix + ArrivalAlarm.this.context.getResources().getString(R.string.msg_route_turn_waiting_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else if ("END".equals(sArrivalCode1)) { // 종점 도착
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -30, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, prefix + ArrivalAlarm.this.context.getResources().getString(R.string.msg_route_end_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else if ("EMPTY".equals(sArrivalCode1)) { // 빈값 오류 (데이터가 존재하지 않음)
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else { // 정보없음 내용 처리
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                                return true;
                            } else { // 정보없음 경우 >> 도착함
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                                return true;
                            }
                        }
                    } else if ("TWO".equals(ArrivalAlarm.this.callType)) {
                        // TWO mode repeats the ONE logic with the slot-2 fields (statusPrefix2,
                        // remainStops2, currentStationName2, arrivalTime2) and the same apiVersion
                        // handling, including the same hour and minute parsing for 003.
                        String prefix = TextUtils.isEmpty(arrivalResult.statusPrefix2) ? "" : arrivalResult.statusPrefix2 + " ";
                        if ("OK".equals(sArrivalCode2)) {
                            sCurrentPosition = TextUtils.isEmpty(arrivalResult.remainStops2) ? "" : arrivalResult.remainStops2;
                            sCurrentStationName = TextUtils.isEmpty(arrivalResult.currentStationName2) ? "" : arrivalResult.currentStationName2;

                            // 도착시간
                            minuteTypeDiff = TextUtils.isEmpty(arrivalResult.arrivalTime2) ? "" : arrivalResult.arrivalTime2;
                            if (!TextUtils.isEmpty(minuteTypeDiff)) {
                                switch (arrivalResult.apiVersion) {
                                    case "001":
                                        sCurrentArrivalTime = RouteUtils.formatArrivalTime(minuteTypeDiff);
                                        minuteTypeDiff = RouteUtils.toMinuteDiff(minuteTypeDiff);
                                        break;

                                    case "003":
                                        sCurrentArrivalTime = minuteTypeDiff;

                                        Matcher match = Pattern.compile("[0-9]+분").matcher(minuteTypeDiff.replace(" ", ""));
                                        minuteTypeDiff = "";
                                        while (match.find()) {
                                            minuteTypeDiff = match.group().replace("분", "");
                                        }
                                        Matcher hours = Pattern.compile("([0-9]+)시간").matcher(sCurrentArrivalTime.replace(" ", ""));
                                        if (!TextUtils.isEmpty(minuteTypeDiff) && hours.find()) {
                                            minuteTypeDiff = String.valueOf(Integer.parseInt(hours.group(1)) * 60 + Integer.parseInt(minuteTypeDiff));
                                        }

                                        if (TextUtils.isEmpty(minuteTypeDiff)) {
                                            // 정보없음 내용 처리
                                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                                showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                                            } else {
                                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                                            }

                                            return true;
                                        }
                                        break;

                                    case "002":
                                    default:
                                        sCurrentArrivalTime = minuteTypeDiff + ArrivalAlarm.this.context.getResources().getString(R.string.msg_minute);
                                        break;
                                }
                            }
                        } else if ("START".equals(sArrivalCode2)) {
                            sCurrentStationName = TextUtils.isEmpty(arrivalResult.currentStationName2) ? "" : arrivalResult.currentStationName2;
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -10, "", "", "", sCurrentStationName, "", "", "", "", ArrivalAlarm.this.lastPlaceName, prefix + ArrivalAlarm.this.context.getResources().getString(R.string.msg_route_start_stand_by_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else if ("TURN".equals(sArrivalCode2)) {
                            sCurrentStationName = TextUtils.isEmpty(arrivalResult.currentStationName2) ? "" : arrivalResult.currentStationName2;
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -20, "", "", "", sCurrentStationName, "", "", "", "", ArrivalAlarm.this.lastPlaceName, prefix + ArrivalAlarm.this.context.getResources().getString(R.string.msg_route_turn_waiting_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else if ("END".equals(sArrivalCode2)) { // 종점 도착
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -30, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, prefix + ArrivalAlarm.this.context.getResources().getString(R.string.msg_route_end_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else if ("EMPTY".equals(sArrivalCode2)) { // 빈값 오류 (데이터가 존재하지 않음)
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;

                        } else { // 정보없음 내용 처리
                            if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                                showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                            } else {
                                showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                            }
                            return true;
                        }
                    }

                    // Extra tags come from the same slot: the route type in brackets, a last-bus
                    // marker when isLast is "1", a seat or boarding count, and congestion. Empty
                    // ones stay empty and are skipped in showArrival.
                    String sIsLast = "";
                    String sRouteCategory = "";
                    String sRemainSeatCnt = "";
                    String sCongestion = "";
                    if ("ONE".equals(ArrivalAlarm.this.callType)) {
                        String sRouteType = RouteUtils.getRouteTypeName(arrivalResult.busType1);
                        if (!TextUtils.isEmpty(sRouteType)) {
                            sRouteCategory = "[" + sRouteType + "] ";
                        }

                        // 막차 여부
                        if ("1".equals(arrivalResult.isLast1)) {
                            sIsLast = "[" + ArrivalAlarm.this.context.getResources().getString(R.string.msg_last_route) + "]";
                        }

                        // 탑승 인원 또는 빈 좌석 수
                        if (!TextUtils.isEmpty(arrivalResult.remainSeat1) && !arrivalResult.remainSeat1.equals("-1")) {
                            // A seat value that is empty or "-1" is not shown. Version 002 labels
                            // it as empty seats, 003 shows nothing, and any other version labels
                            // it as people boarding; the unit comes from RouteUtils.getSeatUnit.
                            switch (arrivalResult.apiVersion) {
                                case "002":
                                    sRemainSeatCnt = "[" + ArrivalAlarm.this.context.getResources().getString(R.string.msg_empty_seat) + " : " + arrivalResult.remainSeat1 + RouteUtils.getSeatUnit(ArrivalAlarm.this.context, arrivalResult.apiVersion) + "]";
                                    break;

                                case "003":
                                    break;

                                default:
                                    sRemainSeatCnt = "[" + ArrivalAlarm.this.context.getResources().getString(R.string.msg_people_boarding) + " : " + arrivalResult.remainSeat1 + RouteUtils.getSeatUnit(ArrivalAlarm.this.context, arrivalResult.apiVersion) + "]";
                                    break;
                            }
                        }

                        // 혼잡도
                        if (!TextUtils.isEmpty(arrivalResult.congestion1) && !arrivalResult.congestion1.equals("0") && !arrivalResult.congestion1.equals("-1")) {
                            // Congestion values that are empty, "0" or "-1" are skipped, and so is
                            // an empty text from RouteUtils.getCongestionText.
                            String sCongestionText = RouteUtils.getCongestionText(arrivalResult.apiVersion, arrivalResult.congestion1);
                            if (!TextUtils.isEmpty(sCongestionText)) {
                                sCongestion = "[" + sCongestionText + "]";
                            }
                        }
                    } else if ("TWO".equals(ArrivalAlarm.this.callType)) {
                        String sRouteType = RouteUtils.getRouteTypeName(arrivalResult.busType2);
                        if (!TextUtils.isEmpty(sRouteType)) {
                            sRouteCategory = "[" + sRouteType + "]";
                        }

                        // 막차 여부
                        if ("1".equals(arrivalResult.isLast2)) {
                            sIsLast = "[" + ArrivalAlarm.this.context.getResources().getString(R.string.msg_last_route) + "]";
                        }

                        // 탑승 인원 또는 빈 좌석 수
                        if (!TextUtils.isEmpty(arrivalResult.remainSeat2) && !arrivalResult.remainSeat2.equals("-1")) {
                            switch (arrivalResult.apiVersion) {
                                case "002":
                                    sRemainSeatCnt = "[" + ArrivalAlarm.this.context.getResources().getString(R.string.msg_empty_seat) + " : " + arrivalResult.remainSeat2 + RouteUtils.getSeatUnit(ArrivalAlarm.this.context, arrivalResult.apiVersion) + "]";
                                    break;

                                case "003":
                                    break;

                                default:
                                    sRemainSeatCnt = "[" + ArrivalAlarm.this.context.getResources().getString(R.string.msg_people_boarding) + " : " + arrivalResult.remainSeat2 + RouteUtils.getSeatUnit(ArrivalAlarm.this.context, arrivalResult.apiVersion) + "]";
                                    break;
                            }
                        }

                        // 혼잡도
                        if (!TextUtils.isEmpty(arrivalResult.congestion2) && !arrivalResult.congestion2.equals("0") && !arrivalResult.congestion2.equals("-1")) {
                            String sCongestionText = RouteUtils.getCongestionText(arrivalResult.apiVersion, arrivalResult.congestion2);
                            if (!TextUtils.isEmpty(sCongestionText)) {
                                sCongestion = "[" + sCongestionText + "]";
                            }
                        }
                    }

                    // Reached for OK status with an empty arrival time, or when a 001 conversion
                    // yields empty. The alarm then ends the same way as for other no-information
                    // results.
                    if (TextUtils.isEmpty(minuteTypeDiff)) {
                        if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                            showArrival(ArrivalAlarm.this, -3, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, ArrivalAlarm.this.context.getResources().getString(R.string.msg_arrive_no_info_widget));
                        } else {
                            showArrival(ArrivalAlarm.this, -1, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, "");
                        }
                        return true;
                    }

                    // 이전 조회 결과와 같으면 알리지 않는다.
                    if (ArrivalAlarm.this.lastMinuteKey.equals(minuteTypeDiff) && ArrivalAlarm.this.lastCategoryKey.equals(sCurrentPosition)) {
                        // Both values must match. "3" minutes with "2" stops twice in a row is
                        // skipped, with no notification, sound or speech, but "3" with a different
                        // position is shown. A skipped result also leaves firstUpdate unchanged.
                        return true;
                    }

                    // The remembered values change only when a result is actually shown.
                    ArrivalAlarm.this.lastMinuteKey = minuteTypeDiff;
                    ArrivalAlarm.this.lastCategoryKey = sCurrentPosition;
                    showArrival(ArrivalAlarm.this, 0, minuteTypeDiff, sCurrentArrivalTime, sCurrentPosition, sCurrentStationName, sIsLast, sRouteCategory, sRemainSeatCnt, sCongestion, ArrivalAlarm.this.lastPlaceName, "");
                    break;
                }

                // API 연동 또는 서버 접속 실패
                case 100: {
                    // ApiException text is formatted by ErrorMessageFormatter, and any other
                    // exception shows msg_data_delayed. The message goes to the toast here and
                    // again through showArrival with code -4.
                    Exception e = (Exception) message.obj;

                    String errorConnectMessage = "";
                    if (e instanceof ApiException) {
                        errorConnectMessage = ErrorMessageFormatter.format(e.getMessage());
                    } else if (e instanceof Exception) {
                        errorConnectMessage = ArrivalAlarm.this.context.getString(R.string.msg_data_delayed);
                    }

                    if (lastToast == null) {
                        lastToast = Toast.makeText(ArrivalAlarm.this.context, errorConnectMessage, Toast.LENGTH_SHORT);
                    } else {
                        lastToast.setText(errorConnectMessage);
                    }
                    lastToast.show();

                    // Resetting the remembered values keeps the first successful result after a
                    // failure from being skipped as a repeat of the result shown before it.
                    ArrivalAlarm.this.lastMinuteKey = "99991";
                    ArrivalAlarm.this.lastCategoryKey = "99992";
                    showArrival(ArrivalAlarm.this, -4, "", "", "", "", "", "", "", "",  ArrivalAlarm.this.lastPlaceName, errorConnectMessage);
                    break;
                }
            }
            return true;
        }
    }
    // endregion

    // region 백그라운드 작업
    /**
     * 도착정보를 읽어온다.
     */
    public class FetchThread extends Thread {

        public FetchThread() {
            super();
        }

        /**
         * Runs the fetch off the main thread and hands the outcome to uiHandler as what 10 (the
         * list) or what 100 (the exception). Regions 001, 002 and 003 produce an empty list
         * without a request, which ResultHandler treats as no information; every other region
         * calls BusApi.
         */
        @Override
        public void run() {
            try {
                ArrayList result;

                switch (ArrivalAlarm.this.routeInfo.region) {
                    case "001":
                        result = new ArrayList<>();
                        break;

                    case "002":
                        result = new ArrayList<>();
                        break;

                    case "003":
                        result = new ArrayList<>();
                        break;

                    default:
                        // Schedule alarms fetch by station and route. Normal alarms also
                        // pass arrivalKey1 from moreRouteInfo.
                        if ("Y".equals(ArrivalAlarm.this.scheduleYn)) {
                            // 스케줄 예약알람이면, 스케줄 예약 설정한 노선 정보를 가져온다.
                            result = BusApi.loadArrivalsFirst(
                                    ArrivalAlarm.this.context,
                                    ArrivalAlarm.this.routeInfo.stationId,
                                    ArrivalAlarm.this.moreRouteInfo.routeId,
                                    ""
                            );
                        } else {
                            result = BusApi.loadArrivals(
                                    ArrivalAlarm.this.context,
                                    ArrivalAlarm.this.routeInfo.stationId,
                                    ArrivalAlarm.this.moreRouteInfo.routeId,
                                    "",
                                    ArrivalAlarm.this.moreRouteInfo.arrivalKey1
                            );
                        }
                }

                // A thread interrupted by stopTimers reports nothing.
                if (isInterrupted()) {
                    return;
                }
                // Message.obtain takes a pooled Message, and sendMessage queues it on the main
                // looper, where stopTimers can still remove it before it runs.
                Message message = Message.obtain();
                message.what = 10;
                message.obj = result;
                ArrivalAlarm.this.uiHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                // A fetch that is interrupted and then fails is also dropped, so no error
                // notification follows a stopped alarm.
                if (isInterrupted()) {
                    return;
                }

                Message message = Message.obtain();
                message.what = 100;
                message.obj = e;
                ArrivalAlarm.this.uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * 음성메시지를 읽어준다.
     */
    public class SpeakTask extends AsyncTask {

        public SpeakTask() {
            super();
        }

        /**
         * Speaks only when the switch matching the audio route is on: ttsOn with a headset,
         * ttsSpeakerOn without one. For example, with ttsOn true and ttsSpeakerOn false on the
         * phone speaker, nothing is said. The utterance id is this task's hash code, and
         * QUEUE_FLUSH drops anything still queued. The task then waits in one-second steps,
         * calling stop from the twelfth step on, so it ends only when speech does.
         */
        @Override
        public Object doInBackground(Object[] parameters) {
            String[] sParameters = (String[]) parameters;

            String speakText = sParameters[0];
            try {
                int i = 0;

                boolean bIsHeadSet = ArrivalAlarm.isHeadsetConnected(ArrivalAlarm.this, ArrivalAlarm.this.context);

                if (
                        (
                                (ArrivalAlarm.this.ttsOn && bIsHeadSet)
                                        || (ArrivalAlarm.this.ttsSpeakerOn && !bIsHeadSet)
                        )
                                && (ArrivalAlarm.this.ttsReady && ArrivalAlarm.this.tts != null)
                ) {

                    if (!TextUtils.isEmpty(speakText)) {
                        String key = String.valueOf(SpeakTask.this.hashCode());
                        ArrivalAlarm.this.tts.speak(speakText, TextToSpeech.QUEUE_FLUSH, null, key);
                    }

                    while (ArrivalAlarm.this.tts != null && ArrivalAlarm.this.tts.isSpeaking()) {
                        SystemClock.sleep(1000);
                        if (i > 10) {
                            ArrivalAlarm.this.tts.stop();
                        }
                        i++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The return value only records whether the request was type STOP. It is returned even
            // when nothing was spoken or an exception was caught.
            return "STOP".equals(sParameters[1]) ? Boolean.TRUE : Boolean.FALSE;
        }

        @Override
        public void onPostExecute(Object result) {
            if ((Boolean) result) {
                ArrivalAlarm.this.shutdownTts();
            }
        }

        @Override
        public void onCancelled() {}
    }

    public class TtsInitTask extends AsyncTask {

        /**
         * Started once, from the constructor, with a one-element Context array; shutdownTts
         * cancels it and drops the reference.
         */
        public TtsInitTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] parameters) {
            // The TextToSpeech engine is created from this background task, with a TtsInitListener
            // given this alarm.
            final Context context = ((Context[]) parameters)[0];

            // 음성 기능 초기화
            ArrivalAlarm.this.tts = new TextToSpeech(context, new TtsInitListener(ArrivalAlarm.this));
            return Boolean.TRUE;
        }
    }
    // endregion
}
