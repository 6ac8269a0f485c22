/*
 * Groups one record's dates, doctor, note, folder name and counter with its attachment list,
 * shared-parent list, two ModelMyDropDown selections and a ModelGoogleSearch value, and sends the
 * whole tree through a Parcel. writeToParcel writes the scalars, then the nested Parcelables and
 * typed lists, and the Parcel constructor reads them back in the same order. Each nested object is
 * handled by its own class's parcel code. Changing the order on one side only corrupts every field
 * after the change.
 */
package ai.alleno.models.ui.records;

import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.models.utility.ModelMyDropDown;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelRecord implements Parcelable {

    public static final Creator<ModelRecord> CREATOR = new Creator<ModelRecord>() {
        @Override
        public ModelRecord createFromParcel(Parcel in) {
            return new ModelRecord(in);
        }

        @Override
        public ModelRecord[] newArray(int size) {
            return new ModelRecord[size];
        }
    };
    /**
     * Exposed through getId and setId.
     */
    private long recordId;

    private String createdOn;
    private String updateOn;
    private String doctor;
    private String note;
    private String visitTimeStamp;
    private String folderName;
    private int count;
    private ArrayList<ModelSharedParent> parentAttachments;
    private ArrayList<ModelAttachment> attachments;
    private ModelMyDropDown visitDropDown;
    private ModelMyDropDown typeDropDown;
    private ModelGoogleSearch modelGoogleSearch;

    public ModelRecord() {
    }

    protected ModelRecord(Parcel in) {
        recordId = in.readLong();

        doctor = in.readString();
        createdOn = in.readString();
        updateOn = in.readString();
        count = in.readInt();
        folderName = in.readString();
        // The nested classes are resolved through ModelMyDropDown's class loader; a null written
        // by writeParcelable reads back as null.
        visitDropDown = in.readParcelable(ModelMyDropDown.class.getClassLoader());
        typeDropDown = in.readParcelable(ModelMyDropDown.class.getClassLoader());
        // Each attachment is rebuilt by ModelAttachment.CREATOR, so this stays correct only while
        // ModelAttachment's read and write orders agree. A list written as null comes back as
        // null, while an empty list comes back empty.
        attachments = in.createTypedArrayList(ModelAttachment.CREATOR);
        parentAttachments = in.createTypedArrayList(ModelSharedParent.CREATOR);
        note = in.readString();
        visitTimeStamp = in.readString();
        // Read last because writeToParcel writes it last.
        modelGoogleSearch = in.readParcelable(ModelGoogleSearch.class.getClassLoader());
    }

    /**
     * Returns the stored list itself, so callers that add or remove items change this record
     * directly.
     */
    public ArrayList<ModelAttachment> getArrayList() {
        return attachments;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setArrayList(ArrayList<ModelAttachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<ModelSharedParent> getArrayListParent() {
        return parentAttachments;
    }

    public void setArrayListParent(ArrayList<ModelSharedParent> parentAttachments) {
        this.parentAttachments = parentAttachments;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getId() {
        return recordId;
    }

    public void setId(long recordId) {
        this.recordId = recordId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUpdateOn() {
        return updateOn;
    }

    public void setUpdateOn(String updateOn) {
        this.updateOn = updateOn;
    }

    public String getVisitTimeStamp() {
        return visitTimeStamp;
    }

    public void setVisitTimeStamp(String visitTimeStamp) {
        this.visitTimeStamp = visitTimeStamp;
    }

    public ModelMyDropDown getModelMyDropDownType() {
        return typeDropDown;
    }

    public void setModelMyDropDownType(ModelMyDropDown typeDropDown) {
        this.typeDropDown = typeDropDown;
    }

    public ModelMyDropDown getModelMyDropDownVisit() {
        return visitDropDown;
    }

    public void setModelMyDropDownVisit(ModelMyDropDown visitDropDown) {
        this.visitDropDown = visitDropDown;
    }

    public ModelGoogleSearch getModelGoogleSearch() {
        return modelGoogleSearch;
    }

    public void setModelGoogleSearch(ModelGoogleSearch modelGoogleSearch) {
        this.modelGoogleSearch = modelGoogleSearch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(recordId);
        parcel.writeString(doctor);
        parcel.writeString(createdOn);
        parcel.writeString(updateOn);
        parcel.writeInt(count);
        parcel.writeString(folderName);
        parcel.writeParcelable(visitDropDown, i);
        parcel.writeParcelable(typeDropDown, i);
        // writeTypedList writes only each element's fields and not its class name, which is why
        // the reader must name ModelAttachment.CREATOR and ModelSharedParent.CREATOR explicitly.
        parcel.writeTypedList(attachments);
        parcel.writeTypedList(parentAttachments);
        parcel.writeString(note);
        parcel.writeString(visitTimeStamp);
        parcel.writeParcelable(modelGoogleSearch, i);
    }
}
