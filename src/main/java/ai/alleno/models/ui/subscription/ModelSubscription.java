/*
 * Carries one subscription plan's fields as strings and ints and lets Android pass it in a Parcel.
 * The six-argument constructor fills id, title, amount, validity, assessment and space;
 * totalAmount, taxOne and taxTwo stay null until their setters run. writeToParcel and the Parcel
 * constructor share one field order, which differs from both the declaration order and the
 * constructor order, so both must be changed together.
 */
package ai.alleno.models.ui.subscription;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelSubscription implements Parcelable{
    private long id;
    private int validity,assessment;
    /**
     * Money and space values are kept as strings, so no numeric formatting or rounding happens in
     * this class.
     */
    private String title,totalAmount,amount,taxOne,taxTwo,space;

    /**
     * totalAmount, taxOne and taxTwo are not set here and remain null; they still round-trip
     * through a Parcel as null.
     */
    public ModelSubscription(long id, String title, String amount, int validity, int assessment, String space) {
        this.id = id;
        this.title = title;
        this.amount = amount;
        this.validity = validity;
        this.assessment = assessment;
        this.space = space;
    }

    public String getAmount() {
        return amount;
    }

    public int getAssessment() {
        return assessment;
    }

    public long getId() {
        return id;
    }

    public String getSpace() {
        return space;
    }

    public String getTaxOne() {
        return taxOne;
    }

    public String getTaxTwo() {
        return taxTwo;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public int getValidity() {
        return validity;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAssessment(int assessment) {
        this.assessment = assessment;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public void setTaxOne(String taxOne) {
        this.taxOne = taxOne;
    }

    public void setTaxTwo(String taxTwo) {
        this.taxTwo = taxTwo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public ModelSubscription() {
    }

    @Override
    public int describeContents() {
        // Zero marks the object as holding no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order is id, title, totalAmount, amount, taxOne, taxTwo, validity, assessment, space;
        // the Parcel constructor reads this same sequence.
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(totalAmount);
        parcel.writeString(amount);
        parcel.writeString(taxOne);
        parcel.writeString(taxTwo);
        parcel.writeInt(validity);
        parcel.writeInt(assessment);
        parcel.writeString(space);
    }
    /**
     * totalAmount is read before amount to match writeToParcel; since both are strings, swapping
     * these two reads would exchange their values without any error.
     */
    protected ModelSubscription(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.totalAmount =  in.readString();
        this.amount = in.readString();
        this.taxOne = in.readString();
        this.taxTwo = in.readString();
        this.validity = in.readInt();
        this.assessment = in.readInt();
        this.space = in.readString();

    }
    /**
     * Android uses this field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ModelSubscription> CREATOR = new Creator<ModelSubscription>() {
        @Override
        public ModelSubscription createFromParcel(Parcel in) {
            return new ModelSubscription(in);
        }

        @Override
        public ModelSubscription[] newArray(int size) {
            return new ModelSubscription[size];
        }
    };
}
