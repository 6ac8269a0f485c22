/*
 * Holds a title, an int id, a type, a PDF download path and a timestamp, all but the id as
 * strings, and implements Parcelable so it can be passed between Android components; only the
 * no-argument constructor is public, so callers fill it through setters.
 */
package ai.alleno.models.ui.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAssessmentHistory implements Parcelable {
    private String title;
    /**
     * An int here, unlike the long id in ModelAssessment, so the parcel carries it with writeInt
     * and readInt.
     */
    private int id;
    private String type;
    private String pdfDownloadPath;
    private String timeStamp;

    public ModelAssessmentHistory() {
    }

    public int getId() {
        return id;
    }

    public String getPdfDownloadPath() {
        return pdfDownloadPath;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPdfDownloadPath(String pdfDownloadPath) {
        this.pdfDownloadPath = pdfDownloadPath;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, id, type, pdfDownloadPath, then timeStamp; the Parcel constructor must read
     * them in that order or the strings land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeString(pdfDownloadPath);
        parcel.writeString(timeStamp);
    }

    protected ModelAssessmentHistory(Parcel in) {
        title = in.readString();
        id = in.readInt();
        type=in.readString();
        pdfDownloadPath=in.readString();
        timeStamp=in.readString();


    }

    /**
     * Static creator Android uses to rebuild instances from the parcel.
     */
    public static final Parcelable.Creator<ModelAssessmentHistory> CREATOR = new Parcelable.Creator<ModelAssessmentHistory>() {
        @Override
        public ModelAssessmentHistory createFromParcel(Parcel source) {
            return new ModelAssessmentHistory(source);
        }

        @Override
        public ModelAssessmentHistory[] newArray(int size) {
            return new ModelAssessmentHistory[size];
        }
    };
}
