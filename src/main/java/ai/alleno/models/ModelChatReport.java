/*
 * Holds a message id, an assessment id and three text fields, and flattens them to a Parcel so a
 * report can be passed between components and rebuilt.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelChatReport implements Parcelable {

    private long messageId;
    private String suggestion;
    private String medication;
    private String extra;
    private long assessmentId;

    /**
     * The parameter order (messageId, assessmentId, then the three strings) differs from the
     * Parcel order, where assessmentId comes last. Match fields by name, not position, when
     * changing either.
     */
    public ModelChatReport(long messageId, long assessmentId, String suggestion, String medication, String extra) {
        this.messageId = messageId;
        this.assessmentId = assessmentId;
        this.suggestion = suggestion;
        this.medication = medication;
        this.extra = extra;
    }

    /**
     * All fields start null or 0; setters fill them one at a time.
     */
    public ModelChatReport() {
    }

    /**
     * Mirrors writeToParcel: long, string, string, string, long. Swapping the two longs would not
     * fail at runtime but would silently exchange the message and assessment ids.
     */
    protected ModelChatReport(Parcel in) {
        messageId = in.readLong();
        suggestion = in.readString();
        medication = in.readString();
        extra = in.readString();
        assessmentId = in.readLong();
    }

    public static final Creator<ModelChatReport> CREATOR = new Creator<ModelChatReport>() {
        @Override
        public ModelChatReport createFromParcel(Parcel in) {
            return new ModelChatReport(in);
        }

        @Override
        public ModelChatReport[] newArray(int size) {
            return new ModelChatReport[size];
        }
    };

    public long getAssessmentId() {
        return assessmentId;
    }

    public String getExtra() {
        return extra;
    }

    public String getMedication() {
        return medication;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setAssessmentId(long assessmentId) {
        this.assessmentId = assessmentId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each String may be null; Parcel writes a null marker, and readString returns null on the
        // other side.
        dest.writeLong(messageId);
        dest.writeString(suggestion);
        dest.writeString(medication);
        dest.writeString(extra);
        dest.writeLong(assessmentId);
    }
}
