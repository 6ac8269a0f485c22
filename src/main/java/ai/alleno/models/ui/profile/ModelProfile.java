/*
 * Holds a user's account profile and passes it between Android components as a Parcelable. The
 * profile holds identity strings, contact details, verification, doctor and fingerprint-auth
 * flags, gender, country code, blood group, doctor type and an address. writeToParcel lays the
 * fields out in one fixed order, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in exactly that order. Booleans travel as single bytes and the three nested
 * objects as Parcelables, so a null nested object comes back as null.
 */
package ai.alleno.models.ui.profile;

import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelMyDropDown;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelProfile implements Parcelable {
    private String id, profilePic, name, number, email, dob, uhid, timeStamp, referral;
    private ModelMyDropDown modelMyDoctorType, modelBloodGroup;
    private ModelAddress modelAddress;
    /**
     * The three flags are false on an object built with the no-argument constructor. Each is
     * stored in the parcel as a byte of 1 or 0.
     */
    private boolean verified, doctor, fingerAuthSet;
    /**
     * countryCode is an int kept apart from the String number. A country code of 0 is therefore
     * indistinguishable from one that was never set.
     */
    private int countryCode, gender;

    public ModelProfile() {
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public ModelAddress getModelAddress() {
        return modelAddress;
    }

    public ModelMyDropDown getModelBloodGroup() {
        return modelBloodGroup;
    }

    public ModelMyDropDown getModelMyDoctorType() {
        return modelMyDoctorType;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getReferral() {
        return referral;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUhid() {
        return uhid;
    }

    public boolean isDoctor() {
        return doctor;
    }

    public boolean isFingerAuthSet() {
        return fingerAuthSet;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDoctor(boolean doctor) {
        this.doctor = doctor;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFingerAuthSet(boolean fingerAuthSet) {
        this.fingerAuthSet = fingerAuthSet;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModelAddress(ModelAddress modelAddress) {
        this.modelAddress = modelAddress;
    }

    public void setModelBloodGroup(ModelMyDropDown modelBloodGroup) {
        this.modelBloodGroup = modelBloodGroup;
    }

    public void setModelMyDoctorType(ModelMyDropDown modelMyDoctorType) {
        this.modelMyDoctorType = modelMyDoctorType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUhid(String uhid) {
        this.uhid = uhid;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of this sequence is the parcel format: id, profilePic, name, doctor type, number,
     * email, verified, doctor, dob, gender, uhid, blood group, referral, address, countryCode,
     * timeStamp and then fingerAuthSet. Inserting a field anywhere requires the same insertion at
     * the same spot in the constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(profilePic);
        parcel.writeString(name);
        parcel.writeParcelable(modelMyDoctorType, flags);
        parcel.writeString(number);
        parcel.writeString(email);
        // A true flag becomes byte 1 and false becomes byte 0. The reader treats any non-zero byte
        // as true, so the two flags round-trip unchanged.
        parcel.writeByte((byte) (verified ? 1 : 0));
        parcel.writeByte((byte) (doctor ? 1 : 0));
        parcel.writeString(dob);
        parcel.writeInt(gender);
        parcel.writeString(uhid);
        parcel.writeParcelable(modelBloodGroup, flags);
        parcel.writeString(referral);
        // Each nested object is written with its class name first. readParcelable uses the
        // supplied class loader to find that class and its CREATOR, and a null address is written
        // as a null marker that reads back as null.
        parcel.writeParcelable(modelAddress, flags);
        parcel.writeInt(countryCode);
        parcel.writeString(timeStamp);
        // fingerAuthSet is written last, after the timeStamp string. A reader that skipped
        // timeStamp would instead read the string's bytes as this flag.
        parcel.writeByte((byte) (fingerAuthSet ? 1 : 0));
    }

    public static final Creator<ModelProfile> CREATOR = new Creator<ModelProfile>() {
        @Override
        public ModelProfile createFromParcel(Parcel parcel) {
            return new ModelProfile(parcel);
        }

        @Override
        public ModelProfile[] newArray(int i) {
            return new ModelProfile[i];
        }
    };

    /**
     * Reached only through CREATOR, and the reads mirror writeToParcel. A mismatch shifts every
     * later value. For example, swapping the verified and doctor reads would give each flag the
     * other's value with no error raised.
     */
    protected ModelProfile(Parcel parcel) {
        id = parcel.readString();
        profilePic = parcel.readString();
        name = parcel.readString();
        modelMyDoctorType = parcel.readParcelable(ModelMyDropDown.class.getClassLoader());
        number = parcel.readString();
        email = parcel.readString();
        verified = parcel.readByte() != 0;
        doctor = parcel.readByte() != 0;
        dob = parcel.readString();
        gender = parcel.readInt();
        uhid = parcel.readString();
        // The blood group and the doctor type both use ModelMyDropDown's class loader. Their
        // relative order is all that keeps the two from being swapped on read.
        modelBloodGroup = parcel.readParcelable(ModelMyDropDown.class.getClassLoader());
        referral = parcel.readString();
        modelAddress = parcel.readParcelable(ModelAddress.class.getClassLoader());
        countryCode = parcel.readInt();
        timeStamp = parcel.readString();
        fingerAuthSet = parcel.readByte() != 0;
    }
}
