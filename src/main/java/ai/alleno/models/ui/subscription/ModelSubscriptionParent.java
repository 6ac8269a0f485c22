/*
 * Bundles a subscription summary (a flag, counts, space figures and an expiry string) with a list
 * of ModelSubHistory entries and lets Android pass the whole tree in one Parcel. The list is
 * written with writeTypedList and rebuilt with ModelSubHistory.CREATOR, so each entry uses
 * ModelSubHistory's own parcel layout nested inside this one. Only the no-argument constructor is
 * public, so instances are filled through setters before being parceled.
 */
package ai.alleno.models.ui.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelSubscriptionParent implements Parcelable{
    /**
     * assessment and total are ints while space and the two totals are longs; the parcel methods
     * use writeInt or writeLong to match each type.
     */
    private int assessment,total;
    private long space,totalSpace,totalAssessment;
    private boolean subscription;
    private String expiryTime;
    /**
     * Null until setHistoryArrayList is called; the getter returns this same list object, so a
     * caller's changes to it show up here.
     */
    private ArrayList<ModelSubHistory> historyArrayList;

    public ModelSubscriptionParent() {
    }

    public int getAssessment() {
        return assessment;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public ArrayList<ModelSubHistory> getHistoryArrayList() {
        return historyArrayList;
    }

    public long getSpace() {
        return space;
    }

    public int getTotal() {
        return total;
    }

    public long getTotalAssessment() {
        return totalAssessment;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setAssessment(int assessment) {
        this.assessment = assessment;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setHistoryArrayList(ArrayList<ModelSubHistory> historyArrayList) {
        this.historyArrayList = historyArrayList;
    }

    public void setSpace(long space) {
        this.space = space;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalAssessment(long totalAssessment) {
        this.totalAssessment = totalAssessment;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flag goes out as a single byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (subscription?1:0));
        parcel.writeInt(assessment);
        parcel.writeLong(space);
        parcel.writeLong(totalSpace);
        parcel.writeLong(totalAssessment);
        parcel.writeInt(total);
        parcel.writeString(expiryTime);
        // A null list is written as a length of -1 and createTypedArrayList reads that back as
        // null, so an unset history returns as null rather than as an empty list.
        parcel.writeTypedList(historyArrayList);
    }

    protected ModelSubscriptionParent(Parcel in) {
        // Any nonzero byte counts as true, which covers the 1 written for true above.
        this.subscription =in.readByte()!=0;
        this.assessment =in.readInt();
        this.space=in.readLong();
        this.totalSpace=in.readLong();
        this.totalAssessment =in.readLong();
        this.total=in.readInt();
        this.expiryTime = in.readString();
        // Must stay the last read to match writeToParcel; entries come back as new ModelSubHistory
        // objects built by its CREATOR.
        this.historyArrayList = in.createTypedArrayList(ModelSubHistory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelSubscriptionParent> CREATOR = new Creator<ModelSubscriptionParent>() {
        @Override
        public ModelSubscriptionParent createFromParcel(Parcel in) {
            return new ModelSubscriptionParent(in);
        }

        @Override
        public ModelSubscriptionParent[] newArray(int size) {
            return new ModelSubscriptionParent[size];
        }
    };
}
