/*
 * Pairs a title with a list of ModelImageResponse entries and parcels both. Each entry is nested
 * through its own CREATOR, so the whole reply can travel in one Bundle or Intent. The title is
 * written and read first, then the list.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The reply to an uploaded image: a title and the list of findings that go with it.
 */
public class ModelImageUploadResponse implements Parcelable {

    private String title;
    private ArrayList<ModelImageResponse> responseArrayList;

    public ModelImageUploadResponse() {
    }

    protected ModelImageUploadResponse(Parcel in) {
        title = in.readString();
        // createTypedArrayList rebuilds each element with ModelImageResponse.CREATOR. If a null
        // list was written, it gives back null rather than an empty list.
        responseArrayList = in.createTypedArrayList(ModelImageResponse.CREATOR);
    }

    public static final Creator<ModelImageUploadResponse> CREATOR = new Creator<ModelImageUploadResponse>() {
        @Override
        public ModelImageUploadResponse createFromParcel(Parcel in) {
            return new ModelImageUploadResponse(in);
        }

        @Override
        public ModelImageUploadResponse[] newArray(int size) {
            return new ModelImageUploadResponse[size];
        }
    };

    public ArrayList<ModelImageResponse> getResponseArrayList() {
        return responseArrayList;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up here, and the reverse.
     */
    public void setResponseArrayList(ArrayList<ModelImageResponse> responseArrayList) {
        this.responseArrayList = responseArrayList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(responseArrayList);
    }
}
