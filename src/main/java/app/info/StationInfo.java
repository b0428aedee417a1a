/*
 * Holds one subway-station record as thirty-three public string fields and carries it either
 * through Android Parcels or through Java serialization. writeToParcel and the Parcel constructor
 * must list the fields in identical order, because a Parcel holds only values, not names. toString
 * prints every field under an upper-case key that differs from the Java field name.
 */
package app.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Java serialization covers all of these fields by default. Because no serialVersionUID is
 * declared, the JVM derives one from the class shape, so adding, removing or retyping a field
 * makes previously serialized data unreadable.
 */
public class StationInfo implements Parcelable, Serializable {
    public String stationCode;// 역코드
    public String stationName;// 한글이름
    public String stationNameEng;// 영문이름
    public String lineNumber;// 호선번호
    public String frCode;// fr코드
    public String cyberStationCode;// 사이버 역코드
    public String branchOfficeCode;// 사업소 코드
    public String branchOfficeName;// 사업소 이름
    public String regDate;// 등록일자
    public String tel;// 전화번호
    public String fax;// 팩스번호
    public String postCode;// 우편번호
    public String address;// 주소
    public String postCodeEng;// 우편번호
    public String addressEng;// 영문주소
    public String minwon;// 민원
    public String infoDesk;// 안내데스크
    public String culture;// 문화
    public String ticket;// 매표
    public String obstacle;
    public String meetPlace;// 만남의 장소
    public String parking;// 주차장
    public String bicycle;// 자전거
    public String muin;// 무인
    public String office;
    public String nursing;// 수유실
    public String elevator;// 엘리베이터
    public String escalator;// 에스컬레이터
    public String wheelchair;// 휠체어
    public String speedGate;// 스피드게이트
    public String toilet;// 화장실
    public String stationNameHan;
    public String ureCode;

    /**
     * Leaves every field null; writeString and readString both carry null, so a partly filled
     * station survives the Parcel round trip.
     */
    public StationInfo() {}

    /**
     * The read order here mirrors writeToParcel one to one, from stationCode to ureCode. If a
     * field is inserted in only one of the two lists, every later field receives its neighbour's
     * value; for example, dropping tel here would put the fax string into tel.
     */
    public StationInfo(Parcel in) {
        stationCode = in.readString();
        stationName = in.readString();
        stationNameEng = in.readString();
        lineNumber = in.readString();
        frCode = in.readString();
        cyberStationCode = in.readString();
        branchOfficeCode = in.readString();
        branchOfficeName = in.readString();
        regDate = in.readString();
        tel = in.readString();
        fax = in.readString();
        postCode = in.readString();
        address = in.readString();
        postCodeEng = in.readString();
        addressEng = in.readString();
        minwon = in.readString();
        infoDesk = in.readString();
        culture = in.readString();
        ticket = in.readString();
        obstacle = in.readString();
        meetPlace = in.readString();
        parking = in.readString();
        bicycle = in.readString();
        muin = in.readString();
        office = in.readString();
        nursing = in.readString();
        elevator = in.readString();
        escalator = in.readString();
        wheelchair = in.readString();
        speedGate = in.readString();
        toilet = in.readString();
        stationNameHan = in.readString();
        ureCode = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling;
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<StationInfo> CREATOR = new Creator<StationInfo>() {
        @Override
        public StationInfo createFromParcel(Parcel in) {
            return new StationInfo(in);
        }

        @Override
        public StationInfo[] newArray(int size) {
            return new StationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened form carries no file descriptors, which holds because every
        // field is a plain string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the same order the Parcel constructor reads them; any new field
        // must go at the same position in both lists, and also into toString if it should be
        // printed.
        dest.writeString(stationCode);
        dest.writeString(stationName);
        dest.writeString(stationNameEng);
        dest.writeString(lineNumber);
        dest.writeString(frCode);
        dest.writeString(cyberStationCode);
        dest.writeString(branchOfficeCode);
        dest.writeString(branchOfficeName);
        dest.writeString(regDate);
        dest.writeString(tel);
        dest.writeString(fax);
        dest.writeString(postCode);
        dest.writeString(address);
        dest.writeString(postCodeEng);
        dest.writeString(addressEng);
        dest.writeString(minwon);
        dest.writeString(infoDesk);
        dest.writeString(culture);
        dest.writeString(ticket);
        dest.writeString(obstacle);
        dest.writeString(meetPlace);
        dest.writeString(parking);
        dest.writeString(bicycle);
        dest.writeString(muin);
        dest.writeString(office);
        dest.writeString(nursing);
        dest.writeString(elevator);
        dest.writeString(escalator);
        dest.writeString(wheelchair);
        dest.writeString(speedGate);
        dest.writeString(toilet);
        dest.writeString(stationNameHan);
        dest.writeString(ureCode);
    }

    @Override
    public String toString() {
        // Builds a single line of the form StationInfoVo{STATION_CD='…', …}. Each value is wrapped
        // in single quotes and separated by a comma and a space. A null field prints as 'null', so
        // stationCode == null gives STATION_CD='null'. The keys are fixed text, not derived from
        // the field names, so renaming a field leaves its key unchanged.
        final StringBuffer sb = new StringBuffer();
        sb.append("StationInfoVo{");
        sb.append("STATION_CD='").append(stationCode).append('\'');
        sb.append(", STATION_NM='").append(stationName).append('\'');
        sb.append(", STATION_NM_ENG='").append(stationNameEng).append('\'');
        sb.append(", LINE_NUM='").append(lineNumber).append('\'');
        sb.append(", FR_CODE='").append(frCode).append('\'');
        sb.append(", CYBER_ST_CODE='").append(cyberStationCode).append('\'');
        sb.append(", BRANCH_OFFICE_CODE='").append(branchOfficeCode).append('\'');
        sb.append(", BRANCH_OFFICE_NM='").append(branchOfficeName).append('\'');
        sb.append(", REGIDATE='").append(regDate).append('\'');
        sb.append(", TEL='").append(tel).append('\'');
        sb.append(", FAX='").append(fax).append('\'');
        sb.append(", POST_CODE='").append(postCode).append('\'');
        sb.append(", ADDRESS='").append(address).append('\'');
        sb.append(", POST_CODE_ENG='").append(postCodeEng).append('\'');
        sb.append(", ADDRESS_ENG='").append(addressEng).append('\'');
        sb.append(", MINWON='").append(minwon).append('\'');
        sb.append(", INFOTESK='").append(infoDesk).append('\'');
        sb.append(", CULTURE='").append(culture).append('\'');
        sb.append(", TICKET='").append(ticket).append('\'');
        sb.append(", OBSTACLE='").append(obstacle).append('\'');
        sb.append(", MEETPLACE='").append(meetPlace).append('\'');
        sb.append(", PARKING='").append(parking).append('\'');
        sb.append(", BICYCLE='").append(bicycle).append('\'');
        sb.append(", MUIN='").append(muin).append('\'');
        sb.append(", OFFICE='").append(office).append('\'');
        sb.append(", NURSING='").append(nursing).append('\'');
        sb.append(", ELEVATOR='").append(elevator).append('\'');
        sb.append(", ESCALATOR='").append(escalator).append('\'');
        sb.append(", WHEELCHAIR='").append(wheelchair).append('\'');
        sb.append(", SPEEDNATE='").append(speedGate).append('\'');
        sb.append(", TOILET='").append(toilet).append('\'');
        sb.append(", STATION_NM_HAN='").append(stationNameHan).append('\'');
        sb.append(", URE='").append(ureCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
