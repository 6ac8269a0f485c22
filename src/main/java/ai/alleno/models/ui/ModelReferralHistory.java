/*
 * Holds a profile picture, name and date as strings plus an int status, and is Parcelable so it
 * can be passed between Android components; writeToParcel and the Parcel constructor use the same
 * order of three strings followed by the int.
 */
package ai.alleno.models.ui;

import android.os.Parcel;
import android.os.Parcelable;

public  class ModelReferralHistory implements Parcelable {
    private String profilePic;
    private String name;
    private String date;
    private int status;

    /**
     * The only public constructor, so callers must supply all four values; none of them is
     * checked, and status can be any int.
     */
    public ModelReferralHistory(String profilePic, String name, String date, int status) {
        this.profilePic = profilePic;
        this.name = name;
        this.date = date;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getStatus() {
        return status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here (profilePic, name, date, status) must match the Parcel constructor exactly,
     * since a parcel stores values without their names.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.profilePic);
        parcel.writeString(this.name);
        parcel.writeString(this.date);
        parcel.writeInt(status);
    }

    protected ModelReferralHistory(Parcel in) {
        this.profilePic = in.readString();
        this.name = in.readString();
        this.date = in.readString();
        this.status=in.readInt();
    }

    /**
     * Static creator Android uses to rebuild instances; it routes each parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<ModelReferralHistory> CREATOR = new Parcelable.Creator<ModelReferralHistory>() {
        @Override
        public ModelReferralHistory createFromParcel(Parcel source) {
            return new ModelReferralHistory(source);
        }

        @Override
        public ModelReferralHistory[] newArray(int size) {
            return new ModelReferralHistory[size];
        }
    };
}
