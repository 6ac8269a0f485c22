/*
 * Gathers an id, a permanent flag, an expiry day count, from and to strings, six int date parts, a
 * list of Long ids, an all-records flag and a url, and makes them Parcelable. Fields are set one
 * by one through setters after either constructor. writeToParcel writes all fourteen fields in one
 * sequence, and the Parcel constructor reads them back in that same sequence. minDate, arrayList,
 * allRecords and url are declared further down but keep their place in that order.
 */
package ai.alleno.models.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelShareRecords implements Parcelable {
    private long id;
    private boolean permanent;
    private int expireDays ;
    private String from;
    private String to;
    /**
     * The six date parts are plain ints with no range check; they default to 0 until set, and
     * nothing here combines them into a date.
     */
    private int maxYear;
    private int maxMonth;
    private int maxDate;
    private int minYear;
    private int minMonth;

    public void setId(long id) {
        this.id = id;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public void setExpireDays(int expireDays) {
        this.expireDays = expireDays;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    public void setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
    }

    public void setMaxDate(int maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public void setMinMonth(int minMonth) {
        this.minMonth = minMonth;
    }

    public void setMinDate(int minDate) {
        this.minDate = minDate;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up here and in any parcel written afterwards.
     */
    public void setArrayList(ArrayList<Long> arrayList) {
        this.arrayList = arrayList;
    }

    public void setAllRecords(boolean allRecords) {
        this.allRecords = allRecords;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Declared after the setters but still written and read between minMonth and arrayList, so its
     * place in the parcel follows the code in writeToParcel, not this position.
     */
    private int minDate;
    private ArrayList<Long> arrayList;
    private boolean allRecords;
    private String url;

    /**
     * Sets only the id; every other field keeps its default, so the list and strings stay null
     * until their setters run.
     */
    public ModelShareRecords(long id) {
        this.id = id;
    }

    public ArrayList<Long> getArrayList() {
        return arrayList;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public String getFrom() {
        return from;
    }

    public long getId() {
        return id;
    }

    public int getMaxDate() {
        return maxDate;
    }

    public int getMaxMonth() {
        return maxMonth;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public int getMinDate() {
        return minDate;
    }

    public int getMinMonth() {
        return minMonth;
    }

    public int getMinYear() {
        return minYear;
    }

    public String getTo() {
        return to;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAllRecords() {
        return allRecords;
    }

    public boolean isPermanent() {
        return permanent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeByte((byte) (permanent ? 1 : 0));
        parcel.writeInt(expireDays);
        parcel.writeString(from);
        parcel.writeString(to);
        parcel.writeInt(maxYear);
        parcel.writeInt(maxMonth);
        parcel.writeInt(maxDate);
        parcel.writeInt(minYear);
        parcel.writeInt(minMonth);
        parcel.writeInt(minDate);
        // writeList tags each element with its type, which lets readList rebuild the Long values
        // using the class loader given on the reading side.
        parcel.writeList(arrayList);
        parcel.writeByte((byte) (allRecords ? 1 : 0));
        parcel.writeString(url);
    }

    public ModelShareRecords() {
    }

    protected ModelShareRecords(Parcel in) {
        id = in.readLong();
        permanent = in.readByte() != 0;
        this.expireDays = in.readInt();
        this.from = in.readString();
        this.to = in.readString();
        this.maxYear = in.readInt();
        this.maxMonth = in.readInt();
        this.maxDate = in.readInt();
        this.minYear = in.readInt();
        this.minMonth = in.readInt();
        minDate = in.readInt();
        // A fresh list is made first because readList fills an existing list instead of returning
        // one, so after unparcelling the field is never null.
        arrayList = new ArrayList<>();
        in.readList(arrayList,Long.class.getClassLoader());
        allRecords = in.readByte() != 0;
        url = in.readString();
    }

    public static final Parcelable.Creator<ModelShareRecords> CREATOR = new Parcelable.Creator<ModelShareRecords>() {
        @Override
        public ModelShareRecords createFromParcel(Parcel source) {
            return new ModelShareRecords(source);
        }

        @Override
        public ModelShareRecords[] newArray(int size) {
            return new ModelShareRecords[size];
        }
    };
}
