/*
 * Bundles a titled list of ModelLanguage entries and parcels it, with each entry written through
 * its own Parcelable code. Unlike the sibling models, the list goes first and the title second, in
 * both the writer and the reader.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A group of languages under one title. The list is kept as given, not copied.
 */
public class ModelLanguageParent implements Parcelable {

    private ArrayList<ModelLanguage> arrayList;
    private String title;

    public ModelLanguageParent(ArrayList<ModelLanguage> arrayList, String title) {
        this.arrayList = arrayList;
        this.title = title;
    }

    protected ModelLanguageParent(Parcel in) {
        // This must stay ahead of readString to match writeToParcel. A null list that was written
        // comes back as null.
        arrayList = in.createTypedArrayList(ModelLanguage.CREATOR);
        title = in.readString();
    }

    public static final Creator<ModelLanguageParent> CREATOR = new Creator<ModelLanguageParent>() {
        @Override
        public ModelLanguageParent createFromParcel(Parcel in) {
            return new ModelLanguageParent(in);
        }

        @Override
        public ModelLanguageParent[] newArray(int size) {
            return new ModelLanguageParent[size];
        }
    };

    /**
     * Returns the held list itself, so marking an entry selected through it changes this group's
     * state directly.
     */
    public ArrayList<ModelLanguage> getArrayList() {
        return arrayList;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(arrayList);
        dest.writeString(title);
    }
}
