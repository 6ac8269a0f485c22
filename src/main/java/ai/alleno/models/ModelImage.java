/*
 * Holds an image's database id, image string, file path, file size and progress status, and
 * flattens them to a Parcel. ModelChatParent nests it and reads it back through readParcelable
 * with this class's loader.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelImage implements Parcelable {


    private long databaseId;
    private String image;
    private String filePath;
    /**
     * Stored as an int, so it holds values up to 2,147,483,647 and is parcelled with writeInt.
     */
    private int fileSize;
    private int progressStatus;

    /**
     * Starts with databaseId, fileSize and progressStatus at 0 and both strings null.
     */
    public ModelImage() {
    }

    /**
     * Reads long, string, string, int, int in writeToParcel's order; the two trailing ints make
     * fileSize and progressStatus easy to swap unnoticed.
     */
    protected ModelImage(Parcel in) {
        databaseId = in.readLong();
        image = in.readString();
        filePath = in.readString();
        fileSize = in.readInt();
        progressStatus = in.readInt();
    }

    public static final Creator<ModelImage> CREATOR = new Creator<ModelImage>() {
        @Override
        public ModelImage createFromParcel(Parcel in) {
            return new ModelImage(in);
        }

        @Override
        public ModelImage[] newArray(int size) {
            return new ModelImage[size];
        }
    };

    public long getDatabaseId() {
        return databaseId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getImage() {
        return image;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(databaseId);
        dest.writeString(image);
        dest.writeString(filePath);
        dest.writeInt(fileSize);
        dest.writeInt(progressStatus);
    }
}
