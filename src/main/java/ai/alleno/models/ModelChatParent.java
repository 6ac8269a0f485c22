/*
 * Holds the data for a chat entry: identifiers, type and user type, message text, timestamps,
 * status and feedback ints, flags, and optional nested parts. Those parts are an image, a URL
 * model, options, an upload response, a ModelAdvise, and disease and specialist lists. Three
 * constructors set a few fields and leave the rest to setters. The Parcel constructor and
 * writeToParcel move all 27 fields in one fixed order, so a whole entry can be placed in a Bundle
 * or Intent and rebuilt. Nested Parcelables are written with their class name and read back with a
 * class loader.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelChatParent implements Parcelable {
    /**
     * Three independent long ids; each is 0 until set, and only messageId has a constructor
     * parameter.
     */
    private long parentId;
    private long messageId;
    private long databaseId;
    private int type;
    private String message;
    private int timeStampSet;
    private int userType;
    private int feedback;
    private String timeStamp;
    private String timeStampDisplay;
    private int status;
    /**
     * modelImage, modelUrl, modelImageUploadResponse and modelAdvise may each be null;
     * writeParcelable records a null marker, and readParcelable then returns null.
     */
    private ModelImage modelImage;
    private int imageCount;

    private ModelUrl modelUrl;
    private boolean asyncRunning;
    private boolean askFeedback;
    /**
     * options is a single string and arrayListOptions a list of ModelOptions. Nothing here derives
     * one from the other, so each has its own setter and is parcelled separately.
     */
    private String options;
    private ArrayList<ModelOptions> arrayListOptions;
    private boolean clickable;
    private ModelImageUploadResponse modelImageUploadResponse;
    private String url;
    private boolean animationPending;

    /**
     * modelAdvise carries its own ModelAbout list; modelDiseaseArrayList is a second, separate
     * ModelAbout list held directly on this entry.
     */
    private ModelAdvise modelAdvise;
    private ArrayList<ModelAbout> modelDiseaseArrayList;
    private ArrayList<String> modelSpecialistList;
    private String diseaseList;
    private String specialist;

    /**
     * Fills six fields. For example, new ModelChatParent(7, "hi", 1, 0, ts, 2) leaves databaseId
     * at 0, every flag false and every nested object null.
     */
    public ModelChatParent(long messageId, String message, int type, int userType, String timeStamp, int status) {
        this.messageId = messageId;
        this.type = type;
        this.message = message;
        this.userType = userType;
        this.timeStamp = timeStamp;
        this.status = status;
    }

    /**
     * Sets only type; all ids are 0, all flags false and all reference fields null.
     */
    public ModelChatParent(int type) {
        this.type = type;
    }

    public ModelChatParent() {
    }

    /**
     * Reads all 27 fields in exactly the order writeToParcel writes them. Parcel data carries no
     * field names, so one shifted or retyped read corrupts every value after it.
     */
    protected ModelChatParent(Parcel in) {
        parentId = in.readLong();
        messageId = in.readLong();
        databaseId = in.readLong();
        type = in.readInt();
        message = in.readString();
        timeStampSet = in.readInt();
        userType = in.readInt();
        feedback = in.readInt();
        timeStamp = in.readString();
        timeStampDisplay = in.readString();
        status = in.readInt();
        // The class loader lets readParcelable resolve the class name written before the nested
        // data; each of the four nested reads uses its own type's loader.
        modelImage = in.readParcelable(ModelImage.class.getClassLoader());
        imageCount = in.readInt();
        modelUrl = in.readParcelable(ModelUrl.class.getClassLoader());
        asyncRunning = in.readByte() != 0;
        askFeedback = in.readByte() != 0;
        options = in.readString();
        // Null when writeTypedList recorded a null list, so getArrayListOptions may return null
        // after a round trip.
        arrayListOptions = in.createTypedArrayList(ModelOptions.CREATOR);
        clickable = in.readByte() != 0;
        modelImageUploadResponse = in.readParcelable(ModelImageUploadResponse.class.getClassLoader());
        url = in.readString();
        animationPending = in.readByte() != 0;
        // A ModelAdvise rebuilt here has null span builders, because ModelAdvise does not parcel
        // them.
        modelAdvise = in.readParcelable(ModelAdvise.class.getClassLoader());
        modelDiseaseArrayList = in.createTypedArrayList(ModelAbout.CREATOR);
        // Pairs with writeStringList; a null list comes back null rather than empty.
        modelSpecialistList = in.createStringArrayList();
        diseaseList = in.readString();
        specialist = in.readString();
    }

    public static final Creator<ModelChatParent> CREATOR = new Creator<ModelChatParent>() {
        @Override
        public ModelChatParent createFromParcel(Parcel in) {
            return new ModelChatParent(in);
        }

        @Override
        public ModelChatParent[] newArray(int size) {
            return new ModelChatParent[size];
        }
    };

    public ArrayList<ModelOptions> getArrayListOptions() {
        return arrayListOptions;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getDiseaseList() {
        return diseaseList;
    }

    public int getFeedback() {
        return feedback;
    }

    public String getMessage() {
        return message;
    }

    public long getMessageId() {
        return messageId;
    }

    public ModelAdvise getModelAdvise() {
        return modelAdvise;
    }

    public ArrayList<ModelAbout> getModelDiseaseArrayList() {
        return modelDiseaseArrayList;
    }

    public ModelImage getModelImage() {
        return modelImage;
    }

    public ModelImageUploadResponse getModelImageUploadResponse() {
        return modelImageUploadResponse;
    }

    public ArrayList<String> getModelSpecialistList() {
        return modelSpecialistList;
    }

    public ModelUrl getModelUrl() {
        return modelUrl;
    }

    public String getOptions() {
        return options;
    }

    public long getParentId() {
        return parentId;
    }

    public String getSpecialist() {
        return specialist;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTimeStampDisplay() {
        return timeStampDisplay;
    }

    public int getTimeStampSet() {
        return timeStampSet;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isAnimationPending() {
        return animationPending;
    }

    public boolean isAskFeedback() {
        return askFeedback;
    }

    public boolean isAsyncRunning() {
        return asyncRunning;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int isTimeStampSet() {
        return timeStampSet;
    }

    public void setAnimationPending(boolean animationPending) {
        this.animationPending = animationPending;
    }

    public void setArrayListOptions(ArrayList<ModelOptions> arrayListOptions) {
        this.arrayListOptions = arrayListOptions;
    }

    public void setAskFeedback(boolean askFeedback) {
        this.askFeedback = askFeedback;
    }

    public void setAsyncRunning(boolean asyncRunning) {
        this.asyncRunning = asyncRunning;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public void setDiseaseList(String diseaseList) {
        this.diseaseList = diseaseList;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setModelAdvise(ModelAdvise modelAdvise) {
        this.modelAdvise = modelAdvise;
    }

    public void setModelDiseaseArrayList(ArrayList<ModelAbout> modelDiseaseArrayList) {
        this.modelDiseaseArrayList = modelDiseaseArrayList;
    }

    public void setModelImage(ModelImage modelImage) {
        this.modelImage = modelImage;
    }

    public void setModelImageUploadResponse(ModelImageUploadResponse modelImageUploadResponse) {
        this.modelImageUploadResponse = modelImageUploadResponse;
    }

    public void setModelSpecialistList(ArrayList<String> modelSpecialistList) {
        this.modelSpecialistList = modelSpecialistList;
    }

    public void setModelUrl(ModelUrl modelUrl) {
        this.modelUrl = modelUrl;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setSpecialist(String specialist) {
        this.specialist = specialist;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeStampDisplay(String timeStampDisplay) {
        this.timeStampDisplay = timeStampDisplay;
    }

    public void setTimeStampSet(int timeStampSet) {
        this.timeStampSet = timeStampSet;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is passed on to each nested writeParcelable, so the nested objects see the same
        // write context.
        dest.writeLong(parentId);
        dest.writeLong(messageId);
        dest.writeLong(databaseId);
        dest.writeInt(type);
        dest.writeString(message);
        dest.writeInt(timeStampSet);
        dest.writeInt(userType);
        dest.writeInt(feedback);
        dest.writeString(timeStamp);
        dest.writeString(timeStampDisplay);
        dest.writeInt(status);
        dest.writeParcelable(modelImage, flags);
        dest.writeInt(imageCount);
        dest.writeParcelable(modelUrl, flags);
        // Booleans are written as a single byte, 1 or 0; the constructor treats any non-zero byte
        // as true.
        dest.writeByte((byte) (asyncRunning ? 1 : 0));
        dest.writeByte((byte) (askFeedback ? 1 : 0));
        dest.writeString(options);
        // Typed lists carry a length and each element's own data, without class names, so the
        // reading side names ModelOptions.CREATOR explicitly.
        dest.writeTypedList(arrayListOptions);
        dest.writeByte((byte) (clickable ? 1 : 0));
        dest.writeParcelable(modelImageUploadResponse, flags);
        dest.writeString(url);
        dest.writeByte((byte) (animationPending ? 1 : 0));
        dest.writeParcelable(modelAdvise, flags);
        dest.writeTypedList(modelDiseaseArrayList);
        dest.writeStringList(modelSpecialistList);
        dest.writeString(diseaseList);
        dest.writeString(specialist);
    }
}
