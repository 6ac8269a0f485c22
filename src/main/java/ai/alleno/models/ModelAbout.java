/*
 * Carries a title, description, integer attribute and URL, and flattens them into an Android
 * Parcel so instances can travel in Intents and Bundles. ModelAdvise and ModelChatParent hold
 * lists of it and rebuild those lists through CREATOR.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAbout implements Parcelable {

    private String title;
    private String desc;
    private int appAttribute;
    private String url;

    public ModelAbout() {
    }

    /**
     * Reads in the exact order writeToParcel writes: string, string, int, string. A new field must
     * go in the same slot in both, or every later read gets the wrong bytes.
     */
    protected ModelAbout(Parcel in) {
        title = in.readString();
        desc = in.readString();
        appAttribute = in.readInt();
        url = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel; createTypedArrayList in the containing models is handed
     * this field directly.
     */
    public static final Creator<ModelAbout> CREATOR = new Creator<ModelAbout>() {
        @Override
        public ModelAbout createFromParcel(Parcel in) {
            return new ModelAbout(in);
        }

        @Override
        public ModelAbout[] newArray(int size) {
            return new ModelAbout[size];
        }
    };

    public int getAppAttribute() {
        return appAttribute;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAppAttribute(int appAttribute) {
        this.appAttribute = appAttribute;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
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
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(appAttribute);
        dest.writeString(url);
    }
}
