/*
 * Holds one attachment's identifiers, names, type codes and upload or download state, and moves it
 * between Android components as a Parcelable. Several constructors fill different subsets of the
 * fields and leave the rest at Java defaults (0, null, false); plain getters and setters change
 * them later. The CREATOR rebuilds an instance through the protected Parcel constructor, which
 * reads back exactly the sequence that writeToParcel writes. Adding or reordering a field means
 * changing both of those methods in the same way, or every later value is read into the wrong
 * field.
 */
package ai.alleno.models.ui.records;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAttachment implements Parcelable {

    /**
     * Android looks up this static CREATOR when unparcelling, and typed lists such as
     * ModelRecord's attachments use it to rebuild each element.
     */
    public static final Creator<ModelAttachment> CREATOR = new Creator<ModelAttachment>() {
        @Override
        public ModelAttachment createFromParcel(Parcel in) {
            return new ModelAttachment(in);
        }

        @Override
        public ModelAttachment[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework then fills.
            return new ModelAttachment[size];
        }
    };
    private int type;
    private int status;
    private int position;
    private int parentPos;
    private int mediaType;
    private int progress;
    private int tryCount;
    private long recordId;
    private long attachmentId;
    private long databaseId;
    private String timeStamp;
    private String details;
    private String fileName;
    private String thumbnail;
    private String recordType;
    private String displayName;
    private String downloadName;
    private boolean deleted;
    private boolean notUploaded;
    private boolean downloaded;

    /**
     * Sets ids, names, type, position and mediaType; status, progress, tryCount, details,
     * thumbnail, recordType, timeStamp and the three flags keep their defaults.
     */
    public ModelAttachment(long attachmentId, long recordId, long databaseId, String displayName, String fileName, String downloadName, int type, int position, int mediaType) {
        this.attachmentId = attachmentId;
        this.recordId = recordId;
        this.databaseId = databaseId;
        this.fileName = fileName;
        this.displayName = displayName;
        this.downloadName = downloadName;
        this.type = type;
        this.position = position;
        this.mediaType = mediaType;
    }

    /**
     * Must mirror writeToParcel call for call. For example, displayName is read second because it
     * is written second, so swapping it with recordId would read a string where a long was
     * written.
     */
    protected ModelAttachment(Parcel in) {
        attachmentId = in.readLong();
        displayName = in.readString();
        recordId = in.readLong();
        databaseId = in.readLong();
        fileName = in.readString();
        thumbnail = in.readString();
        downloadName = in.readString();
        type = in.readInt();
        position = in.readInt();
        mediaType = in.readInt();
        recordType = in.readString();
        status = in.readInt();
        timeStamp= in.readString();
        parentPos = in.readInt();
        details = in.readString();
        // Each flag comes back true for any nonzero byte; writeToParcel only writes 1 or 0, so
        // true returns as 1 != 0 and false as 0.
        downloaded = in.readByte() != 0;
        notUploaded = in.readByte() != 0;
        progress = in.readInt();
        tryCount = in.readInt();
        deleted = in.readByte() != 0;
    }

    /**
     * Leaves all ids at 0, strings null and flags false, for callers that fill the object through
     * setters.
     */
    public ModelAttachment() {
    }

    /**
     * Takes fileName, then downloadName, then displayName, while the constructor below takes
     * fileName, displayName, downloadName, so positional string arguments are easy to swap.
     */
    public ModelAttachment(long attachmentId, String fileName, String downloadName, String displayName, int type, String details) {
        this.attachmentId = attachmentId;
        this.fileName = fileName;
        this.displayName = displayName;
        this.downloadName = downloadName;
        this.type = type;
        this.details = details;
    }

    /**
     * Sets recordId rather than attachmentId, so getId() returns 0 for an instance built here
     * until setId is called.
     */
    public ModelAttachment(long recordId, String fileName, String displayName, String downloadName, int type, String details, String recordType, String timeStamp) {
        this.recordId = recordId;
        this.fileName = fileName;
        this.downloadName = downloadName;
        this.displayName = displayName;
        this.type = type;
        this.details = details;
        this.recordType = recordType;
        this.timeStamp = timeStamp;
    }

    /**
     * Fullest constructor; only mediaType, thumbnail, notUploaded and deleted are left at their
     * defaults.
     */
    public ModelAttachment(long attachmentId, long recordId, long databaseId, String displayName, String fileName, String downloadName, int type, String recordType, String details, int status, boolean downloaded, int progress, String timeStamp, int position, int parentPos, int tryCount) {
        this.tryCount=tryCount;
        this.attachmentId = attachmentId;
        this.recordId = recordId;
        this.databaseId = databaseId;
        this.fileName = fileName;
        this.downloadName = downloadName;
        this.displayName = displayName;
        this.type = type;
        this.details = details;
        this.status = status;
        this.downloaded = downloaded;
        this.progress = progress;
        this.position = position;
        this.parentPos = parentPos;
        this.recordType = recordType;
        this.timeStamp = timeStamp;
    }

    /**
     * Same as the constructor above but without position and parentPos, which stay 0.
     */
    public ModelAttachment(long attachmentId, long recordId, long databaseId, String displayName, String fileName, String downloadName, int type, String recordType, String details, int status, boolean downloaded, int progress, String timeStamp, int tryCount) {
        this.tryCount=tryCount;
        this.attachmentId = attachmentId;
        this.displayName = displayName;
        this.recordId = recordId;
        this.databaseId = databaseId;
        this.fileName = fileName;
        this.downloadName = downloadName;
        this.type = type;
        this.details = details;
        this.status = status;
        this.downloaded = downloaded;
        this.progress = progress;
        this.recordType = recordType;
        this.timeStamp = timeStamp;
    }

    /**
     * Only fileName is set; every other field keeps its default.
     */
    public ModelAttachment(String fileName) {
        this.fileName = fileName;
    }


    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * getId and setId read and write attachmentId, not recordId or databaseId.
     */
    public long getId() {
        return attachmentId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isNotUploaded() {
        return notUploaded;
    }

    public void setNotUploaded(boolean notUploaded) {
        this.notUploaded = notUploaded;
    }

    public int getParentPos() {
        return parentPos;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setParentPos(int parentPos) {
        this.parentPos = parentPos;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(attachmentId);
        parcel.writeString(displayName);
        parcel.writeLong(recordId);
        parcel.writeLong(databaseId);
        parcel.writeString(fileName);
        parcel.writeString(thumbnail);
        parcel.writeString(downloadName);
        parcel.writeInt(type);
        parcel.writeInt(position);
        parcel.writeInt(mediaType);
        parcel.writeString(recordType);
        parcel.writeInt(status);
        parcel.writeString(timeStamp);
        parcel.writeInt(parentPos);
        parcel.writeString(details);
        // Booleans are written as one byte each, 1 for true and 0 for false.
        parcel.writeByte((byte) (downloaded ? 1 : 0));
        parcel.writeByte((byte) (notUploaded ? 1 : 0));
        parcel.writeInt(progress);
        parcel.writeInt(tryCount);
        parcel.writeByte((byte) (deleted ? 1 : 0));
    }
}
