/*
 * Holds one place result and parcels it together with its optional nested ModelAddress. The
 * four-argument constructor fills only what a search prediction gives: the place id, the primary
 * and secondary text, and the type. The rest, such as fullName, contactNumber, the coordinates and
 * modelAddress, is filled later through setters and stays null or 0.0 until then. The parcel
 * carries seven strings, an int, two doubles and the nested address, read back in that order.
 */
package ai.alleno.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hospital or place from a search or from the recent list: its place id, the primary and
 * secondary text of the prediction, its details and position, and its address when known.
 */
public class ModelGoogleSearch implements Parcelable {

    private String placeId;
    private String primary;
    private String secondary;
    private String fullName;
    private String url;
    private String contactNumber;
    private String address;
    private int type;
    private double latitude;
    private double longitude;
    /**
     * Optional: this stays null unless setModelAddress is called. A null here is written and read
     * back as null.
     */
    private ModelAddress modelAddress;

    public ModelGoogleSearch() {
    }

    /**
     * latitude and longitude stay 0.0 here, so a place built only from a prediction reports 0.0,
     * 0.0 until its details are set.
     */
    public ModelGoogleSearch(String placeId, String primary, String secondary, int type) {
        this.placeId = placeId;
        this.primary = primary;
        this.secondary = secondary;
        this.type = type;
    }

    protected ModelGoogleSearch(Parcel in) {
        placeId = in.readString();
        primary = in.readString();
        secondary = in.readString();
        fullName = in.readString();
        url = in.readString();
        contactNumber = in.readString();
        address = in.readString();
        type = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // readParcelable needs a class loader that can find ModelAddress; passing
        // ModelAddress.class.getClassLoader() lets it rebuild the nested object. A null that
        // writeParcelable wrote comes back as null.
        modelAddress = in.readParcelable(ModelAddress.class.getClassLoader());
    }

    public static final Creator<ModelGoogleSearch> CREATOR = new Creator<ModelGoogleSearch>() {
        @Override
        public ModelGoogleSearch createFromParcel(Parcel in) {
            return new ModelGoogleSearch(in);
        }

        @Override
        public ModelGoogleSearch[] newArray(int size) {
            return new ModelGoogleSearch[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ModelAddress getModelAddress() {
        return modelAddress;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setModelAddress(ModelAddress modelAddress) {
        this.modelAddress = modelAddress;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(primary);
        dest.writeString(secondary);
        dest.writeString(fullName);
        dest.writeString(url);
        dest.writeString(contactNumber);
        dest.writeString(address);
        dest.writeInt(type);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // writeParcelable records the nested object's class name before its fields and passes
        // flags through, so the reader can pick the matching CREATOR. This must stay the last
        // write to match the reader.
        dest.writeParcelable(modelAddress, flags);
    }
}
