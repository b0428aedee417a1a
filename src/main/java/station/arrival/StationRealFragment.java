/*
 * Shows live arrival information for one route at one station, with a header built from the
 * passed-in station and route and two cards for the next two buses. A java.util.Timer repeats at
 * the interval stored under S_AUTO_RELOAD_TIME. On each tick it starts an ArrivalLoadTask, which
 * fetches arrivals on a background pool thread and fills the cards, and a CountdownTask, which
 * counts the seconds to the next reload on a progress bar. Both tasks report to the main thread
 * through numbered progress codes that switch the cards, rows and messages on or off. onResume
 * starts the schedule and onPause and onDestroy stop it. Swipe, the refresh button and the
 * no-arrival card all restart it, so a reload always follows within about 100 ms.
 */
package station.arrival;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;
import app.bus.BusApi;
import util.RouteUtils;
import androidx.core.content.ContextCompat;
import app.error.ApiException;
import app.adapter.MessageFormatter;
import text.ErrorMessageFormatter;
import app.ads.ExceptionUtil;
import app.ads.TextViewUtils;
import app.info.RouteInfo;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.RouteAlightDistance;
import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;
import com.bravitra.agplove53.y2014.sejongbus.StationReal;
import com.bravitra.agplove53.y2014.sejongbus.StationRealDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the view references, the current station and route, the latest arrival list and the
 * running timer and tasks as shared state. The timer thread, the pool threads and the main thread
 * all read and replace these fields.
 */
public class StationRealFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener{

    public static String TAG = StationRealFragment.class.getSimpleName();
    
    /**
     * Set in onAttach and cleared in onDetach. It is used for preferences, resources and colors,
     * and it is cast to BaseActivity for messages and transitions, so these calls need the
     * fragment to be attached.
     */
    public Context context;
    
    /**
     * The load in flight, if any. A new tick cancels it before starting a new one, so at most one
     * load started here is tracked at a time.
     */
    public ArrivalLoadTask arrivalLoadTask;
    /**
     * The countdown that matches the current reload period. It is replaced on every tick so that
     * its count restarts together with the load.
     */
    public CountdownTask countdownTask;
    
    /**
     * Cancelled, purged and nulled in stopTimers. startAutoReload replaces it with a new Timer
     * each time it runs.
     */
    public Timer reloadTimer; // 자동 갱신 타이머
    public TimerTask reloadTimerTask; // 자동 갱신 타이머 작업
    
    /**
     * Station read from the "VO" argument. Its region picks the fetch branch in ArrivalLoadTask,
     * and its stationOverride value "-99991" selects the first-time fetch until onPostExecute
     * clears it. It is also the payload sent to the station and dialog screens.
     */
    public RouteInfo stationVo = new RouteInfo();
    /**
     * Route whose arrivals are shown. It is replaced by stationVo.route when that is present, and
     * onPostExecute may write arrivalKey1 into it for later reloads.
     */
    public RouteInfo routeVo = new RouteInfo();
    /**
     * Replaced by each finished load, even when the fragment is no longer added. The card click
     * handlers read only element 0, and they treat an empty list as no arrival.
     */
    public ArrayList<RouteInfo> arrivalList = new ArrayList<RouteInfo>();
    
    /** View Components  */
    public SwipeRefreshLayout refreshLayout;

    public TextView stationNameView;
    public TextView stationQrView;
    public TextView stationAreaView;
    public TextView stationTypeView;
    
    public TextView routeNumberView;
    public TextView routeNumberSubView;
    public TextView routeCategoryView;
    public TextView routeAreaView;
    public TextView routeDestView;
    public TextView nextStationView;
    public TextView startLastStationView;
    public TextView intervalView;
    
    public TextView firstInfoFirstView;
    public TextView firstInfoSecondView;
    public TextView firstInfoThirdView;
    public TextView firstInfoFourthView;
    
    public TextView secondInfoFirstView;
    public TextView secondInfoSecondView;
    public TextView secondInfoThirdView;
    public TextView secondInfoFourthView;
    
    public View line12View;
    public View line13View;
    public View line14View;
    public View line15View;
    
    public View line22View;
    public View line23View;
    public View line24View;
    public View line25View;

    /**
     * Keeps the host context for the whole attached period, because the timer and task callbacks
     * need it long after onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Reads the station before any view exists, so onCreateView can build the header from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, stationVo and routeVo stay as the empty RouteInfo objects built by
        // the field initializers.
        if (this.getArguments() != null) {
            stationVo = this.getArguments().getParcelable("VO");

            // routeVo is replaced only when RouteUtils.isEmpty says the nested route has content.
            // Otherwise the default empty RouteInfo stays in place.
            if(!RouteUtils.isEmpty(stationVo.route)){
                routeVo = stationVo.route;
            }
        }
    }

    /**
     * Inflates the layout, fills the static station and route header once from stationVo and
     * routeVo, and keeps references to every view that later progress updates change. Arrival rows
     * stay as the layout defines them until the first load reports.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // created but never shown
        Toast.makeText(context, "", Toast.LENGTH_SHORT);

        View view = inflater.inflate(R.layout.fragment_station_real_only, container, false);
        
        // The four colors cycle in the pull-to-refresh spinner. The fragment itself handles a
        // swipe through onRefresh.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);
    
        stationNameView = (TextView)view.findViewById(R.id.tvStationName);
    
        TextView stationNameSubView = (TextView)view.findViewById(R.id.tvStationNameSub);
        TextView stationInfoView = (TextView)view.findViewById(R.id.tvStationInfo);
        TextView regionView = (TextView)view.findViewById(R.id.tvRegion);
        
        stationQrView = (TextView)view.findViewById(R.id.tvStationQr);
        stationAreaView = (TextView)view.findViewById(R.id.tvStationArea);
        stationTypeView = (TextView)view.findViewById(R.id.tvStationType);
        
        TextView stationTempView = (TextView)view.findViewById(R.id.tvStationTemp);
    
        routeNumberView = (TextView)view.findViewById(R.id.tvRouteNumber);
        routeNumberSubView = (TextView)view.findViewById(R.id.tvRouteNumberSub);
        TextView routeInfoView = (TextView)view.findViewById(R.id.tvRouteInfo);
        routeCategoryView = (TextView)view.findViewById(R.id.tvRouteCategory);
        routeAreaView = (TextView)view.findViewById(R.id.tvRouteArea);
        routeDestView = (TextView)view.findViewById(R.id.tvRouteDestName);
        nextStationView = (TextView)view.findViewById(R.id.tvNextStationName);
        startLastStationView = (TextView)view.findViewById(R.id.tvStartLastStationName);
        intervalView = (TextView)view.findViewById(R.id.tvInterval);
        TextView drivingTimeView = (TextView)view.findViewById(R.id.tvDrivingTime);
        
        String stationTypeName
            = RouteUtils.getTypePrefix(stationVo.region);
        
        // Each optional header piece stays empty when its source is empty, and otherwise carries
        // its own trailing space or separator. Missing pieces therefore leave no stray gaps. For
        // example, area "X" becomes "X " and an empty area becomes "".
        String stationName = "";
        if(!TextUtils.isEmpty(stationVo.stationQr)){
            stationName = stationVo.stationQr;
        }
    
        String stationArea = "";
        if(!TextUtils.isEmpty(stationVo.stationArea)){
            stationArea = stationVo.stationArea + " ";
        }

        String stationType = "";
        if(!TextUtils.isEmpty(stationVo.stationType)){
            stationType = RouteUtils.getStationTypeName(stationVo.stationType) + " ";
        }

        String routeType = "";
        if(!TextUtils.isEmpty(routeVo.routeType)){
            routeType = "[" + RouteUtils.getRouteTypeName(routeVo.routeType) + "] ";
        }

        String routeArea = "";
        if(!TextUtils.isEmpty(routeVo.routeArea)){
            routeArea = routeVo.routeArea + " ";
        }

        // Builds "<last stop> <direction word> / ", so the destination reads as a direction
        // followed by a slash separator.
        String routeDest = "";
        if(!TextUtils.isEmpty(routeVo.lastStation)){
            routeDest = routeVo.lastStation + " " + context.getResources().getString(R.string.msg_direction) + " / ";
        }

        // Builds "<next word> : <name> / ". It stays empty when the route has no next station
        // name.
        String nextStationName = "";
        if(!TextUtils.isEmpty(routeVo.nextStationName)){
            nextStationName = context.getResources().getString(R.string.msg_next) + " : " + routeVo.nextStationName + " / ";
        }
        
        stationNameView.setText(stationVo.stationName);
    
        // With prefix P and QR code Q this shows "[ PQ ] ". With no QR code it shows "[ P ] ".
        stationQrView.setText("[ " + stationTypeName + stationName + " ] ");
        stationAreaView.setText(stationArea);
        stationTypeView.setText(stationType);
        
        routeNumberView.setText(routeType + routeVo.routeNumber + " ");
        // The number color comes from the route type, through Color.parseColor on the string that
        // RouteUtils.getRouteTypeColor returns. Color.parseColor throws IllegalArgumentException
        // on a string it cannot parse.
        routeNumberView.setTextColor(Color.parseColor(RouteUtils.getRouteTypeColor(routeVo.routeType)));
        // These header fields are cleared here, and nothing else in this class writes to them
        // afterwards.
        routeNumberSubView.setText("");
        routeCategoryView.setText("");
        routeAreaView.setText(routeArea);
        routeDestView.setText(routeDest);
        nextStationView.setText(nextStationName);
        startLastStationView.setText("");
        intervalView.setText("");
        
        // Card 1 rows are 12 to 15 and card 2 rows are 22 to 25. Each row has a divider
        // (line12View and so on) that the "5" progress step shows or hides together with its row.
        TextView firstInfoTitleView = (TextView)view.findViewById(R.id.tvInfo11);
        firstInfoFirstView = (TextView)view.findViewById(R.id.tvInfo12);
        firstInfoSecondView = (TextView)view.findViewById(R.id.tvInfo13);
        firstInfoThirdView = (TextView)view.findViewById(R.id.tvInfo14);
        firstInfoFourthView = (TextView)view.findViewById(R.id.tvInfo15);
    
        TextView secondInfoTitleView = (TextView)view.findViewById(R.id.tvInfo21);
        secondInfoFirstView = (TextView)view.findViewById(R.id.tvInfo22);
        secondInfoSecondView = (TextView)view.findViewById(R.id.tvInfo23);
        secondInfoThirdView = (TextView)view.findViewById(R.id.tvInfo24);
        secondInfoFourthView = (TextView)view.findViewById(R.id.tvInfo25);
    
        line12View = view.findViewById(R.id.viewLine12);
        line13View = view.findViewById(R.id.viewLine13);
        line14View = view.findViewById(R.id.viewLine14);
        line15View = view.findViewById(R.id.viewLine15);
        
        line22View = view.findViewById(R.id.viewLine22);
        line23View = view.findViewById(R.id.viewLine23);
        line24View = view.findViewById(R.id.viewLine24);
        line25View = view.findViewById(R.id.viewLine25);
        
        mainImageFirst = (ImageView)view.findViewById(R.id.ivMain1);
        mainImageSecond = (ImageView)view.findViewById(R.id.ivMain2);
    
        // The three cards and the two header blocks all send clicks to onClick, which tells them
        // apart by view id.
        noArriveCard = (CardView)view.findViewById(R.id.cvNoArrive);
        noArriveCard.setOnClickListener(this);
        firstCard = (CardView)view.findViewById(R.id.cvFirst);
        firstCard.setOnClickListener(this);
        secondCard = (CardView)view.findViewById(R.id.cvSecond);
        secondCard.setOnClickListener(this);
        
        RelativeLayout stationLayout = (RelativeLayout)view.findViewById(R.id.RLStation);
        stationLayout.setOnClickListener(this);
        RelativeLayout routeLayout = (RelativeLayout)view.findViewById(R.id.RLRoute);
        routeLayout.setOnClickListener(this);
    
        // These are filled by the ArrivalLoadTask and CountdownTask progress callbacks, which
        // check isAdded before touching them.
        noArriveView = (TextView)view.findViewById(R.id.tvNoArrive);
        loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        distanceView = (TextView)view.findViewById(R.id.tvDistance);
        countView = (TextView)view.findViewById(R.id.tvCount);
        messageView = (TextView)view.findViewById(R.id.tvMessage);
        countBar = (ProgressBar) view.findViewById(R.id.pdCount);
        
        // Scrolling down, or a scroll event with no change in position, hides both floating
        // buttons and the distance label. Scrolling up shows them again.
        NestedScrollView nsv = (NestedScrollView)view.findViewById(R.id.svMain);
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // refreshFab and distanceFab are assigned below this listener. They are set by the
                // time a scroll event arrives, because scroll callbacks come only after the view
                // is returned.
                try{
                    if(scrollY >= oldScrollY){
                        refreshFab.hide();
                        distanceFab.hide();
                        distanceView.setVisibility(View.GONE);
                    }
                    else{
                        refreshFab.show();
                        distanceFab.show();
                        distanceView.setVisibility(View.VISIBLE);
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    refreshFab.show();
                    distanceFab.show();
                    distanceView.setVisibility(View.VISIBLE);
                }
            }
        });
        
        refreshFab = (FloatingActionButton)view.findViewById(R.id.fabRefresh);
        refreshFab.setOnClickListener(this);
        distanceFab = (FloatingActionButton)view.findViewById(R.id.fabDistance);
        distanceFab.setOnClickListener(this);

        return view;
    }
    
    public FloatingActionButton refreshFab;
    public FloatingActionButton distanceFab;
    
    public TextView noArriveView;
    public ProgressBar loadingBar;
    
    public TextView distanceView;
    public TextView countView;
    public TextView messageView;
    
    public ProgressBar countBar;

    /**
     * Stops a load in progress and every timer and countdown, so no callback runs after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(arrivalLoadTask != null){
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
            // results of a cancelled load are dropped.
            arrivalLoadTask.cancel(true);
            arrivalLoadTask = null;
        }
        stopTimers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Same teardown as onDestroy. Loading and counting stop while the screen is not in the
     * foreground, and onResume starts them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(arrivalLoadTask != null){
            arrivalLoadTask.cancel(true);
            arrivalLoadTask = null;
        }
        stopTimers();
    }

    /**
     * stopTimers runs first, so the countdown and timer from before the pause cannot overlap the
     * new schedule. The first reload then fires after 100 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopTimers();
        startAutoReload();
    }

    /**
     * A swipe restarts the whole schedule, which reloads almost at once and restarts the countdown
     * from the full interval.
     */
    @Override
    public void onRefresh() {
        startAutoReload();
    }

    /**
     * Routes every click in this fragment by view id. Navigation branches start a new screen with
     * a RouteInfo under "VO". The refresh branches restart the schedule. The card branches open
     * the arrival dialog only for a bus that is actually running.
     */
    @Override
    public void onClick(View v) {

        Intent i;
        switch((v.getId())){
            case R.id.RLRoute:
                i = new Intent(context, RouteRealMain.class);
                // The route is cloned and its route cleared, and a clone of the station is attached as
                // station. The next screen gets the route with this station and without a nested route.
                // stationVo is not modified.
                RouteInfo routeClone = (RouteInfo)stationVo.route.clone();
                routeClone.route = null;
                routeClone.station = (RouteInfo)stationVo.clone();
                i.putExtra("VO", (Parcelable)routeClone);
                startActivity(i);
                ((BaseActivity)context).overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
            case R.id.RLStation:
                i = new Intent(context, StationReal.class);
                i.putExtra("VO", (Parcelable)stationVo);
                startActivity(i);
                ((BaseActivity)context).overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
            // Same cloning as the route branch: the route without its nested route, carrying a
            // copy of the station. It is sent to RouteAlightDistance.
            case R.id.fabDistance:
                i = new Intent(context, RouteAlightDistance.class);
                RouteInfo routeClone2 = (RouteInfo)stationVo.route.clone();
                routeClone2.route = null;
                routeClone2.station = (RouteInfo)stationVo.clone();
                i.putExtra("VO", (Parcelable)routeClone2);
                startActivity(i);
                ((BaseActivity)context).overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
            // The refresh button and the no-arrival card both trigger a reload within about 100 ms
            // through startAutoReload.
            case R.id.fabRefresh:
                startAutoReload();
                break;
            case R.id.cvNoArrive:
                startAutoReload();
                break;
            case R.id.cvFirst:
                
                // The first card opens the dialog only when the first item's arrivalStatus1 is "OK". Otherwise
                // a no-arrival message is shown, which also covers an empty list.
                if(this.arrivalList.size() == 0
                    || !"OK".equals(this.arrivalList.get(0).arrivalStatus1)){
                    RouteUtils.showMessage(((BaseActivity)context),
                        getString(R.string.msg_station_route_no_arrval), true, 2);
                    return;
                }
               
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing StationRealDialog in the task,
                // closing the activities above it instead of stacking another copy.
                i = new Intent(context, StationRealDialog.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Call type "ONE" refers to slot 1. The class, schedule and arrival extras are
                // fixed values that this screen sends to the dialog.
                i.putExtra("S_ALARM_CALL_TYPE", "ONE");
                i.putExtra("S_ALARM_CALL_CLASS", "ACTIVITY");
                
                i.putExtra("S_SCHEDULE_YN", "N");
                i.putExtra("S_ARRIVAL_YN", "N");
                i.putExtra("VO", (Parcelable)stationVo);
                startActivity(i);
                ((BaseActivity)context).overridePendingTransition(0, 0);
               
                break;
            case R.id.cvSecond:
                
                // The second card checks arrivalStatus2 instead of arrivalStatus1 and sends "TWO" as the call type, so the
                // dialog can tell the slots apart.
                if(this.arrivalList.size() == 0
                    || !"OK".equals(this.arrivalList.get(0).arrivalStatus2)){
                    RouteUtils.showMessage(((BaseActivity)context),
                        getString(R.string.msg_station_route_no_arrval), true, 2);
                    return;
                }
               
                i = new Intent(context, StationRealDialog.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("S_ALARM_CALL_TYPE", "TWO");
                i.putExtra("S_ALARM_CALL_CLASS", "ACTIVITY");

                i.putExtra("S_SCHEDULE_YN", "N");
                i.putExtra("S_ARRIVAL_YN", "N");
                i.putExtra("VO", (Parcelable)stationVo);
                startActivity(i);
                ((BaseActivity)context).overridePendingTransition(0, 0);
               
                break;
        }
    }

    public ImageView mainImageFirst;
    public ImageView mainImageSecond;
    
    public CardView firstCard;
    public CardView secondCard;
    public CardView noArriveCard;
    
    /**
     * Stops the reload timer, its task and the countdown, and nulls all three fields so that
     * startAutoReload builds new ones. It leaves arrivalLoadTask alone, and its callers cancel
     * that separately.
     */
    public void stopTimers() {
        if (reloadTimer != null) {
            // cancel stops future ticks, and purge removes the cancelled tasks from the timer
            // queue.
            reloadTimer.cancel();
            reloadTimer.purge();
            reloadTimer = null;
        }
        
        if (reloadTimerTask != null) {
            reloadTimerTask.cancel();
            reloadTimerTask = null;
        }

        if(countdownTask != null){
            // The countdown loop checks isCancelled once per pass, and SystemClock.sleep is not
            // ended by the interrupt. A cancelled countdown therefore stops within about one
            // second.
            countdownTask.cancel(true);
            countdownTask = null;
        }
    }
    
    /**
     * Reads the interval from preferences and schedules a repeating TimerTask on a new Timer. Its
     * first run comes after 100 ms, and each run starts a new load and countdown.
     */
    public void startAutoReload() {

        // The previous timer and task are cancelled, so a new schedule never runs beside an old
        // one.
        if (reloadTimer != null) {
            reloadTimer.cancel();
        }
        if (reloadTimerTask != null) {
            reloadTimerTask.cancel();
            reloadTimerTask = null;
        }
        
        // Runs on the Timer thread at every tick. Cancelling the old load before creating the new
        // one keeps overlapping loads from racing to fill the cards.
        reloadTimerTask = new TimerTask() {
           @Override
           public void run() {

               if(arrivalLoadTask!= null){
                   arrivalLoadTask.cancel(true);
                   arrivalLoadTask = null;
               }
               
               arrivalLoadTask = new ArrivalLoadTask();
               // THREAD_POOL_EXECUTOR lets the load and the countdown run at the same time instead
               // of waiting for each other.
               arrivalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
               
               if(countdownTask!= null){
                   countdownTask.cancel(true);
                   countdownTask = null;
               }
               
               // The countdown restarts at each tick, so the number on screen always counts down
               // to the next reload.
               countdownTask = new CountdownTask();
               countdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
           }
        };
    
        reloadTimer = new Timer();
        // The same key and default as CountdownTask.onPreExecute, so the timer period and the
        // countdown length agree.
        SharedPreferences pref = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        String autoReloadTime = pref.getString("S_AUTO_RELOAD_TIME", "60");
       
        // A stored value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException.
        int autoReloadTimeInt = Integer.parseInt(autoReloadTime);
       
        // The period is in milliseconds, so "60" gives 60000 ms between loads. Timer.schedule
        // rejects a period of zero or less with IllegalArgumentException.
        reloadTimer.schedule(reloadTimerTask, 100, autoReloadTimeInt * 1000);
    }

    /**
     * Counts from 0 up to reloadSeconds - 1, one step per second on a pool thread. Each step moves
     * countBar and sets countView to the seconds still left.
     */
    public class CountdownTask extends AsyncTask {
        
        /**
         * Holds the number of seconds to count. It starts at 60 and is replaced in onPreExecute by
         * the stored interval.
         */
        public int reloadSeconds = 60;
        
        @Override
        public void onPreExecute() {
            // Reads the stored interval again, so each countdown picks up a changed setting.
            SharedPreferences pref = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            String autoReloadTime = pref.getString("S_AUTO_RELOAD_TIME", "60");

            reloadSeconds = Integer.parseInt(autoReloadTime);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Step 0 is published before the loop and again by its first pass, so the bar starts
            // empty at once.
            publishProgress(new Integer[] { 0 });
            // Returns false when cancelled and true after a full count.
            for(int i = 0; i < reloadSeconds; i++) {
                if (isCancelled()) {
                    return false;
                }
                else {
                    publishProgress(new Integer[] { i });
                }
    
                SystemClock.sleep(1000);
            }
            return true;
        }

        @Override
        public void onPostExecute(Object result) {
            boolean completed = (boolean)result;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // With reloadSeconds 60: step 30 gives 30*100/59 = 50 percent and 30 seconds left, and
            // the last step 59 gives 100 percent and 1 second left.
            Integer progressSecond = (Integer) values[0];
            // elapsed share of the reload interval, in percent
            int per = progressSecond * 100 / (reloadSeconds - 1);
    
            int step = 100;
            per = per * step / step;
            
            // Views are touched only while the fragment is added, because this runs from a pool
            // task that can outlive the view.
            if(isAdded()){
                if(countBar != null){
                    countBar.setProgress(per);
                }
            }

            // The number shown counts down from reloadSeconds to 1 and never reaches 0.
            String leftSeconds = String.valueOf(reloadSeconds - (int) progressSecond);
            if(isAdded()){
                if(countView != null){
                    countView.setText(leftSeconds);
                }
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Fetches arrivals for stationVo and routeVo on a pool thread and builds the text of both
     * cards in onPostExecute. Progress codes drive the rest: "1" loading, "2" data in, "3" error,
     * "4" no arrivals, "5" show cards, "6" second slot status empty.
     */
    public class ArrivalLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object[] params) {
            // Shows the loading message, the loading bar and the refreshing spinner before the
            // network call.
            publishProgress(new String[] { "1" });
            
            ArrayList<RouteInfo> output = new ArrayList<RouteInfo>();
            
            try{         
                // A null region makes this String switch throw NullPointerException. The catch
                // below handles it like a failed fetch.
                switch(stationVo.region) {
                    // these station types load no arrivals here
                    case "001":
                        output = new ArrayList<RouteInfo>();
                        break;
                    case "002":
                        output = new ArrayList<RouteInfo>();
                        break;
                    case "003":
                        output = new ArrayList<RouteInfo>();
                        break;
                    default:
                        // stationOverride is cleared in onPostExecute once the first arrival is shown. After
                        // that, reloads take the loadArrivals branch with routeVo.arrivalKey1.
                        if("-99991".equals(stationVo.stationOverride)){
                            output = BusApi.loadArrivalsFirst(
                                context
                                , stationVo.stationId
                                , routeVo.routeId
                                , routeVo.routeIdSub
                            );
                        }
                        else {
                            output = BusApi.loadArrivals(
                                context
                                , stationVo.stationId
                                , routeVo.routeId
                                , routeVo.routeIdSub
                                , routeVo.arrivalKey1
                            );
                        }
                        break;
                }

                // Ends the loading state whether or not any arrivals came back.
                publishProgress(new String[] { "2" });

                // An empty result from any branch, including the three regions above, reports no
                // arrivals here. onPostExecute then only clears the rows.
                if(output.size() == 0){
                    publishProgress(new String[] { "4" });
                }
            }
            catch(Exception ex){
                // "2" runs before "3", so the error card that "3" shows is not hidden again by
                // "2".
                publishProgress(new String[] { "2" });

                // The list that onPostExecute receives on failure comes from
                // ExceptionUtil.listOrEmpty.
                output = ExceptionUtil.listOrEmpty(ex);

                // Default text for an unknown failure. An ApiException replaces it with its own
                // formatted message.
                String message = getString(R.string.msg_data_delayed) + "\n"
                    + getString(R.string.msg_data_try_again_later);

                if(ex instanceof ApiException){
                    message = ErrorMessageFormatter.format((ex.getMessage()));
                }

                // A failure while showing the message is only logged, so "3" is still published.
                try {
                    RouteUtils.showMessage(((BaseActivity)context), message, true, 2);
                }
                catch(Exception ee){
                    ee.printStackTrace();
                }

                // Sends the same message to the no-arrival card in red.
                publishProgress(new String[] { "3", message });
            }

            return output;
        }

        /**
         * Runs on the main thread after a load that was not cancelled. It builds four text rows
         * for each of the first item's two bus slots and then posts "5" (with "6" when slot 2 has
         * no status) or "4". Progress posted here runs after this method returns, in the order it
         * was posted.
         */
        @Override
        public void onPostExecute(Object result) {

            ArrayList<RouteInfo> output = (ArrayList<RouteInfo>)result;

            // Stored before the isAdded check, so the card clicks see the newest result even when
            // the views are not updated.
            arrivalList = output;

            if(!isAdded()){
                return;
            }

            // Every row is cleared first, so an empty result or an unused slot never shows text
            // from the previous load.
            firstInfoFirstView.setText("");
            firstInfoSecondView.setText("");
            firstInfoThirdView.setText("");
            firstInfoFourthView.setText("");
            secondInfoFirstView.setText("");
            secondInfoSecondView.setText("");
            secondInfoThirdView.setText("");
            secondInfoFourthView.setText("");

            String arrivalMsg1 = "";
            String timeMsg1 = "";
            String pplMsg1 = "";
            String pplMsgInfo1 = "";
            String distMsg1 = "";
            String remainTime1 = "";
            
            String nextStationMsg1 = "";

            String arrivalMsg2 = "";
            String timeMsg2 = "";
            String pplMsg2 = "";
            String pplMsgInfo2 = "";
            String distMsg2 = "";
            String remainTime2 = "";
            
            String nextStationMsg2 = "";

            // Only the first element of output is used. Slot 1 and slot 2 are the next two buses
            // on that element.
            if(output.size() > 0){
                RouteInfo vo = output.get(0);

                String arrivalInfo1 = vo.arrivalStatus1;
                String arrivalInfo2 = vo.arrivalStatus2;

                // A missing status becomes "", so the "OK" tests below and the "5"/"4" choice at
                // the end treat null and empty alike.
                if(TextUtils.isEmpty(arrivalInfo1)){
                    arrivalInfo1 = "";
                }

                if(TextUtils.isEmpty(arrivalInfo2)){
                    arrivalInfo2 = "";
                }

                String lastMsg1Temp = "";
                String lastMsg2Temp = "";

                // isLast "1" adds the last-route tag to the fourth row. Any other value adds
                // nothing.
                if("1".equals(vo.isLast1)){
                    lastMsg1Temp += ("[ " + getString(R.string.msg_last_route) + " ] ");
                }
                else {
                    lastMsg1Temp = "";
                }

                if("1".equals(vo.isLast2)){
                    lastMsg2Temp += ("[ " + getString(R.string.msg_last_route) + " ] ");
                }
                else{
                    lastMsg2Temp = "";
                }

                String floorMsg1Temp = "";
                String floorMsg2Temp = "";

                // busType1 "1" adds the low-floor tag and "4" adds a fixed tag. Any other value adds
                // nothing.
                if("1".equals(vo.busType1)){
                    floorMsg1Temp += ("[ " + getString(R.string.msg_low_floor) + " ] ");
                }
                else if("4".equals(vo.busType1)){
                    floorMsg1Temp += "[ 2" + "\uce35" + " ] ";
                }
                else{
                    floorMsg1Temp = "";
                }

                if("1".equals(vo.busType2)){
                    floorMsg2Temp += ("[ " + getString(R.string.msg_low_floor) + " ] ");
                }
                else if("4".equals(vo.busType2)){
                    floorMsg2Temp += "[ 2" + "\uce35" + " ] ";
                }
                else{
                    floorMsg2Temp = "";
                }

                // "OK" means the bus is running toward the station. The remaining time is
                // formatted differently for each cityCode, and the other slot-1 rows describe
                // where the bus is now.
                if("OK".equals(arrivalInfo1)){
                    
                    firstInfoSecondView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    String arrivalStationName = "";
                    String arrivalStationIndex = "";
                    if(!TextUtils.isEmpty(vo.currentStationName1)){
                        arrivalStationName = vo.currentStationName1 + getString(R.string.msg_before_station);
                    }
                    // The remaining stop count goes on its own line under the current stop name,
                    // inside brackets.
                    if(!TextUtils.isEmpty(vo.remainStops1)){
                        arrivalStationIndex = "\n[ " + vo.remainStops1 + " ]";
                    }
    
                    String remainTime = "";
                    if(!TextUtils.isEmpty(vo.arrivalTime1)){
                        remainTime = vo.arrivalTime1;
                    }
                    // Kept outside this block because the seat and distance rows below are shown
                    // only when this slot has a non-empty remaining time.
                    remainTime1 = remainTime;
                    
                    // When the remaining time is empty, the first row stays empty and step "5"
                    // hides it.
                    String arrivalTime = "";
                    if(!TextUtils.isEmpty(remainTime)){
                        // cityCode "001" gets both the time text and the extra bracket from
                        // RouteUtils helpers that take the raw remaining-time string.
                        if("001".equals(vo.cityCode)) {
                            String remainTimeText = RouteUtils.formatRemainTime(remainTime);
                            String remainStationsSub = RouteUtils.formatRemainStations(remainTime);
                            if(!TextUtils.isEmpty(remainStationsSub)){
                                remainStationsSub = " [ " + remainStationsSub + " ] ";
                            }
    
                            if(!TextUtils.isEmpty(vo.lastStation)){
                                String direction = getString(R.string.msg_direction);
                            }
    
                            arrivalTime =
                                    getString(R.string.msg_about)
                                            + " " + remainTimeText + " "
                                            + getString(R.string.msg_after)
                                            + " " + remainStationsSub + " "
                                            + getString(R.string.msg_arrval)
                            ;
                        }
                        else if("002".equals(vo.cityCode)) {
                            // cityCode "002" puts the raw time into the msg_minute string and adds
                            // the bracket from RouteUtils.formatMinutes of the same raw value.
                            String remainTimeFormat = "";
                            if(!TextUtils.isEmpty(remainTime)){
                                remainTimeFormat = MessageFormatter.format(context, R.string.msg_minute, new StringBuilder(remainTime));
                            }
    
                            String remainStationsSub = RouteUtils.formatMinutes(remainTime);
                            if(!TextUtils.isEmpty(remainStationsSub)){
                                remainStationsSub = " [ " + remainStationsSub + " ] ";
                            }
    
                            arrivalTime =
                                    getString(R.string.msg_about)
                                            + " " + remainTimeFormat + " "
                                            + getString(R.string.msg_after)
                                            + " " + remainStationsSub + " "
                                            + getString(R.string.msg_arrval)
                            ;
                        }
                        else if("003".equals(vo.cityCode)) {
                            // cityCode "003" shows the raw time as it is. Only its last
                            // whole-minute number is passed on to formatMinutes.
                            String remainStationsSub = "";
                            String remainTimeFormat = remainTime;
                            if(TextUtils.isEmpty(remainTimeFormat)){
                                remainTimeFormat = "";
                            }
    
                            // keep the number of the last "<n>분" in the text
                            Pattern r = Pattern.compile("[0-9]+분");
                            // Spaces are removed first, so "5 분" still matches the pattern as
                            // "5분".
                            String remainTimeDigit = remainTime.replace(" ", "");
                            Matcher m = r.matcher(remainTimeDigit);
                            String remainTimeUnit = "";
                            // Each match replaces the previous one, so the last match wins. When
                            // nothing matches, formatMinutes receives "".
                            while(m.find()){
                                remainTimeUnit = m.group().replace("분", "");
                            }
    
                            remainStationsSub = RouteUtils.formatMinutes(remainTimeUnit);
                            if(!TextUtils.isEmpty(remainStationsSub)){
                                remainStationsSub = " [ " + remainStationsSub + " ] ";
                            }
    
                            arrivalTime =
                                    getString(R.string.msg_about)
                                            + " " + remainTimeFormat + " "
                                            + getString(R.string.msg_after)
                                            + " " + remainStationsSub + " "
                                            + getString(R.string.msg_arrval)
                            ;
                        }
                        else {
                            // This is the other half of the "-99991" handshake in doInBackground.
                            // The first usable arrival stores its arrivalKey1 in routeVo and clears stationOverride, so
                            // every later reload calls loadArrivals with that arrivalKey1 instead of
                            // loadArrivalsFirst. It only happens when slot 1 is "OK", its remain
                            // time is non-empty and vo.cityCode is not "001", "002" or "003".
                            if("-99991".equals(stationVo.stationOverride)){
                                routeVo.arrivalKey1 = vo.arrivalKey1;
                                stationVo.stationOverride = "";
                            }
    
                            // Any other cityCode is formatted like "002": the raw time in
                            // msg_minute plus a formatMinutes bracket.
                            String arrivalTimeFormat = remainTime;
                            if(!TextUtils.isEmpty(arrivalTimeFormat)){
                                arrivalTimeFormat = MessageFormatter.format(context, R.string.msg_minute, new StringBuilder(arrivalTimeFormat));
                            }

                            String busUnit = RouteUtils.formatMinutes(remainTime);
                            if(!TextUtils.isEmpty(busUnit)){
                                busUnit = " [ " + busUnit + " ] ";
                            }
    
                            arrivalTime =
                                    getString(R.string.msg_about)
                                    + " " + arrivalTimeFormat + " "
                                    + getString(R.string.msg_after)
                                    + " " + busUnit + " "
                                    + getString(R.string.msg_arrval)
                            ;
                        }
                    }
                    
                    // Row 1 is the arrival time, row 2 is "<stop><before-station word>\n[ stops ]
                    // <start word>", and row 3 is the next stop name.
                    arrivalMsg1 = arrivalTime;
                    timeMsg1 = arrivalStationName + arrivalStationIndex + " " + getString(R.string.msg_start);
                    nextStationMsg1 = "";
                    if(!TextUtils.isEmpty(vo.nextStationName1)){
                        nextStationMsg1 = vo.nextStationName1;
                    }
                    
                    pplMsgInfo1 = "";
                }
                else {
                    
                    // Gray time text marks a slot that has no running arrival.
                    firstInfoSecondView.setTextColor(ContextCompat.getColor(context, R.color.textGray));
                    
                    // An empty or "EMPTY" status shows the no-information text. "START" and "TURN"
                    // show the remaining stops with a waiting text, and "END" shows the end text.
                    // Any other non-empty status leaves row 2 empty.
                    if(!TextUtils.isEmpty(arrivalInfo1)
                        && !"EMPTY".equals(arrivalInfo1)
                    ){
                        if("START".equals(arrivalInfo1)){
                            arrivalMsg1 = "";
        
                            if(!TextUtils.isEmpty(vo.remainStops1)){
                                arrivalMsg1 = ("[ " + vo.remainStops1 + " ]");
                            }
        
                            timeMsg1 = getString(R.string.msg_route_start_stand_by);
                        }
                        else if("TURN".equals(arrivalInfo1)){
                            arrivalMsg1 = "";
        
                            if(!TextUtils.isEmpty(vo.remainStops1)){
                                arrivalMsg1 = ("[ " + vo.remainStops1 + " ]");
                            }
        
                            timeMsg1 = getString(R.string.msg_route_turn_waiting);
                        }
                        else if("END".equals(arrivalInfo1)){
                            timeMsg1 = getString(R.string.msg_route_end);
                        }
                    }
                    else {
                        timeMsg1 = getString(R.string.msg_arrive_no_info);
                    }
                    
                    nextStationMsg1 = "";
                    if(!TextUtils.isEmpty(vo.nextStationName1)){
                        // The next stop name is trimmed here but not in the "OK" branch.
                        nextStationMsg1 = vo.nextStationName1.trim();
                    }
    
                    pplMsgInfo1 = "";
                    // The message1 note appears on its own line only for a non-"OK" first slot.
                    if(!TextUtils.isEmpty(vo.message1)){
                        pplMsgInfo1 = "\n[ " + vo.message1 + " ]";
                    }
                }
                
                // 2 ===================================================================================
                
                if("OK".equals(arrivalInfo2)){
                    
                    // Slot 2 follows the same formatting as slot 1, using the *2 fields.
                    secondInfoSecondView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    String arrivalStationName = "";
                    String arrivalStationIndex = "";
                    if(!TextUtils.isEmpty(vo.currentStationName2)){
                        arrivalStationName = vo.currentStationName2 + getString(R.string.msg_before_station);
                    }
                    if(!TextUtils.isEmpty(vo.remainStops2)){
                        arrivalStationIndex = "\n[ " + vo.remainStops2 + " ]";
                    }
                    
                    String remainTime = "";
                    if(!TextUtils.isEmpty(vo.arrivalTime2)){
                        remainTime = vo.arrivalTime2;
                    }
                    // Like remainTime1, this gates the slot-2 seat and distance rows.
                    remainTime2 = remainTime;
                    
                    String arrivalTime = "";
                    if(!TextUtils.isEmpty(remainTime)){
                        if("001".equals(vo.cityCode)) {
                            String remainTimeText = RouteUtils.formatRemainTime(remainTime);
                            String remainStationsSub = RouteUtils.formatRemainStations(remainTime);
                            if(!TextUtils.isEmpty(remainStationsSub)){
                                remainStationsSub = " [ " + remainStationsSub + " ] ";
                            }
    
                            if(!TextUtils.isEmpty(vo.lastStation)){
                                String direction = getString(R.string.msg_direction);
                            }
                            
                            arrivalTime =
                                getString(R.string.msg_about)
                                    + " " + remainTimeText + " "
                                    + getString(R.string.msg_after)
                                    + " " + remainStationsSub + " "
                                    + getString(R.string.msg_arrval)
                            ;
                        }
                        else if("002".equals(vo.cityCode)) {
                            String remainTimeFormat = "";
                            if(!TextUtils.isEmpty(remainTime)){
                                remainTimeFormat = MessageFormatter.format(context, R.string.msg_minute, new StringBuilder(remainTime));
                            }
                            
                            String remainStationsSub = RouteUtils.formatMinutes(remainTime);
                            if(!TextUtils.isEmpty(remainStationsSub)){
                                remainStationsSub = " [ " + remainStationsSub + " ] ";
                            }
                            
                            arrivalTime =
                                getString(R.string.msg_about)
                                    + " " + remainTimeFormat + " "
                                    + getString(R.string.msg_after)
                                    + " " + remainStationsSub + " "
                                    + getString(R.string.msg_arrval)
                            ;
                        }
                        else if("003".equals(vo.cityCode)) {
                            String remainStationsSub = "";
                            String remainTimeFormat = remainTime;
                            if(TextUtils.isEmpty(remainTimeFormat)){
                                remainTimeFormat = "";
                            }

                            // keep the number of the last "<n>분" in the text
                            Pattern r = Pattern.compile("[0-9]+분");
                            String remainTimeDigit = remainTime.replace(" ", "");
                            Matcher m = r.matcher(remainTimeDigit);
                            String remainTimeUnit = "";
                            while(m.find()){
                                remainTimeUnit = m.group().replace("분", "");
                            }

                            remainStationsSub = RouteUtils.formatMinutes(remainTimeUnit);
                            if(!TextUtils.isEmpty(remainStationsSub)){
                                remainStationsSub = " [ " + remainStationsSub + " ] ";
                            }

                            arrivalTime =
                                getString(R.string.msg_about)
                                    + " " + remainTimeFormat + " "
                                    + getString(R.string.msg_after)
                                    + " " + remainStationsSub + " "
                                    + getString(R.string.msg_arrval)
                            ;
                        }
                        else {
                            
                            // This runs only when slot 1 did not already clear stationOverride, because the
                            // first clearing makes this check false. Slot 2's bus becomes the one that
                            // loadArrivals follows through routeVo.arrivalKey1.
                            if("-99991".equals(stationVo.stationOverride)){
                                routeVo.arrivalKey1 = vo.arrivalKey2;
                                stationVo.stationOverride = "";
                            }

                            String arrivalTimeFormat = remainTime;
                            if(!TextUtils.isEmpty(arrivalTimeFormat)){
                                arrivalTimeFormat = MessageFormatter.format(context, R.string.msg_minute, new StringBuilder(arrivalTimeFormat));
                            }

                            String busUnit = RouteUtils.formatMinutes(remainTime);
                            if(!TextUtils.isEmpty(busUnit)){
                                busUnit = " [ " + busUnit + " ] ";
                            }

                            arrivalTime =
                                getString(R.string.msg_about)
                                    + " " + arrivalTimeFormat + " "
                                    + getString(R.string.msg_after)
                                    + " " + busUnit + " "
                                    + getString(R.string.msg_arrval)
                            ;
                        }
                    }
                    
                    arrivalMsg2 = arrivalTime;
                    timeMsg2 = arrivalStationName + arrivalStationIndex+ " " + getString(R.string.msg_start);
                    nextStationMsg2 = "";
                    if(!TextUtils.isEmpty(vo.nextStationName2)){
                        nextStationMsg2 = vo.nextStationName2;
                    }
                    
                    pplMsgInfo2 = "";
                }
                else {
                    
                    secondInfoSecondView.setTextColor(ContextCompat.getColor(context, R.color.textGray));
                    
                    // Same status handling as slot 1, except that arrivalMsg2 is also cleared
                    // explicitly for "END" and for an empty or "EMPTY" status.
                    if(!TextUtils.isEmpty(arrivalInfo2)
                        && !"EMPTY".equals(arrivalInfo2)
                    ){
                        if("START".equals(arrivalInfo2)){
                            arrivalMsg2 = "";
                            
                            if(!TextUtils.isEmpty(vo.remainStops2)){
                                arrivalMsg2 = ("[ " + vo.remainStops2 + " ]");
                            }
                            
                            timeMsg2 = getString(R.string.msg_route_start_stand_by);
                        }
                        else if("TURN".equals(arrivalInfo2)){
                            arrivalMsg2 = "";
    
                            if(!TextUtils.isEmpty(vo.remainStops2)){
                                arrivalMsg2 = ("[ " + vo.remainStops2 + " ]");
                            }
    
                            timeMsg2 = getString(R.string.msg_route_turn_waiting);
                        }
                        else if("END".equals(arrivalInfo2)){
                            timeMsg2 = getString(R.string.msg_route_end);
                            arrivalMsg2 = "";
                        }
                    }
                    else {
                        timeMsg2 = getString(R.string.msg_arrive_no_info);
                        arrivalMsg2 = "";
                    }

                    nextStationMsg2 = "";
                    if(!TextUtils.isEmpty(vo.nextStationName2)){
                        nextStationMsg2 = vo.nextStationName2.trim();
                    }
    
                    pplMsgInfo2 = "";
                    if(!TextUtils.isEmpty(vo.message2)){
                        pplMsgInfo2 = "\n[ " + vo.message2 + " ]";
                    }
                }
                // 1 ===================================================================================
                String pplMsgTemp1 = "";
                // "-1" or an empty remainSeat1 means no count is shown, and so does an empty remain time
                // for slot 1. Type "002" uses the empty-seat label, and "003" never shows a count.
                if(!TextUtils.isEmpty(vo.remainSeat1) && !"-1".equals(vo.remainSeat1) && !TextUtils.isEmpty(remainTime1)){
                    // For example, cityCode "002" with remainSeat1 "12" gives "[ <empty-seat word>
                    // : 12<unit> ] ". Any cityCode outside the three listed ones uses the boarding
                    // label, like "001".
                    switch(vo.cityCode) {
                        case "001":
                            pplMsgTemp1 =
                                "[ " + getString(R.string.msg_people_boarding)
                                    + " : " + vo.remainSeat1
                                    + RouteUtils.getSeatUnit(context, vo.cityCode)
                                    + " ] ";
                            break;
                        case "002":
                            pplMsgTemp1 =
                                "[ " + getString(R.string.msg_empty_seat)
                                    + " : " + vo.remainSeat1
                                    + RouteUtils.getSeatUnit(context, vo.cityCode)
                                    + " ] ";
                            break;
                        case "003":
                            pplMsgTemp1 = "";
                            break;
                        default:
                            pplMsgTemp1 =
                                "[ " + getString(R.string.msg_people_boarding)
                                    + " : " + vo.remainSeat1
                                    + RouteUtils.getSeatUnit(context, vo.cityCode)
                                    + " ] ";
                            break;
                    }
                }
                pplMsg1 = pplMsgTemp1;
                // 2 ===================================================================================
                String pplMsgTemp2 = "";
                // Same rule as slot 1, using remainSeat2 and the second remain time.
                if(!TextUtils.isEmpty(vo.remainSeat2) && !"-1".equals(vo.remainSeat2)
                    && !TextUtils.isEmpty(remainTime2)
                ){
                    switch(vo.cityCode) {
                        case "001":
                            pplMsgTemp2 =
                                "[ " + getString(R.string.msg_people_boarding)
                                    + " : " + vo.remainSeat2
                                    + RouteUtils.getSeatUnit(context, vo.cityCode)
                                    + " ] ";
                            break;
                        case "002":
                            pplMsgTemp2 =
                                "[ " + getString(R.string.msg_empty_seat)
                                    + " : " + vo.remainSeat2
                                    + RouteUtils.getSeatUnit(context, vo.cityCode)
                                    + " ] ";
                            break;
                        case "003":
                            pplMsgTemp2 = "";
                            break;
                        default:
                            pplMsgTemp2 =
                                "[ " + getString(R.string.msg_people_boarding)
                                    + " : " + vo.remainSeat2
                                    + RouteUtils.getSeatUnit(context, vo.cityCode)
                                    + " ] ";
                            break;
                    }
                }
                pplMsg2 = pplMsgTemp2;
                // 1 ===================================================================================
                String distMsgTemp1 = "";
                // Distance is also left out when distance1 is "0", in addition to empty or "-1". Only a
                // non-empty formatted value is bracketed.
                if(!TextUtils.isEmpty(vo.distance1) && !"0".equals(vo.distance1)
                    && !"-1".equals(vo.distance1)
                    && !TextUtils.isEmpty(remainTime1)
                ){
                    // The distance string is produced by RouteUtils.formatDistance and depends on
                    // cityCode. It is bracketed only when that result is not empty.
                    distMsgTemp1 = RouteUtils.formatDistance(vo.cityCode, vo.distance1);
                    if(!TextUtils.isEmpty(distMsgTemp1)){
                        distMsgTemp1 = "[ " + distMsgTemp1 + " ] ";
                    }
                }
                distMsg1 = distMsgTemp1;
                // 2 ===================================================================================
                String distMsgTemp2 = "";
                // Same rule as slot 1, using distance2 and the second remain time.
                if(!TextUtils.isEmpty(vo.distance2) && !"0".equals(vo.distance2)
                    && !"-1".equals(vo.distance2)
                    && !TextUtils.isEmpty(remainTime2)
                ){
                    distMsgTemp2 = RouteUtils.formatDistance(vo.cityCode, vo.distance2);
                    if(!TextUtils.isEmpty(distMsgTemp2)){
                        distMsgTemp2 = "[ " + distMsgTemp2 + " ] ";
                    }
                }
                distMsg2 = distMsgTemp2;
                // ===================================================================================
                firstInfoFirstView.setText(arrivalMsg1);
                firstInfoSecondView.setText(timeMsg1);
                firstInfoThirdView.setText(nextStationMsg1 + pplMsgInfo1);
                // The fourth row combines, in this order, the distance, the seat count, the
                // last-route tag and the bus-type tag. Each piece carries its own trailing space,
                // and missing pieces add nothing.
                firstInfoFourthView.setText(distMsg1 + pplMsg1 + lastMsg1Temp + floorMsg1Temp);
                
                secondInfoFirstView.setText(arrivalMsg2);
                secondInfoSecondView.setText(timeMsg2);
                secondInfoThirdView.setText(nextStationMsg2 + pplMsgInfo2);
                secondInfoFourthView.setText(distMsg2 + pplMsg2 + lastMsg2Temp + floorMsg2Temp);
                
                // "5" is posted after all rows are set, so the empty-row checks in "5" see this
                // load's text.
                if(!TextUtils.isEmpty(arrivalInfo1) || !TextUtils.isEmpty(arrivalInfo2)){
                    publishProgress(new String[] { "5", arrivalInfo1, arrivalInfo2 });
    
                    // "6" comes after "5" and so overrides the card visibility that "5" has just
                    // set for slot 2.
                    if(TextUtils.isEmpty(arrivalInfo2)){
                        publishProgress(new String[] { "6" });
                    }
                }
                else {
                    // Both statuses empty counts as no arrival, even though the list had an item.
                    publishProgress(new String[] { "4" });
                }
            }
        }

        /**
         * Runs on the main thread for each code published by this task. It changes only
         * visibility, colors and messages, never arrival text, and skips everything once the
         * fragment is no longer added.
         */
        @Override
        public void onProgressUpdate(Object[] values) {
            String caseMessage = (String) values[0];
            
            if(!isAdded()){
                return;
            }
            
            // Codes 2, 3 and 5 are all needed to reach the card layout: "2" resets rows and lines
            // to visible, and then "3", "4" or "5" decides which cards show.
            switch(caseMessage){
                case "1":
                    messageView.setTextColor(ContextCompat.getColor(context, R.color.textGray));
                    messageView.setText(R.string.msg_dataing);
                    messageView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                    break;
                // Makes every row, divider and image visible again, so a row hidden on an earlier
                // load can show once it has text.
                case "2":
                    noArriveCard.setVisibility(View.GONE);
                    messageView.setText("");
                    messageView.setVisibility(View.GONE);
                    // The loading bar is hidden only if it is still showing.
                    if(loadingBar != null && loadingBar.getVisibility() == View.VISIBLE){
                        loadingBar.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
    
                    firstInfoFirstView.setVisibility(View.VISIBLE);
                    firstInfoSecondView.setVisibility(View.VISIBLE);
                    firstInfoThirdView.setVisibility(View.VISIBLE);
                    firstInfoFourthView.setVisibility(View.VISIBLE);
      
                    secondInfoFirstView.setVisibility(View.VISIBLE);
                    secondInfoSecondView.setVisibility(View.VISIBLE);
                    secondInfoThirdView.setVisibility(View.VISIBLE);
                    secondInfoFourthView.setVisibility(View.VISIBLE);
                    
                    line12View.setVisibility(View.VISIBLE);
                    line13View.setVisibility(View.VISIBLE);
                    line14View.setVisibility(View.VISIBLE);
                    line15View.setVisibility(View.VISIBLE);
                    
                    line22View.setVisibility(View.VISIBLE);
                    line23View.setVisibility(View.VISIBLE);
                    line24View.setVisibility(View.VISIBLE);
                    line25View.setVisibility(View.VISIBLE);
    
                    mainImageFirst.setVisibility(View.VISIBLE);
                    mainImageSecond.setVisibility(View.VISIBLE);
                    break;
                // Hides both cards. They stay hidden on later loads until one reaches "5".
                case "3":
                    String errorMessage = (String) values[1];
    
                    // An empty message falls back to the network-check text.
                    if(TextUtils.isEmpty(errorMessage)){
                        noArriveView.setText("\n" + getString(R.string.msg_network_error_check_need) + "\n");
                    }
                    else {
                        noArriveView.setText("\n" + errorMessage + "\n");
                    }
                    noArriveView.setTextColor(ContextCompat.getColor(context, R.color.red500));
                    
                    firstCard.setVisibility(View.GONE);
                    secondCard.setVisibility(View.GONE);
                    noArriveCard.setVisibility(View.VISIBLE);
                    break;
                // Shows the no-arrival card in gray and also pops the same text as a message.
                case "4":
                    firstCard.setVisibility(View.GONE);
                    secondCard.setVisibility(View.GONE);
                    noArriveCard.setVisibility(View.VISIBLE);
                    
                    noArriveView.setText("\n\n" + getString(R.string.msg_station_route_no_arrval) + "\n\n");
                    noArriveView.setTextColor(ContextCompat.getColor(context, R.color.textGray));
                    RouteUtils.showMessage(((BaseActivity)context),
                        getString(R.string.msg_station_route_no_arrval), true, 2);
                    break;
                // Shows both cards and hides the no-arrival card. Then each row and its divider
                // are shown only if that row has text.
                case "5":
                    firstCard.setVisibility(View.VISIBLE);
                    secondCard.setVisibility(View.VISIBLE);
                    noArriveCard.setVisibility(View.GONE);
                    
                    if(TextViewUtils.isEmpty(firstInfoFirstView)){
                        firstInfoFirstView.setVisibility(View.GONE);
                        line12View.setVisibility(View.GONE);
                    }
                    else {
                        firstInfoFirstView.setVisibility(View.VISIBLE);
                        line12View.setVisibility(View.VISIBLE);
                    }
    
                    if(TextViewUtils.isEmpty(firstInfoSecondView)){
                        firstInfoSecondView.setVisibility(View.GONE);
                        line13View.setVisibility(View.GONE);
                    }
                    else {
                        firstInfoSecondView.setVisibility(View.VISIBLE);
                        line13View.setVisibility(View.VISIBLE);
                    }
    
                    if(TextViewUtils.isEmpty(firstInfoThirdView)){
                        firstInfoThirdView.setVisibility(View.GONE);
                        line14View.setVisibility(View.GONE);
                    }
                    else {
                        firstInfoThirdView.setVisibility(View.VISIBLE);
                        line14View.setVisibility(View.VISIBLE);
                    }
                    
                    if(TextViewUtils.isEmpty(firstInfoFourthView)){
                        firstInfoFourthView.setVisibility(View.GONE);
                        line15View.setVisibility(View.GONE);
                    }
                    else {
                        firstInfoFourthView.setVisibility(View.VISIBLE);
                        line15View.setVisibility(View.VISIBLE);
                    }
                    
                    if(TextViewUtils.isEmpty(secondInfoFirstView)){
                        secondInfoFirstView.setVisibility(View.GONE);
                        line22View.setVisibility(View.GONE);
                    }
                    else {
                        secondInfoFirstView.setVisibility(View.VISIBLE);
                        line22View.setVisibility(View.VISIBLE);
                    }
    
                    if(TextViewUtils.isEmpty(secondInfoSecondView)){
                        secondInfoSecondView.setVisibility(View.GONE);
                        line23View.setVisibility(View.GONE);
                    }
                    else {
                        secondInfoSecondView.setVisibility(View.VISIBLE);
                        line23View.setVisibility(View.VISIBLE);
                    }
    
                    if(TextViewUtils.isEmpty(secondInfoThirdView)){
                        secondInfoThirdView.setVisibility(View.GONE);
                        line24View.setVisibility(View.GONE);
                    }
                    else {
                        secondInfoThirdView.setVisibility(View.VISIBLE);
                        line24View.setVisibility(View.VISIBLE);
                    }
    
                    if(TextViewUtils.isEmpty(secondInfoFourthView)){
                        secondInfoFourthView.setVisibility(View.GONE);
                        line25View.setVisibility(View.GONE);
                    }
                    else {
                        secondInfoFourthView.setVisibility(View.VISIBLE);
                        line25View.setVisibility(View.VISIBLE);
                    }
    
                    // The slot images show only for a slot whose status is "OK".
                    String arrivalInfo1 = (String) values[1];
                    String arrivalInfo2 = (String) values[2];
    
                    if(!"OK".equals(arrivalInfo1)){
                        mainImageFirst.setVisibility(View.GONE);
                    } else {
                        mainImageFirst.setVisibility(View.VISIBLE);
                    }
                    
                    if(!"OK".equals(arrivalInfo2)){
                        mainImageSecond.setVisibility(View.GONE);
                    } else {
                        mainImageSecond.setVisibility(View.VISIBLE);
                    }
                
                    break;
                // Slot 2 has no status. Regions "001" and "002" keep the second card but drop its
                // image, and every other region hides the whole second card.
                case "6":
                    switch (stationVo.region) {
                        case "001":
                        case "002":
                            mainImageSecond.setVisibility(View.GONE);
                            break;
                        default:
                            secondCard.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onCancelled() {
            publishProgress(new String[] { "3", "" });
        }
    }
}
