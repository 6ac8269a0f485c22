/*
 * Holds a message with database and message ids, a selectable int, and optionally an assessment
 * id, a list of ModelOptions and a click type. Only message, databaseId, selectable and messageId
 * go through the Parcel, in that order. The other three fields return to their defaults after a
 * round trip.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelChatOptional implements Parcelable {

    private String message;
    private long databaseId;
    private int selectable;
    private long messageId;

    private long assessmentId;
    /**
     * Set only through setArrayListOptions; no constructor fills it, so it is null by default.
     */
    private ArrayList<ModelOptions> arrayListOptions;
    private int typeOfClick;

    /**
     * Sets just the message and assessmentId; the ids and selectable stay 0 and the options list
     * stays null until setters run.
     */
    public ModelChatOptional(String message, long assessmentId) {
        this.message = message;
        this.assessmentId = assessmentId;
    }

    /**
     * Leaves assessmentId at 0, which is also what any copy rebuilt from a Parcel has.
     */
    public ModelChatOptional(String message) {
        this.message = message;
    }

    public ModelChatOptional() {
    }

    /**
     * Private, so Parcel-built instances come only through CREATOR; it reads string, long, int,
     * long to mirror writeToParcel.
     */
    private ModelChatOptional(Parcel in) {
        message = in.readString();
        databaseId = in.readLong();
        selectable = in.readInt();
        messageId = in.readLong();
    }

    public static final Creator<ModelChatOptional> CREATOR = new Creator<ModelChatOptional>() {
        @Override
        public ModelChatOptional createFromParcel(Parcel in) {
            return new ModelChatOptional(in);
        }

        @Override
        public ModelChatOptional[] newArray(int size) {
            return new ModelChatOptional[size];
        }
    };

    public ArrayList<ModelOptions> getArrayListOptions() {
        return arrayListOptions;
    }

    public long getAssessmentId() {
        return assessmentId;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getMessage() {
        return message;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getSelectable() {
        return selectable;
    }

    public int getTypeOfClick() {
        return typeOfClick;
    }

    public void setArrayListOptions(ArrayList<ModelOptions> arrayListOptions) {
        this.arrayListOptions = arrayListOptions;
    }

    public void setAssessmentId(long assessmentId) {
        this.assessmentId = assessmentId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setSelectable(int selectable) {
        this.selectable = selectable;
    }

    public void setTypeOfClick(int typeOfClick) {
        this.typeOfClick = typeOfClick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeLong(databaseId);
        dest.writeInt(selectable);
        dest.writeLong(messageId);
    }
}
