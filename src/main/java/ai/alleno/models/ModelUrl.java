/*
 * Carries a chat link and the preview fields found for it, parceled as five strings and one flag.
 * Every field starts null or false from the no-argument constructor and is filled only through
 * setters. hasData is a separate flag; nothing here derives it from whether desc, image or
 * titleUrl are set.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link in the chat and its preview: the message title, the page's own title, description and
 * image, and whether any preview data was found.
 */
public class ModelUrl implements Parcelable {

    private String title;
    private String titleUrl;
    private String desc;
    private String image;
    private String url;
    private boolean hasData;

    public ModelUrl() {
    }

    /**
     * Reads title, titleUrl, desc, image, url, then the flag, matching writeToParcel field for
     * field. Adding a field means adding it at the same position in both methods.
     */
    protected ModelUrl(Parcel in) {
        title = in.readString();
        titleUrl = in.readString();
        desc = in.readString();
        image = in.readString();
        url = in.readString();
        // The flag travels as a byte. writeToParcel stores 1 or 0, and any non-zero byte reads
        // back as true.
        hasData = in.readByte() != 0;
    }

    public static final Creator<ModelUrl> CREATOR = new Creator<ModelUrl>() {
        @Override
        public ModelUrl createFromParcel(Parcel in) {
            return new ModelUrl(in);
        }

        @Override
        public ModelUrl[] newArray(int size) {
            return new ModelUrl[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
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
        dest.writeString(titleUrl);
        dest.writeString(desc);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeByte((byte) (hasData ? 1 : 0));
    }
}
