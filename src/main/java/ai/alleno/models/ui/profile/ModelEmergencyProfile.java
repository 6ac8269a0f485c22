/*
 * Holds an emergency medical profile and moves it between Android components as a Parcelable. The
 * profile covers identity, age, gender, condition flags stored as ints, blood group, report data,
 * addresses, contact numbers and several lists of histories and medications. The scalars, one
 * nested dropdown object and eight lists go out in one fixed order in writeToParcel and come back
 * in the same order in the Parcel constructor. CREATOR is the entry point that rebuilds an
 * instance. Typed lists rely on the element classes' own CREATORs, while string lists use Parcel's
 * built-in string-list support.
 */
package ai.alleno.models.ui.profile;

import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelDualUtility;
import ai.alleno.models.utility.ModelMyDropDown;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelEmergencyProfile implements Parcelable {
    private String profilePic, name, uhid, gender, otherDetails, disorders, bloodReport;
    /**
     * The condition flags tuberculosis, hypertensive and diabetic are ints, not booleans, so any
     * value a caller sets, such as 0, 1 or something else, is kept and parcelled unchanged.
     */
    private int age, tuberculosis, hypertensive, diabetic, bloodReportStatus, days;
    private ModelMyDropDown modelMyBloodGroup;
    /**
     * The list fields are held by reference. Setters store the caller's list and getters hand back
     * that same list, so changes made through either side alter this profile's contents without
     * any setter call.
     */
    private ArrayList<ModelAddress> arrayListAddress;
    private ArrayList<ModelDualUtility> arrayListNumber;
    private ArrayList<String> arrayListSurgeries;
    private ArrayList<String> arrayListGenetic;
    private ArrayList<String> arrayListMedicines;
    private ArrayList<ModelMyDropDown> arrayListMedications;
    private ArrayList<String> arrayListChronic;
    private ArrayList<String> arrayListAllergies;

    public ModelEmergencyProfile() {
    }

    public int getAge() {
        return age;
    }

    public ArrayList<ModelAddress> getArrayListAddress() {
        return arrayListAddress;
    }

    public ArrayList<String> getArrayListAllergies() {
        return arrayListAllergies;
    }

    public ArrayList<String> getArrayListChronic() {
        return arrayListChronic;
    }

    public ArrayList<String> getArrayListGenetic() {
        return arrayListGenetic;
    }

    public ArrayList<ModelMyDropDown> getArrayListMedications() {
        return arrayListMedications;
    }

    public ArrayList<String> getArrayListMedicines() {
        return arrayListMedicines;
    }

    public ArrayList<ModelDualUtility> getArrayListNumber() {
        return arrayListNumber;
    }

    public ArrayList<String> getArrayListSurgeries() {
        return arrayListSurgeries;
    }

    public String getBloodReport() {
        return bloodReport;
    }

    public int getBloodReportStatus() {
        return bloodReportStatus;
    }

    public int getDays() {
        return days;
    }

    public int getDiabetic() {
        return diabetic;
    }

    public String getDisorders() {
        return disorders;
    }

    public String getGender() {
        return gender;
    }

    public int getHypertensive() {
        return hypertensive;
    }

    public ModelMyDropDown getModelMyBloodGroup() {
        return modelMyBloodGroup;
    }

    public String getName() {
        return name;
    }

    public String getOtherDetails() {
        return otherDetails;
    }

    public String getProfilePic() {
        return profilePic;
    }

    /**
     * getTuberclosis and getTuberculosis both read the single tuberculosis field, and
     * setTuberclosis and setTuberculosis both write it. Callers using either spelling therefore
     * see the same value.
     */
    public int getTuberclosis() {
        return tuberculosis;
    }

    public int getTuberculosis() {
        return tuberculosis;
    }

    public String getUhid() {
        return uhid;
    }

    /**
     * Returns the same int as getBloodReportStatus despite the "is" prefix. Callers get a number,
     * not a boolean, and must compare it themselves.
     */
    public int isBloodReportStatus() {
        return bloodReportStatus;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setArrayListAddress(ArrayList<ModelAddress> arrayListAddress) {
        this.arrayListAddress = arrayListAddress;
    }

    public void setArrayListAllergies(ArrayList<String> arrayListAllergies) {
        this.arrayListAllergies = arrayListAllergies;
    }

    public void setArrayListChronic(ArrayList<String> arrayListChronic) {
        this.arrayListChronic = arrayListChronic;
    }

    public void setArrayListGenetic(ArrayList<String> arrayListGenetic) {
        this.arrayListGenetic = arrayListGenetic;
    }

    public void setArrayListMedications(ArrayList<ModelMyDropDown> arrayListMedications) {
        this.arrayListMedications = arrayListMedications;
    }

    public void setArrayListMedicines(ArrayList<String> arrayListMedicines) {
        this.arrayListMedicines = arrayListMedicines;
    }

    public void setArrayListNumber(ArrayList<ModelDualUtility> arrayListNumber) {
        this.arrayListNumber = arrayListNumber;
    }

    public void setArrayListSurgeries(ArrayList<String> arrayListSurgeries) {
        this.arrayListSurgeries = arrayListSurgeries;
    }

    public void setBloodReport(String bloodReport) {
        this.bloodReport = bloodReport;
    }

    public void setBloodReportStatus(int bloodReportStatus) {
        this.bloodReportStatus = bloodReportStatus;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDiabetic(int diabetic) {
        this.diabetic = diabetic;
    }

    public void setDisorders(String disorders) {
        this.disorders = disorders;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHypertensive(int hypertensive) {
        this.hypertensive = hypertensive;
    }

    public void setModelMyBloodGroup(ModelMyDropDown modelMyBloodGroup) {
        this.modelMyBloodGroup = modelMyBloodGroup;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherDetails(String otherDetails) {
        this.otherDetails = otherDetails;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setTuberclosis(int tuberculosis) {
        this.tuberculosis = tuberculosis;
    }

    public void setTuberculosis(int tuberculosis) {
        this.tuberculosis = tuberculosis;
    }

    public void setUhid(String uhid) {
        this.uhid = uhid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel layout. Strings and ints come first, then the blood
     * group, then addresses, numbers, surgeries, genetic, medicines, medications, chronic and
     * allergies, and days comes last. Moving days or any list means moving its read in the
     * constructor to the same slot.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uhid);
        parcel.writeString(profilePic);
        parcel.writeString(name);
        parcel.writeInt(age);
        parcel.writeString(gender);
        parcel.writeInt(tuberculosis);
        parcel.writeInt(hypertensive);
        parcel.writeInt(diabetic);
        parcel.writeString(otherDetails);
        parcel.writeString(disorders);
        parcel.writeString(bloodReport);
        parcel.writeInt(bloodReportStatus);
        // A null blood group is written as a null marker and reads back as null, so the profile
        // can be parcelled before a blood group is chosen.
        parcel.writeParcelable(modelMyBloodGroup, flags);
        // writeTypedList writes the element count followed by each element. A null list is
        // recorded as length -1, which createTypedArrayList turns back into null, while an empty
        // list stays empty. Callers therefore cannot assume every list is non-null after
        // unparcelling.
        parcel.writeTypedList(arrayListAddress);
        parcel.writeTypedList(arrayListNumber);
        // String lists use the same count-then-items layout through writeStringList. A null list
        // and an empty list each come back as they were sent: null stays null and empty stays
        // empty.
        parcel.writeStringList(arrayListSurgeries);
        parcel.writeStringList(arrayListGenetic);
        parcel.writeStringList(arrayListMedicines);
        // Medications are ModelMyDropDown objects, not strings, so they go through writeTypedList
        // and must be read with ModelMyDropDown.CREATOR rather than createStringArrayList.
        parcel.writeTypedList(arrayListMedications);
        parcel.writeStringList(arrayListChronic);
        parcel.writeStringList(arrayListAllergies);
        parcel.writeInt(days);
    }

    public static final Creator<ModelEmergencyProfile> CREATOR = new Creator<ModelEmergencyProfile>() {
        @Override
        public ModelEmergencyProfile createFromParcel(Parcel parcel) {
            return new ModelEmergencyProfile(parcel);
        }

        @Override
        public ModelEmergencyProfile[] newArray(int i) {
            return new ModelEmergencyProfile[i];
        }
    };

    /**
     * Mirrors writeToParcel step for step. Each createTypedArrayList call takes the element type's
     * CREATOR, so ModelAddress, ModelDualUtility and ModelMyDropDown must be Parcelable with a
     * read/write order of their own that matches.
     */
    protected ModelEmergencyProfile(Parcel parcel) {
        uhid = parcel.readString();
        profilePic = parcel.readString();
        name = parcel.readString();
        age = parcel.readInt();
        gender = parcel.readString();
        tuberculosis = parcel.readInt();
        hypertensive = parcel.readInt();
        diabetic = parcel.readInt();
        otherDetails = parcel.readString();
        disorders = parcel.readString();
        bloodReport = parcel.readString();
        bloodReportStatus = parcel.readInt();
        modelMyBloodGroup = parcel.readParcelable(ModelMyDropDown.class.getClassLoader());
        arrayListAddress = parcel.createTypedArrayList(ModelAddress.CREATOR);
        arrayListNumber = parcel.createTypedArrayList(ModelDualUtility.CREATOR);
        arrayListSurgeries = parcel.createStringArrayList();
        arrayListGenetic = parcel.createStringArrayList();
        arrayListMedicines = parcel.createStringArrayList();
        arrayListMedications = parcel.createTypedArrayList(ModelMyDropDown.CREATOR);
        arrayListChronic = parcel.createStringArrayList();
        arrayListAllergies = parcel.createStringArrayList();
        // days is read last because it was written last. Reading it before the lists would take a
        // list's length prefix as the day count.
        days = parcel.readInt();
    }
}
