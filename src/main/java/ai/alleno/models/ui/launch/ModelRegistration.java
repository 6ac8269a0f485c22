/*
 * Holds sign-up form data and passes it between Android components as a Parcelable. The data is
 * contact details, date of birth, password, referral, gender, an int type, an address and a
 * doctor-type dropdown choice. The nested ModelAddress and ModelMyDropDown objects travel inside
 * the same parcel through writeParcelable and are rebuilt with their own class loaders. The write
 * and read sequences share one fixed order, and that order is the only thing linking each value in
 * the parcel to its field. CREATOR is the entry point that turns a parcel back into an instance.
 */
package ai.alleno.models.ui.launch;

import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelMyDropDown;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelRegistration implements Parcelable {
    /**
     * type and gender are plain ints with no range check here, so whatever a caller sets is
     * parcelled and restored unchanged, including 0 on a freshly constructed object.
     */
    private int code, type, gender;
    private String email, dob, contact, password, firstName, referral, profilePic;
    private ModelAddress modelAddress;
    private ModelMyDropDown modelMyDoctorType;

    public ModelRegistration() {
    }

    public int getCode() {
        return code;
    }

    public String getContact() {
        return contact;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    public ModelAddress getModelAddress() {
        return modelAddress;
    }

    public ModelMyDropDown getModelMyDoctorType() {
        return modelMyDoctorType;
    }

    public String getPassword() {
        return password;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getReferral() {
        return referral;
    }

    public int getType() {
        return type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setModelAddress(ModelAddress modelAddress) {
        this.modelAddress = modelAddress;
    }

    public void setModelMyDoctorType(ModelMyDropDown modelMyDoctorType) {
        this.modelMyDoctorType = modelMyDoctorType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fixed order is code, contact, email, firstName, dob, password, referral, address, type,
     * gender and then doctor type. The constructor below must read in exactly this order, because
     * inserting or moving one write shifts every value after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(code);
        parcel.writeString(contact);
        parcel.writeString(email);
        parcel.writeString(firstName);
        parcel.writeString(dob);
        parcel.writeString(password);
        parcel.writeString(referral);
        // writeParcelable writes the object's class name before its own fields. A null address is
        // written as a null marker that reads back as null, so this field may be left unset before
        // parcelling.
        parcel.writeParcelable(modelAddress, flags);
        parcel.writeInt(type);
        parcel.writeInt(gender);
        // This is written last, so a reader that stopped early would lose only the doctor type.
        // Any new field should be added after it in both methods to keep earlier positions
        // unchanged.
        parcel.writeParcelable(modelMyDoctorType, flags);
    }

    public static final Creator<ModelRegistration> CREATOR = new Creator<ModelRegistration>() {
        @Override
        public ModelRegistration createFromParcel(Parcel parcel) {
            return new ModelRegistration(parcel);
        }

        @Override
        public ModelRegistration[] newArray(int i) {
            return new ModelRegistration[i];
        }
    };

    /**
     * Reads mirror writeToParcel position by position. The class loaders passed to readParcelable
     * let the Parcel find the nested classes and their CREATORs; without them, the nested types
     * might not be found when unparcelling.
     */
    protected ModelRegistration(Parcel parcel) {
        code = parcel.readInt();
        contact = parcel.readString();
        email = parcel.readString();
        firstName = parcel.readString();
        dob = parcel.readString();
        password = parcel.readString();
        referral = parcel.readString();
        modelAddress = parcel.readParcelable(ModelAddress.class.getClassLoader());
        type = parcel.readInt();
        gender = parcel.readInt();
        modelMyDoctorType = parcel.readParcelable(ModelMyDropDown.class.getClassLoader());
    }
}
