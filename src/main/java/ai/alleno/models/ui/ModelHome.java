/*
 * Carries a group of state values (an assessment expiry string and id, a notification count and
 * nine boolean flags) and lets Android pass them between components as a Parcelable. Setters and
 * getters only store and return values. writeToParcel flattens the fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * lists must stay in step whenever a field is added or moved.
 */
package ai.alleno.models.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelHome implements Parcelable {
    /**
     * Kept as a string and never parsed here; it may be null, which writeString and readString
     * carry through a parcel.
     */
    private String assessmentExpiryTime;
    private long assessmentId;
    private boolean assessmentNoFound;
    private int notificationCount;
    private boolean dialogOpen;
    private boolean thirdImageChange;
    private boolean hasEmergency;
    private boolean hasRecordShare;
    private boolean hasVitalShare;
    private boolean hasRecordOpen;
    private boolean hasVitalOpen;
    private boolean hasHospitalOpen;

    public String getAssessmentExpiryTime() {
        return assessmentExpiryTime;
    }

    public long getAssessmentId() {
        return assessmentId;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public boolean isAssessmentNoFound() {
        return assessmentNoFound;
    }

    public boolean isDialogOpen() {
        return dialogOpen;
    }

    public boolean isHasEmergency() {
        return hasEmergency;
    }

    public boolean isHasHospitalOpen() {
        return hasHospitalOpen;
    }

    public boolean isHasRecordOpen() {
        return hasRecordOpen;
    }

    public boolean isHasRecordShare() {
        return hasRecordShare;
    }

    public boolean isHasVitalOpen() {
        return hasVitalOpen;
    }

    public boolean isHasVitalShare() {
        return hasVitalShare;
    }

    public boolean isThirdImageChange() {
        return thirdImageChange;
    }

    public void setAssessmentExpiryTime(String assessmentExpiryTime) {
        this.assessmentExpiryTime = assessmentExpiryTime;
    }

    public void setAssessmentId(long assessmentId) {
        this.assessmentId = assessmentId;
    }

    public void setAssessmentNoFound(boolean assessmentNoFound) {
        this.assessmentNoFound = assessmentNoFound;
    }

    public void setDialogOpen(boolean dialogOpen) {
        this.dialogOpen = dialogOpen;
    }

    public void setHasEmergency(boolean hasEmergency) {
        this.hasEmergency = hasEmergency;
    }

    public void setHasHospitalOpen(boolean hasHospitalOpen) {
        this.hasHospitalOpen = hasHospitalOpen;
    }

    public void setHasRecordOpen(boolean hasRecordOpen) {
        this.hasRecordOpen = hasRecordOpen;
    }

    public void setHasRecordShare(boolean hasRecordShare) {
        this.hasRecordShare = hasRecordShare;
    }

    public void setHasVitalOpen(boolean hasVitalOpen) {
        this.hasVitalOpen = hasVitalOpen;
    }

    public void setHasVitalShare(boolean hasVitalShare) {
        this.hasVitalShare = hasVitalShare;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setThirdImageChange(boolean thirdImageChange) {
        this.thirdImageChange = thirdImageChange;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor, the only content flag Parcelable
     * defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the string, the long, the first flag, the int, then the other eight flags; a boolean
     * has no direct write here, so each one goes out as a byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(assessmentExpiryTime);
        parcel.writeLong(assessmentId);
        parcel.writeByte((byte) (this.assessmentNoFound ? 1 : 0));
        parcel.writeInt(notificationCount);
        parcel.writeByte((byte) (this.dialogOpen ? 1 : 0));
        parcel.writeByte((byte) (this.thirdImageChange ? 1 : 0));
        parcel.writeByte((byte) (this.hasEmergency ? 1 : 0));
        parcel.writeByte((byte) (this.hasRecordShare ? 1 : 0));
        parcel.writeByte((byte) (this.hasVitalShare ? 1 : 0));
        parcel.writeByte((byte) (this.hasRecordOpen ? 1 : 0));
        parcel.writeByte((byte) (this.hasVitalOpen ? 1 : 0));
        parcel.writeByte((byte) (this.hasHospitalOpen ? 1 : 0));
    }

    /**
     * No-argument constructor for building an instance and filling it through setters; every flag
     * starts false, the id and count start at 0, and the string starts null.
     */
    public ModelHome() {
    }

    /**
     * Reads the values back in writeToParcel's order, and any nonzero byte becomes true, so a flag
     * written as 1 returns true. Swapping two reads, for example the int and a byte, would shift
     * every later value and misread the rest of the parcel.
     */
    protected ModelHome(Parcel in) {
        assessmentExpiryTime = in.readString();
        assessmentId = in.readLong();
        this.assessmentNoFound = in.readByte() != 0;
        notificationCount = in.readInt();
        this.dialogOpen = in.readByte() != 0;
        this.thirdImageChange = in.readByte() != 0;
        this.hasEmergency = in.readByte() != 0;
        this.hasRecordShare=in.readByte() != 0;
        this.hasVitalShare = in.readByte() != 0;
        this.hasRecordOpen = in.readByte() != 0;
        this.hasVitalOpen = in.readByte() != 0;
        this.hasHospitalOpen = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel;
     * createFromParcel delegates to the Parcel constructor, and newArray gives an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<ModelHome> CREATOR = new Parcelable.Creator<ModelHome>() {
        @Override
        public ModelHome createFromParcel(Parcel source) {
            return new ModelHome(source);
        }

        @Override
        public ModelHome[] newArray(int size) {
            return new ModelHome[size];
        }
    };
}
