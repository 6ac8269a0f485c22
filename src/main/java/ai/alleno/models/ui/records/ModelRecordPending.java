/*
 * Holds a pending item's id, title, date, uploaded flag and its list of ModelAttachment entries,
 * and parcels them in one fixed order. The attachment list goes last and is rebuilt with
 * ModelAttachment.CREATOR, so its layout follows ModelAttachment's own writeToParcel.
 */
package ai.alleno.models.ui.records;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelRecordPending implements Parcelable {

    public static final Creator<ModelRecordPending> CREATOR = new Creator<ModelRecordPending>() {
        @Override
        public ModelRecordPending createFromParcel(Parcel in) {
            return new ModelRecordPending(in);
        }

        @Override
        public ModelRecordPending[] newArray(int size) {
            return new ModelRecordPending[size];
        }
    };
    private long pendingId;
    private String title, date;
    private ArrayList<ModelAttachment> attachments;
    private boolean uploaded;

    protected ModelRecordPending(Parcel in) {
        pendingId = in.readLong();
        title = in.readString();
        date = in.readString();
        // The uploaded flag is a single byte; any nonzero value reads as true.
        uploaded = in.readByte() != 0;
        attachments = in.createTypedArrayList(ModelAttachment.CREATOR);
    }

    public ModelRecordPending() {
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show here; uploaded starts
     * false.
     */
    public ModelRecordPending(long pendingId, String title, String date, ArrayList<ModelAttachment> attachments) {
        this.pendingId = pendingId;
        this.title = title;
        this.date = date;
        this.attachments = attachments;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<ModelAttachment> getArrayListChild() {
        return attachments;
    }

    public void setArrayListChild(ArrayList<ModelAttachment> attachments) {
        this.attachments = attachments;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getId() {
        return pendingId;
    }

    public void setId(long pendingId) {
        this.pendingId = pendingId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pendingId);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeByte((byte) (uploaded ? 1 : 0));
        // A null list is written as a marker and read back as null, not as an empty list.
        dest.writeTypedList(attachments);
    }
}
