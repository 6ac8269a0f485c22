/*
 * Groups a title, two message strings, span-styled text and a list of ModelAbout items, and
 * parcels part of it so ModelChatParent can carry it as a nested Parcelable. The Parcel
 * constructor and writeToParcel must stay in step, because the Parcel holds no field names, only
 * values in write order.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public class ModelAdvise implements Parcelable {

    private String title;
    /**
     * Both span builders stay in memory only: writeToParcel skips them, so a copy rebuilt from a
     * Parcel has them null and they must be set again.
     */
    private SpannableStringBuilder spanText;
    private SpannableStringBuilder seeMoreSpanText;
    private String specialistMessage;
    private String lastMessage;
    private ArrayList<ModelAbout> aboutArrayList;
    private boolean lastMessageExplored;

    public ModelAdvise() {
    }

    protected ModelAdvise(Parcel in) {
        title = in.readString();
        specialistMessage = in.readString();
        lastMessage = in.readString();
        // Returns null when a null list was written, since writeTypedList then records only a -1
        // length, so callers cannot count on getting a list.
        aboutArrayList = in.createTypedArrayList(ModelAbout.CREATOR);
        // One byte per boolean: writeToParcel stores 1 or 0, and any non-zero byte reads back as
        // true.
        lastMessageExplored = in.readByte() != 0;
    }

    public static final Creator<ModelAdvise> CREATOR = new Creator<ModelAdvise>() {
        @Override
        public ModelAdvise createFromParcel(Parcel in) {
            return new ModelAdvise(in);
        }

        @Override
        public ModelAdvise[] newArray(int size) {
            return new ModelAdvise[size];
        }
    };

    public ArrayList<ModelAbout> getAboutArrayList() {
        return aboutArrayList;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public SpannableStringBuilder getSeeMoreSpanText() {
        return seeMoreSpanText;
    }

    public SpannableStringBuilder getSpanText() {
        return spanText;
    }

    public String getSpecialistMessage() {
        return specialistMessage;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLastMessageExplored() {
        return lastMessageExplored;
    }

    public void setAboutArrayList(ArrayList<ModelAbout> aboutArrayList) {
        this.aboutArrayList = aboutArrayList;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageExplored(boolean lastMessageExplored) {
        this.lastMessageExplored = lastMessageExplored;
    }

    public void setSeeMoreSpanText(SpannableStringBuilder seeMoreSpanText) {
        this.seeMoreSpanText = seeMoreSpanText;
    }

    public void setSpanText(SpannableStringBuilder spanText) {
        this.spanText = spanText;
    }

    public void setSpecialistMessage(String specialistMessage) {
        this.specialistMessage = specialistMessage;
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
        dest.writeString(specialistMessage);
        dest.writeString(lastMessage);
        // Each ModelAbout is written without its class name, so the reader must know the element
        // type and pass ModelAbout.CREATOR.
        dest.writeTypedList(aboutArrayList);
        dest.writeByte((byte) (lastMessageExplored ? 1 : 0));
    }
}
