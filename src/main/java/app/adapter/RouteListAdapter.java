/*
 * Lists routes in a RecyclerView with sticky section headers, where the first and last entries of
 * routes are empty placeholder rows shown as the header and footer. updateRoutes pads a non-empty
 * incoming list at both ends and swaps it into routes on the UI thread, and getItemViewType and
 * getHeaderId depend on that padding. Each route row shows its number, region label, interval,
 * stop count and times, plus a date line for search-history rows. Tapping a row with a region
 * opens a detail screen and upserts the route into BookMarkDb, and long-pressing a history row
 * offers to delete it. needsRefresh, set on each update, lets the next touch call
 * RouteUtils.prepareScreen once.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import app.db.BookMarkDb;
import app.format.LineFormatter;
import app.info.RouteInfo;
import app.text.StringConcat;
import app.text.TextAppender;
import androidx.core.content.ContextCompat;
import util.RouteUtils;

import com.bravitra.agplove53.y2014.sejongbus.MetroRouteReal;
import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderAdapter<RecyclerView.ViewHolder>
{
    /**
     * View types returned by getItemViewType: position 0 is the header, the last position is the
     * footer, and every position between is a route row.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    public Context context;
    /**
     * Holds the placeholder rows at index 0 and at the end as well as the routes; updateRoutes
     * clears and refills this same list object rather than replacing it.
     */
    public ArrayList<RouteInfo> routes;
    /**
     * Set by updateRoutes and cleared by the first touch on any route row, so prepareScreen runs
     * once per update no matter which holder is touched.
     */
    public boolean needsRefresh = true;

    public RouteListAdapter(Context context, ArrayList<RouteInfo> routes) {
        this.context = context;
        this.routes = routes;
    }

    /**
     * Inflates the layout matching the type from getItemViewType; a view type outside the three
     * constants leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                View itemHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_header, parent, false);
                viewHolder = new HeaderViewHolder(itemHeader);
                break;
            case TYPE_FOOTER:
                View itemFooter = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_footer, parent, false);
                viewHolder = new FooterViewHolder(itemFooter);
                break;
            case TYPE_ITEM:
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_route, parent, false);
                viewHolder = new RouteViewHolder(item);
                break;
        }
        return viewHolder;
    }

    /**
     * Builds the holder that the sticky header decoration draws above each group of rows sharing a
     * header id; it uses a different layout from the placeholder header row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stick_header, parent, false);
        return new StickyHeaderViewHolder(itemHeader);
    }

    /**
     * Labels the group that starts at position: rows with a historyKey get the search-history
     * label, and the rest get the region label for their routeType, the same field getHeaderId
     * groups by.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickyHeaderViewHolder stickyHeaderViewHolder = (StickyHeaderViewHolder)holder;

        RouteInfo info = routes.get(position);
        String historyKey = info.historyKey;
        String code = info.routeType;
        String headerText;

        if(TextUtils.isEmpty(historyKey)) {
            headerText = RouteUtils.getRegionLabel(code);
        }
        else {
            headerText = context.getResources().getString(R.string.msg_search_history);
        }

        stickyHeaderViewHolder.headerText.setText(headerText);
        stickyHeaderViewHolder.headerText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        stickyHeaderViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Returns the group id for position, and consecutive rows with equal ids share one sticky
     * header. The placeholder header and footer positions return -1. Because isDigitsOnly rejects
     * a minus sign, every route row returns 0 or more. History rows and rows whose routeType is
     * empty or not all digits fall into group 0, and a routeType of "13" gives 13. A digit string
     * too long for an int makes parseInt throw, and the outer catch then leaves -1.
     */
    @Override
    public long getHeaderId(int position) {
        long r = -1;
        if(position == 0 || position == getItemCount() - 1) {
            return r;
        }

        try {
            // Default group id; only a non-history row with an all-digit routeType replaces it.
            String result = "0";
            try {
                if(TextUtils.isEmpty(routes.get(position).historyKey)) {
                    String code = routes.get(position).routeType;

                    if(!TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code)) {
                        result = code;
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            r = Integer.parseInt(result);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * The id follows the position rather than the row contents: position 5 hashes the string "5"
     * to 53, whatever route sits there.
     */
    @Override
    public long getItemId(int position) {
        return String.valueOf(position).hashCode();
    }

    /**
     * Route rows get their text views filled, the footer text is cleared and the placeholder
     * header is emptied and hidden. Route rows without a historyKey reach the shared
     * view.setText("") at the end, which blanks their dateView. History rows return early after
     * writing it.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = null;
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                RouteViewHolder routeHolder = (RouteViewHolder)holder;
                RouteInfo routeInfo = routes.get(position);
                // Every field is normalised to "" when null or empty, so the concatenations below
                // never print "null".
                String kind = TextUtils.isEmpty(routeInfo.region) ? "" : routeInfo.region;
                String code = TextUtils.isEmpty(routeInfo.routeType) ? "" : routeInfo.routeType;
                String RoutePlatNum1 = TextUtils.isEmpty(routeInfo.routeNumber) ? "" : routeInfo.routeNumber; //노선번호
                String RoutePlatNum2 = TextUtils.isEmpty(routeInfo.routeNumberSub) ? "" : routeInfo.routeNumberSub;
                String RouteArea = TextUtils.isEmpty(routeInfo.routeArea) ? "" : routeInfo.routeArea;
                String RouteDistance = TextUtils.isEmpty(routeInfo.distance) ? "" : routeInfo.distance;
                String RouteDriveNum = TextUtils.isEmpty(routeInfo.drivingCount) ? "" : routeInfo.drivingCount;
                String RouteWeekInterv = TextUtils.isEmpty(routeInfo.weekInterval) ? "" : routeInfo.weekInterval;
                String RouteStartStation = TextUtils.isEmpty(routeInfo.startStation) ? "" : routeInfo.startStation;
                String RouteLastStation = TextUtils.isEmpty(routeInfo.lastStation) ? "" : routeInfo.lastStation;
                String RouteStart = TextUtils.isEmpty(routeInfo.weekStartTime) ? "" : routeInfo.weekStartTime;
                String RouteLast = TextUtils.isEmpty(routeInfo.weekLastTime) ? "" : routeInfo.weekLastTime;
                String parsedTime;

                // The time line is built when at least one of the two times is present, so a
                // missing side is left blank. For example, start "0530" and last "2300" in the
                // default layout give the scheduled-time label, " : 0530 ~ 2300". Regions "002"
                // and "003" label the start and last values separately. Region "001" and all other
                // regions share the range form.
                if(!TextUtils.isEmpty(RouteStart) || !TextUtils.isEmpty(RouteLast)) {
                    switch (kind) {
                        case "001":
                            StringBuilder sb = new StringBuilder();
                            TextAppender.append(sb, context.getResources().getString(R.string.msg_scheduled_time), " : ", RouteStart, " ~ ");
                            parsedTime = sb.append(RouteLast).toString();
                            break;
                        case "002":
                        case "003":
                            parsedTime = context.getResources().getString(R.string.msg_start_station) + ": " + RouteStart + ", " + context.getResources().getString(R.string.msg_last_staion) + " : " + RouteLast;
                            break;
                        default:
                            // The sb declared under case "001" is in scope here but unassigned on
                            // this path, so it must be assigned before use.
                            sb = new StringBuilder();
                            TextAppender.append(sb, context.getResources().getString(R.string.msg_scheduled_time), " : ", RouteStart, " ~ ");
                            parsedTime = sb.append(RouteLast).toString();
                            break;
                    }
                }
                else {
                    // With neither time present, the scheduled-time label and a trailing space are
                    // handed to MessageFormatter with the no-information message.
                    StringBuilder builder = new StringBuilder()
                            .append(context.getResources().getString(R.string.msg_scheduled_time)).append(" ");
                    parsedTime = MessageFormatter.format(context, R.string.msg_no_information, builder);
                }

                String info;
                if(!TextUtils.isEmpty(RouteArea)) {
                    info = StringConcat.concat("", RouteArea, ""); //지역
                }
                else {
                    info = "";
                }

                // An interval of "0" is treated like a missing one and keeps the no-interval
                // message, while "15" gives the interval label, " : 15".
                String interv = context.getResources().getString(R.string.msg_no_route_interval);
                if(!TextUtils.isEmpty(RouteWeekInterv) && !"0".equals(RouteWeekInterv)) {
                    interv = context.getResources().getString(R.string.msg_route_interval) + " : " + RouteWeekInterv;
                }

                String weekInterv = "";
                if(!TextUtils.isEmpty(RouteDistance) && !"0".equals(RouteDistance)) {
                    weekInterv = context.getResources().getString(R.string.msg_service_distance);
                }

                String driveInfo = "";
                // A stop count other than empty or "0" is wrapped in the literal prefix and unit
                // and later appended after the interval text in infoView.
                if(!TextUtils.isEmpty(RouteDriveNum) && !"0".equals(RouteDriveNum)) {
                    driveInfo = StringConcat.concat(", 정류장 수 : ", RouteDriveNum, "개");
                }

                if(!TextUtils.isEmpty(kind)) {
                    RouteUtils.prepareRouteType(kind);
                }

                String regionName = "";
                if(!TextUtils.isEmpty(code)) {
                    // The bracketed label comes from routeType (code), not from region (kind).
                    regionName = "[ " + RouteUtils.getRegionLabel(code) + " ]";
                }

                routeHolder.routeTypeView.setText(regionName);
                // Color.parseColor throws IllegalArgumentException for a string it does not
                // recognise, so getRegionColor must return a parseable colour for every code,
                // including "".
                routeHolder.routeNumberView.setTextColor(Color.parseColor(RouteUtils.getRegionColor(code)));
                // Main and sub route numbers are joined with no separator.
                routeHolder.routeNumberView.setText(RoutePlatNum1 + RoutePlatNum2);
                routeHolder.stationView.setText(info);
                routeHolder.infoView.setText(interv + driveInfo);
                routeHolder.timeView.setText(parsedTime);

                // Region "000" rows, the same code that opens MetroRouteReal on click, show only
                // the plain route number: every other text is cleared and subLayout is hidden. The
                // else branch restores visibility and bold type because holders are recycled and
                // may last have shown a "000" row.
                if("000".equals(kind)) {
                    routeHolder.regionView.setText("");
                    routeHolder.routeTypeView.setText("");
                    routeHolder.routeNumberView.setText(RoutePlatNum1);
                    routeHolder.routeNumberView.setTypeface(null, Typeface.NORMAL);
                    routeHolder.stationView.setText("");
                    routeHolder.infoView.setText("");
                    routeHolder.timeView.setText("");

                    // the distance field carries the line colour here
                    String color;
                    // The hex value is checked with isValidColor before Color.parseColor sees it,
                    // so an empty or bad distance falls back to opaque black instead of throwing.
                    if(!TextUtils.isEmpty(routeInfo.distance) && RouteUtils.isValidColor("#" + routeInfo.distance)) {
                        color = "#" + routeInfo.distance;
                    }
                    else {
                        color = "#ff000000";
                    }

                    routeHolder.routeNumberView.setTextColor(Color.parseColor(color));
                    routeHolder.subLayout.setVisibility(View.GONE);
                }
                else {
                    routeHolder.subLayout.setVisibility(View.VISIBLE);
                    routeHolder.routeNumberView.setTypeface(null, Typeface.BOLD);
                }

                // historyDate is parsed as "yyyy-MM-dd HH:mm:ss", reduced to yyyyMMdd and compared
                // with today's yyyyMMdd through daysBetween. A result of 0, 1, 2 or 3 picks the
                // today, yesterday or "N" plus days-ago label, for example 2 gives "2" followed by
                // msg_day_ago. Any other count, or a parse failure swallowed by the catch, leaves
                // dateText as the raw historyKey.
                if(!TextUtils.isEmpty(routeInfo.historyKey)) {
                    String date;
                    String dateText = routeInfo.historyKey;
                    String query = routeInfo.historyDate;

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

                        date = sdf2.format(sdf.parse(query));

                        long d = RouteUtils.daysBetween(date, sdf2.format(new Date()));
                        switch((int)d) {
                            case 0:
                                dateText = context.getResources().getString(R.string.msg_today);
                                break;
                            case 1:
                                dateText = context.getResources().getString(R.string.msg_yesterday);
                                break;
                            case 2:
                                dateText = 2 + context.getResources().getString(R.string.msg_day_ago);
                                break;
                            case 3:
                                dateText = 3 + context.getResources().getString(R.string.msg_day_ago);
                                break;
                        }
                    }
                    catch (Exception e) { }

                    // Passes the date label and a newline to LineFormatter.joinLine, appends
                    // historyNote and returns early so the clearing below doesn't blank it.
                    routeHolder.dateView.setText(LineFormatter.joinLine(dateText, "\n").append(routeInfo.historyNote).toString());
                    return;
                }
                // Non-history rows fall through to clear dateView, so a recycled holder doesn't
                // keep a previous history row's date.
                view = routeHolder.dateView;
                break;
            case TYPE_FOOTER:
                FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
                view = footerViewHolder.footerText;
                break;
            // The placeholder header row is emptied and collapsed, so it takes up no visible
            // space.
            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.headerText.setText("");
                headerViewHolder.headerText.setVisibility(View.GONE);
                return;
            default:
                return;
        }

        view.setText("");
    }

    /**
     * The list passed in is modified: when it has any routes, an empty RouteInfo is inserted at
     * index 0 and appended at the end, so 3 routes become 5 rows with header 0, routes 1 to 3 and
     * footer 4. An empty list stays empty and then has no header or footer rows. The swap runs on
     * the UI thread through runOnUiThread, so context must be a BaseActivity or the cast throws.
     * routes must not be this adapter's own list, because clear() would empty it before addAll
     * copies from it.
     */
    public void updateRoutes(ArrayList<RouteInfo> routes) {
        needsRefresh = true;
        final ArrayList<RouteInfo> finalRoutes = routes;
        if(routes.size() > 0) {
            // placeholder entries for the header and footer rows
            routes.add(0, new RouteInfo());
            routes.add(new RouteInfo());
        }

        ((BaseActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RouteListAdapter.this.routes.clear();
                RouteListAdapter.this.routes.addAll(finalRoutes);
                RouteListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Relies on the padding added by updateRoutes, so a list given to the constructor is shown as
     * is. With a single entry, position 0 is reported as the header because that test comes first.
     */
    @Override
    public int getItemViewType(int position) {
        int returnType;
        if (position == 0) {
            returnType = TYPE_HEADER;
        } else if (position == routes.size() - 1) {
            returnType = TYPE_FOOTER;
        }
        else {
            returnType = TYPE_ITEM;
        }
        return returnType;
    }


    /**
     * The count includes both placeholder rows whenever the list came through updateRoutes with
     * routes in it.
     */
    @Override
    public int getItemCount() {
        return routes.size();
    }

    /**
     * Holder for the placeholder footer row; onBindViewHolder only ever clears footerText.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout footerLayout;
        public TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerLayout = (LinearLayout)itemView.findViewById(R.id.LLFooter);
            footerText = (TextView)itemView.findViewById(R.id.tv01);
            TextView footerText2 = (TextView)itemView.findViewById(R.id.tv02);
            footerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String resourceName = context.getResources().getResourceName(v.getId());
            int id = v.getId();
        }
    }

    /**
     * Holder for the placeholder header row; onBindViewHolder empties headerText and hides it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout headerLayout;
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout)itemView.findViewById(R.id.LLHeader);
            headerText = (TextView)itemView.findViewById(R.id.tv01);
            TextView headerText2 = (TextView)itemView.findViewById(R.id.tv02);
            headerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String resourceName = context.getResources().getResourceName(v.getId());
            int id = v.getId();
        }
    }

    /**
     * Holder for the sticky header; headerText is set by onBindHeaderViewHolder for each group.
     */
    public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView headerText;
        public AppCompatImageButton favoriteButton;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headerText = (TextView) itemView.findViewById(R.id.tvHeader);
            favoriteButton = (AppCompatImageButton) itemView.findViewById(R.id.btnFavorite);
            // This second lookup replaces the first, so favoriteButton ends up referring to the
            // btnFavoriteBorder view.
            favoriteButton = (AppCompatImageButton) itemView.findViewById(R.id.btnFavoriteBorder);
        }
    }

    /**
     * Holder for one route row; bodyLayout carries the click, long-click and touch listeners, all
     * implemented here.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        public TextView routeNumberView;
        public TextView regionView;
        public TextView routeTypeView;
        public TextView infoView;
        public TextView timeView;
        public TextView stationView;
        public TextView dateView;
        public LinearLayout bodyLayout;
        public LinearLayout subLayout;

        public RouteViewHolder(View itemView) {
            super(itemView);
            bodyLayout = (LinearLayout)itemView.findViewById(R.id.LLBody);
            subLayout = (LinearLayout)itemView.findViewById(R.id.LLSub);
            routeNumberView = (TextView)itemView.findViewById(R.id.tvRouteNumber);
            regionView = (TextView)itemView.findViewById(R.id.tvRegion);
            routeTypeView = (TextView)itemView.findViewById(R.id.tvRouteType);
            stationView = (TextView)itemView.findViewById(R.id.tvStation);
            infoView = (TextView)itemView.findViewById(R.id.tvInfo);
            timeView = (TextView)itemView.findViewById(R.id.tvTime);
            dateView = (TextView)itemView.findViewById(R.id.tvDate);

            bodyLayout.setOnClickListener(this);
            bodyLayout.setOnLongClickListener(this);
            bodyLayout.setOnTouchListener(this);
        }

        /**
         * Ignores clicks while the holder has no adapter position, such as during removal. The
         * route is sent as the "VO" extra, so RouteInfo must be Parcelable or the cast throws.
         * Navigation comes before the database write, so a failed write, logged and swallowed in
         * the catch, doesn't stop the screen from opening.
         */
        @Override
        public void onClick(View v) {
            String resourceName = context.getResources().getResourceName(v.getId());
            int position = getAdapterPosition();

            if(position == RecyclerView.NO_POSITION)
                return;
            RouteInfo info = routes.get(position);
            int id = v.getId();
            // Only bodyLayout registers this listener, so the check passes for every call here.
            if(id == R.id.LLBody) {
                String kind = TextUtils.isEmpty(info.region) ? "" : info.region;

                if(!TextUtils.isEmpty(kind)) {
                    Intent intent;
                    // The metro screen is chosen only for region "000", and any other non-empty
                    // region opens the general route screen.
                    if("000".equals(kind)) { //지하철
                        intent = new Intent(context, MetroRouteReal.class);
                    }
                    else {
                        intent = new Intent(context, RouteRealMain.class);
                    }
                    intent.putExtra("VO", (Parcelable)info);
                    context.startActivity(intent);

                    ((BaseActivity)context).overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);

                    BookMarkDb bookMarkDb = BookMarkDb.getInstance(context);
                    String query = null;

                    try {
                        // SQLite's insert or replace deletes any existing row that would break a
                        // uniqueness constraint before inserting. There are thirty placeholders
                        // for the thirty bound values, and regdate is filled by SQLite with the
                        // current local time.
                        query = "insert or replace into " + bookMarkDb.tableName +
                                "( region, routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass,\t" +
                                "routeDirection, routeArea, distance, drivingCount, weekInterval,\t" +
                                "saturInterval, holiInterval, startStationId,\tstartStation, lastStationId, lastStation,\t" +
                                "turnStationId, turnStation, weekStartTime,\tweekLastTime, saturStartTime, saturLastTime,\t" +
                                "holiStartTime, holiLastTime, company, tel, fax, routeTemp, regdate )  " +
                                "values (" +
                                "?,?,?,?,?,?,?,?,?,?," +
                                "?,?,?,?,?,?,?,?,?,?," +
                                "?,?,?,?,?,?,?,?,?,?" +
                                ", datetime('now', 'localtime')" + ");";

                        // The order must match the column list: region and routeType go
                        // first. Region, routeId and routeIdSub store "" when empty; the
                        // other columns store NULL.
                        Object[] values = {
                                TextUtils.isEmpty(info.region) ? "" : info.region,
                                TextUtils.isEmpty(info.routeType) ? null : info.routeType,
                                TextUtils.isEmpty(info.routeId) ? "" : info.routeId,
                                TextUtils.isEmpty(info.routeIdSub) ? "" : info.routeIdSub,
                                TextUtils.isEmpty(info.routeNumber) ? null : info.routeNumber,
                                TextUtils.isEmpty(info.routeNumberSub) ? null : info.routeNumberSub,
                                TextUtils.isEmpty(info.routeClass) ? null : info.routeClass,
                                TextUtils.isEmpty(info.routeDirection) ? null : info.routeDirection,
                                TextUtils.isEmpty(info.routeArea) ? null : info.routeArea,
                                TextUtils.isEmpty(info.distance) ? null : info.distance,
                                TextUtils.isEmpty(info.drivingCount) ? null : info.drivingCount,
                                TextUtils.isEmpty(info.weekInterval) ? null : info.weekInterval,
                                TextUtils.isEmpty(info.saturInterval) ? null : info.saturInterval,
                                TextUtils.isEmpty(info.holiInterval) ? null : info.holiInterval,
                                TextUtils.isEmpty(info.startStationId) ? null : info.startStationId,
                                TextUtils.isEmpty(info.startStation) ? null : info.startStation,
                                TextUtils.isEmpty(info.lastStationId) ? null : info.lastStationId,
                                TextUtils.isEmpty(info.lastStation) ? null : info.lastStation,
                                TextUtils.isEmpty(info.turnStationId) ? null : info.turnStationId,
                                TextUtils.isEmpty(info.turnStation) ? null : info.turnStation,
                                TextUtils.isEmpty(info.weekStartTime) ? null : info.weekStartTime,
                                TextUtils.isEmpty(info.weekLastTime) ? null : info.weekLastTime,
                                TextUtils.isEmpty(info.saturStartTime) ? null : info.saturStartTime,
                                TextUtils.isEmpty(info.saturLastTime) ? null : info.saturLastTime,
                                TextUtils.isEmpty(info.holiStartTime) ? null : info.holiStartTime,
                                TextUtils.isEmpty(info.holiLastTime) ? null : info.holiLastTime,
                                TextUtils.isEmpty(info.company) ? null : info.company,
                                TextUtils.isEmpty(info.tel) ? null : info.tel,
                                TextUtils.isEmpty(info.fax) ? null : info.fax,
                                TextUtils.isEmpty(info.routeTemp) ? null : info.routeTemp
                        };

                        bookMarkDb.database.execSQL(query, values);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Returning true consumes every long press, so the click handler doesn't also run
         * afterwards, even for rows without history.
         */
        @Override
        public boolean onLongClick(View v) {
            String resourceName = context.getResources().getResourceName(v.getId());
            int position = getAdapterPosition();

            if(position == RecyclerView.NO_POSITION) {
                return true;
            }
            RouteInfo info = routes.get(position);

            int id = v.getId();
            if(id == R.id.LLBody) {
                // Only search-history rows offer deletion; the dialog names the row by its main
                // and sub route numbers.
                if(!TextUtils.isEmpty(info.historyKey)) {
                    int historyId = info.id;
                    String name = info.routeNumber;
                    String code = info.routeNumberSub;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String message = "\n[ " + name + code + " ]\n\n" + context.getString(R.string.msg_del_history);
                    builder.setMessage(message).setCancelable(false)
                            .setPositiveButton(context.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, final int id) {
                                            BookMarkDb bookMarkDb = BookMarkDb.getInstance(context);
                                            try {
                                                String query = "delete from " + bookMarkDb.tableName + " where id ='" + historyId + "';";
                                                bookMarkDb.database.execSQL(query);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The row at the position captured at long-press time
                                            // is removed from the list whether or not the delete
                                            // succeeded, since the catch above only logs.
                                            routes.remove(position);
                                            notifyDataSetChanged();
                                        }
                                    });
                    builder.setNegativeButton(context.getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The message view is looked up only after show(), and its text is resized to
                    // 14dp.
                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            }

            return true;
        }

        /**
         * The first touch after an update calls prepareScreen and clears the shared flag.
         * Returning false in both branches lets the touch go on to the click and long-click
         * handlers.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (needsRefresh) {
                RouteUtils.prepareScreen((BaseActivity) context);
                needsRefresh = false;
                return false;
            }

            return false;
        }
    }
}
