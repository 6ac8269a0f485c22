/*
 * Wraps one ModelVitalGraphChild with a timestamp string and lets Android pass the pair in a
 * Parcel, nesting the child with writeParcelable so the child's own CREATOR rebuilds it on the
 * reading side.
 */
package ai.alleno.models.ui.vitals;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelVitalGraphParent implements Parcelable {
    private String timeStamp;
    private ModelVitalGraphChild modelVitalGraphChild;

    public ModelVitalGraphParent(String timeStamp, ModelVitalGraphChild modelVitalGraphChild) {
        this.timeStamp = timeStamp;
        this.modelVitalGraphChild = modelVitalGraphChild;
    }

    public ModelVitalGraphChild getModelVitalGraphChild() {
        return modelVitalGraphChild;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setModelVitalGraphChild(ModelVitalGraphChild modelVitalGraphChild) {
        this.modelVitalGraphChild = modelVitalGraphChild;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(timeStamp);
        // writeParcelable records the child's class name before its fields and writes a null
        // marker when the child is null, so a missing child comes back as null.
        parcel.writeParcelable(modelVitalGraphChild, i);
    }

    protected ModelVitalGraphParent(Parcel in) {
        this.timeStamp = in.readString();
        // The class loader of ModelVitalGraphChild lets the Parcel find that class from the name
        // written above and use its CREATOR.
        this.modelVitalGraphChild = in.readParcelable(ModelVitalGraphChild.class.getClassLoader());

    }
    public static final Creator<ModelVitalGraphParent> CREATOR = new Creator<ModelVitalGraphParent>() {
        @Override
        public ModelVitalGraphParent createFromParcel(Parcel in) {
            return new ModelVitalGraphParent(in);
        }

        @Override
        public ModelVitalGraphParent[] newArray(int size) {
            return new ModelVitalGraphParent[size];
        }
    };
}
