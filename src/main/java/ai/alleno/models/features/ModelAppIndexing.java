/*
 * Holds one searchable entry for on-device indexing and parcels it. The text fields start as empty
 * strings when an instance is built with the no-argument constructor. id and date have no default
 * and start null. The full constructor and the parcel constructor assign every field directly, so
 * whatever they receive, null included, replaces those defaults. name, image and text have no
 * setters; only those two constructors set them.
 */
package ai.alleno.models.features;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry for on-device indexing. type: 1 hospital, 2 vital, 3 record, 4 UHID, 5 emergency
 * profile; isPersonal is 0 or 1.
 */
public class ModelAppIndexing implements Parcelable {

    private String id;
    // Empty rather than null: DBAppIndexing binds every one of these, and a null drops the row.
    private String title = "";
    private String description = "";
    private String url = "";
    private String keyword = "";
    private int isPersonal;
    private String name = "";
    private String image = "";
    private String text = "";
    private String date;
    /**
     * Defaults to 0, which is outside the 1 to 5 range the class comment lists, until setType is
     * called.
     */
    private int type;

    public ModelAppIndexing() {
    }

    /**
     * Each argument goes to the field of the same name. isPersonal sits sixth and type comes last,
     * so a caller who passes these two ints in the wrong order still compiles.
     */
    public ModelAppIndexing(String id, String title, String description, String url, String keyword, int isPersonal,
                            String name, String image, String text, String date, int type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.url = url;
        this.keyword = keyword;
        this.isPersonal = isPersonal;
        this.name = name;
        this.image = image;
        this.text = text;
        this.date = date;
        this.type = type;
    }

    /**
     * Reads eleven fields in writeToParcel order: the id string, four strings, the isPersonal int,
     * four more strings, then the type int. A null that was written comes back as null, so the
     * field defaults do not apply on this path.
     */
    protected ModelAppIndexing(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        keyword = in.readString();
        isPersonal = in.readInt();
        name = in.readString();
        image = in.readString();
        text = in.readString();
        date = in.readString();
        type = in.readInt();
    }

    public static final Creator<ModelAppIndexing> CREATOR = new Creator<ModelAppIndexing>() {
        @Override
        public ModelAppIndexing createFromParcel(Parcel in) {
            return new ModelAppIndexing(in);
        }

        @Override
        public ModelAppIndexing[] newArray(int size) {
            return new ModelAppIndexing[size];
        }
    };

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getIsPersonal() {
        return isPersonal;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPersonal(int isPersonal) {
        this.isPersonal = isPersonal;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTitle(String title) {
        this.title = title;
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
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(keyword);
        dest.writeInt(isPersonal);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(text);
        dest.writeString(date);
        dest.writeInt(type);
    }
}
