/*
 * Holds one notice record in public mutable fields and carries it across Android Parcels.
 * writeToParcel writes an int followed by seven strings, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. toString prints every field, so a null
 * field shows as the text null.
 */
package app.info;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeInfo  implements Parcelable {
    public int noticeId;
    public String noticeTitle;
    public String content;
    public String url;
    public String readYn;
    public String regDate;
    public String regSelectDate;
    public String regSelectTime;

    /**
     * Leaves noticeId at 0 and every string null; writeString accepts null and readString returns
     * it, so an empty instance still round-trips.
     */
    public NoticeInfo() {}

    /**
     * Must read fields in exactly the order writeToParcel writes them; a field added in one place
     * but not the other shifts every later value into the wrong field.
     */
    public NoticeInfo(Parcel in) {
        noticeId = in.readInt();
        noticeTitle = in.readString();
        content = in.readString();
        url = in.readString();
        readYn = in.readString();
        regDate = in.readString();
        regSelectDate = in.readString();
        regSelectTime = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances; newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("NoticeVo [id=").append(noticeId);
        sb.append(", title=").append(noticeTitle);
        sb.append(", content=").append(content);
        sb.append(", url=").append(url);
        sb.append(", readYn=").append(readYn);
        sb.append(", regDate=").append(regDate);
        sb.append(", regSelectDate=").append(regSelectDate);
        sb.append(", regSelectTime=").append(regSelectTime);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noticeId);
        dest.writeString(noticeTitle);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(readYn);
        dest.writeString(regDate);
        dest.writeString(regSelectDate);
        dest.writeString(regSelectTime);
    }
}
