/*
 * Describes a selectable language and parcels it, including the selection flag, so a list passed
 * between screens keeps which entry is checked. id, title and language are fixed at construction;
 * only selected can change afterwards.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A language the app can switch to: its id, its English name (title) and its native name.
 */
public class ModelLanguage implements Parcelable {

    private int id;
    private String title;
    private String language;
    /**
     * The constructor does not set this, so every new instance starts unselected (false).
     */
    private boolean selected;

    public ModelLanguage(int id, String title, String language) {
        this.id = id;
        this.title = title;
        this.language = language;
    }

    protected ModelLanguage(Parcel in) {
        id = in.readInt();
        title = in.readString();
        language = in.readString();
        // The flag travels as one byte. writeToParcel stores 1 or 0, and any non-zero byte reads
        // back as true.
        selected = in.readByte() != 0;
    }

    public static final Creator<ModelLanguage> CREATOR = new Creator<ModelLanguage>() {
        @Override
        public ModelLanguage createFromParcel(Parcel in) {
            return new ModelLanguage(in);
        }

        @Override
        public ModelLanguage[] newArray(int size) {
            return new ModelLanguage[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(language);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
