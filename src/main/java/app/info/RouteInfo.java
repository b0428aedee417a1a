/*
 * Holds a flat set of public fields that the bookmark store, Parcel passing and clone all treat as
 * one unit. Java serialization carries every field, including the nested route and station
 * records, both into BookMarkDb's data BLOB and through writeToParcel and CREATOR. Fields get no
 * checks on content; numeric fields default to 0 and object fields to null until filled.
 */
package app.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** One route, stop or arrival record: what the route DB, the bus endpoints and the bookmarks hold. */
public class RouteInfo implements Parcelable, Serializable, Cloneable {
    /**
     * Fixed so that BLOBs saved by BookMarkDb still read back after compatible edits; a changed
     * value makes old rows come back as empty RouteInfo objects.
     */
    private static final long serialVersionUID = 1L;

    public String apiVersion;
    public String arrivalAlert;
    public String arrivalInfo;
    public String arrivalKey1;
    public String arrivalKey2;
    public String arrivalStatus;
    public String arrivalStatus1;
    public String arrivalStatus2;
    public String arrivalTime;
    public String arrivalTime1;
    public String arrivalTime2;
    public String busArrivalId;
    public String busRemark;
    public String busType1;
    public String busType2;
    public String cityCode;
    public String code;
    public String company;
    public String congestion1;
    public String congestion2;
    public String congestionCode;
    public String congestionText;
    public String contentColorHex;
    public String cumulativeDistance;
    public String cumulativeInfo;
    public String currentStationName1;
    public String currentStationName2;
    public String currentStop;
    public String departureTime;
    public String destination;
    public String detailInfo;
    public String detailLink;
    public String direction;
    public String distance;
    public String distance1;
    public String distance2;
    public double distanceFromCenter;
    public String distanceMeters;
    public String drivingCount;
    public String endStation;
    public String endStopName;
    public String eventFlag;
    public String fax;
    public String hasBus;
    public String historyDate;
    public String historyKey;
    public String historyNote;
    public String holiInterval;
    public String holiLastTime;
    public String holiStartTime;
    public String hour;
    /**
     * BookMarkDb.rows overwrites it with the row id.
     */
    public int id;
    public String interval;
    public String isLast1;
    public String isLast2;
    /**
     * BookMarkDb.rows sets 1 on every row it reads.
     */
    public int itemType;
    public String lastBus;
    public String lastRouteFlag;
    public String lastStation;
    public String lastStationId;
    public String lastStopId;
    public String lastStopName;
    public double latitude;
    public double latX;
    public String locationNo;
    public double longitude;
    public double longY;
    public String lowFloor;
    public int matched;
    public String message1;
    public String message2;
    public String nextStationName;
    public String nextStationName1;
    public String nextStationName2;
    public String odsaystationid;
    /**
     * Place in the bookmark list: insert stores it as sort when keepOrder is set, and rows fills
     * it back from sort.
     */
    public int order;
    public String plateNo;
    /**
     * Stored with null turned into '' in BookMarkDb, so a null here and '' match the same rows.
     */
    public String region;
    public String regionCode;
    public String regionName;
    public String remainingStops;
    public String remainingTime;
    public String remainingTimeText;
    public String remainSeat1;
    public String remainSeat2;
    public String remainSeats;
    public String remainStops1;
    public String remainStops2;
    public String remark;
    /**
     * Nested record, serialized with its owner; clone shares it rather than copying it.
     */
    public RouteInfo route;
    public String routeArea;
    public String routeClass;
    public String routeCode;
    public String routeDirection;
    public String routeExplain;
    public String routeExtra;
    public String routeId;
    public String routeIdSub;
    public String routeKey;
    public String routeKind;
    public String routeName;
    public String routeNo;
    public String routeNote;
    public String routeNumber;
    public String routeNumberSub;
    public String routeSeq;
    public String routeSubId;
    public String routeTemp;
    public String routeTitle;
    public String routeType;
    public String saturInterval;
    public String saturLastTime;
    public String saturStartTime;
    /**
     * savedDate, savedDateTime and savedTime are split from the row's regdate by BookMarkDb.rows.
     */
    public String savedDate;
    public String savedDateTime;
    public String savedTime;
    /**
     * saveKey and saveValue are overwritten from the row's columns on read.
     */
    public String saveKey;
    public String saveValue;
    public String serviceId;
    public String startLastStationName;
    public String startStation;
    public String startStationId;
    public String startStopId;
    public String startStopName;
    /**
     * Shared between clones, like route.
     */
    public RouteInfo station;
    public String stationArea;
    public String stationDetail1;
    public String stationDetail2;
    public String stationDetail3;
    public String stationId;
    public String stationIdSub;
    public String stationName;
    public String stationOrder;
    public String stationOverride;
    public String stationQr;
    public String stationTemp;
    public String stationType;
    public String statusPrefix1;
    public String statusPrefix2;
    public String stopExtra;
    public String stopFlag;
    public String stopId;
    public String stopMemo;
    public String stopName;
    public String stopNumber;
    public String stopOrder;
    public String subtitle;
    public String tel;
    public String titleColorHex;
    public String titleSuffix;
    public String turnStation;
    public String turnStationId;
    public String turnStopId;
    public String turnSub;
    public String turnText;
    public String vehicleId;
    public String vehicleInfo;
    public String vehicleInfoA;
    public String vehicleInfoC;
    public String vehicleNumber1;
    public String vehicleNumber2;
    /**
     * Holds the title passed to insert once the row is read back.
     */
    public String viewName;
    public String weekInterval;
    public String weekLastTime;
    public String weekStartTime;

    /**
     * Shallow copy: primitives and string references are copied, while nested route and station
     * point to the same objects.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes in as one Serializable, so flags are unused and the parcel size
        // grows with the nested records.
        dest.writeSerializable(this);
    }

    public static final Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {
        @Override
        public RouteInfo createFromParcel(Parcel in) {
            // Reads back what writeToParcel wrote; the cast matches the single writeSerializable
            // call.
            return (RouteInfo) in.readSerializable();
        }

        @Override
        public RouteInfo[] newArray(int size) {
            return new RouteInfo[size];
        }
    };
}
