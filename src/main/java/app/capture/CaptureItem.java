/*
 * One entry of the capture history. Kind 0 is a date header; kind 1 is a captured file with its
 * path, a millisecond timestamp and a formatted date label.
 */
package app.capture;

import android.os.Parcel;
import android.os.Parcelable;

public class CaptureItem implements Comparable, Parcelable {
    public long time;
    public String dateLabel;
    public int kind;
    public String path;


    /**
     * Compares the other item's time against this one, so larger timestamps sort first: times 5
     * and 9 come out as 9, 5. Arguments that are not CaptureItems compare as equal.
     */
    @Override
    public int compareTo(Object another) {
        if (another instanceof CaptureItem) {
            CaptureItem item = (CaptureItem) another;
            // newest first
            return Long.compare(item.time, time);
        }
        return 0;
    }

    public CaptureItem() {

    }

    /**
     * Reads in the same order writeToParcel writes: path, time, dateLabel, kind. Changing one
     * order without the other scrambles the fields.
     */
    public CaptureItem(Parcel parcel) {
        path = parcel.readString();
        time = parcel.readLong();
        dateLabel = parcel.readString();
        kind = parcel.readInt();
    }

    public static final Creator<CaptureItem> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new CaptureItem(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new CaptureItem[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeLong(time);
        parcel.writeString(dateLabel);
        parcel.writeInt(kind);
    }
}
