/*
 * Holds one address and its coordinates, and parcels every field. Three constructors serve
 * different callers: one takes only a map position, one takes the text fields of a saved address,
 * and the empty one is followed by setters. Fields a constructor does not take stay null, or 0 and
 * 0.0 for the numbers. So an address built from text alone has lat and lng of 0.0, and an address
 * built from coordinates alone has no text.
 */
package ai.alleno.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address with its map position. type is the address label (e.g. home or office) and
 * other is the one-line "City, State, Country (pin)" form.
 */
public class ModelAddress implements Parcelable {

    private long id;
    private String type;
    private String street;
    private String house;
    /**
     * There is no setter for other, so only the eight-argument constructor or a parcel sets it.
     */
    private String other;
    private String city;
    private String state;
    private String country;
    private String pinCode;
    private String iso;
    private double lat;
    private double lng;

    public ModelAddress() {
    }

    /**
     * Sets only the position. Every string, including type and other, stays null, and id stays 0.
     */
    public ModelAddress(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Takes no house, iso, lat or lng. Those stay null or 0.0 until their setters are called.
     */
    public ModelAddress(long id, String type, String street, String other, String city, String state, String country, String pinCode) {
        this.id = id;
        this.type = type;
        this.street = street;
        this.other = other;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pinCode = pinCode;
    }

    /**
     * Reads the twelve fields in writeToParcel order: id, then nine strings from type to iso, then
     * lat and lng. Doubles are written as full 64-bit values, so the coordinates round-trip
     * exactly; for example, 12.9716 comes back as the same double.
     */
    protected ModelAddress(Parcel in) {
        id = in.readLong();
        type = in.readString();
        street = in.readString();
        house = in.readString();
        other = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        pinCode = in.readString();
        iso = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public static final Creator<ModelAddress> CREATOR = new Creator<ModelAddress>() {
        @Override
        public ModelAddress createFromParcel(Parcel in) {
            return new ModelAddress(in);
        }

        @Override
        public ModelAddress[] newArray(int size) {
            return new ModelAddress[size];
        }
    };

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHouse() {
        return house;
    }

    public long getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getOther() {
        return other;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public String getType() {
        return type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(street);
        dest.writeString(house);
        dest.writeString(other);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(pinCode);
        dest.writeString(iso);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
