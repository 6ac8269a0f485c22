/*
 * Holds an assessment's long id, start and end times, title and name, with the times kept as
 * unparsed strings, and is Parcelable so Android can pass it between components. The full
 * constructor and the setters fill the fields, and writeToParcel and the Parcel constructor agree
 * on the order id, startTime, endTime, title, name.
 */
package ai.alleno.models.ui.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAssessment implements Parcelable {
    private long assessmentId;
    private String startTime;
    private String endTime;
    private String title;
    private String name;

    /**
     * Assigns all five values as given with no checks; the no-argument constructor below leaves
     * them at 0 and null instead.
     */
    public ModelAssessment(long assessmentId, String startTime, String endTime, String title, String name) {
        this.assessmentId = assessmentId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.name = name;
    }

    public long getAssessmentId() {
        return assessmentId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setAssessmentId(long assessmentId) {
        this.assessmentId = assessmentId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(assessmentId);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(title);
        parcel.writeString(name);
    }

    public ModelAssessment() {
    }

    /**
     * Reads the long first, then the four strings in writeToParcel's order; reading the id as an
     * int would shift every later read.
     */
    protected ModelAssessment(Parcel in) {
        assessmentId = in.readLong();
        startTime = in.readString();
        endTime = in.readString();
        title = in.readString();
        name = in.readString();
    }

    /**
     * Required static creator that Android finds by name to rebuild instances.
     */
    public static final Parcelable.Creator<ModelAssessment> CREATOR = new Parcelable.Creator<ModelAssessment>() {
        @Override
        public ModelAssessment createFromParcel(Parcel source) {
            return new ModelAssessment(source);
        }

        @Override
        public ModelAssessment[] newArray(int size) {
            return new ModelAssessment[size];
        }
    };
}
