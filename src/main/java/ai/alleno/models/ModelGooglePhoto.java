/*
 * Holds a photo string with integer width and height, and flattens them into a Parcel in that
 * order so instances can be placed in Bundles and rebuilt.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelGooglePhoto implements Parcelable {

    private String photo;
    private int width;
    private int height;

    /**
     * Width and height stay 0, and photo stays null, until setters run.
     */
    public ModelGooglePhoto() {
    }

    /**
     * Reads string, int, int to mirror writeToParcel. Width comes before height, so swapping those
     * two reads would transpose the dimensions without any error.
     */
    protected ModelGooglePhoto(Parcel in) {
        photo = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<ModelGooglePhoto> CREATOR = new Creator<ModelGooglePhoto>() {
        @Override
        public ModelGooglePhoto createFromParcel(Parcel in) {
            return new ModelGooglePhoto(in);
        }

        @Override
        public ModelGooglePhoto[] newArray(int size) {
            return new ModelGooglePhoto[size];
        }
    };

    public int getHeight() {
        return height;
    }

    public String getPhoto() {
        return photo;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
