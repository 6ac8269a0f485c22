/*
 * Carries the state of a password-reset exchange (phone number, token, OTP, an int code and a
 * password) between Android components by implementing Parcelable. writeToParcel and the protected
 * Parcel constructor must handle the same fields in the same order: code, number, token, otp.
 * CREATOR rebuilds an instance from a parcel through that constructor.
 */
package ai.alleno.models.ui.launch;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelForgotPassword implements Parcelable {
    private int code, otp;
    private String number, token, password;

    public ModelForgotPassword() {
    }

    public int getCode() {
        return code;
    }

    public String getNumber() {
        return number;
    }

    public int getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the parcel layout read back by the protected constructor. Parcel stores no
     * field names, so adding a field means writing and reading it at the same position in both
     * places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(code);
        parcel.writeString(number);
        parcel.writeString(token);
        parcel.writeInt(otp);
    }

    public static final Creator<ModelForgotPassword> CREATOR = new Creator<ModelForgotPassword>() {
        @Override
        public ModelForgotPassword createFromParcel(Parcel parcel) {
            return new ModelForgotPassword(parcel);
        }

        @Override
        public ModelForgotPassword[] newArray(int i) {
            return new ModelForgotPassword[i];
        }
    };

    /**
     * Reached only through CREATOR. Reading the ints and strings out of order would silently shift
     * values into the wrong fields.
     */
    protected ModelForgotPassword(Parcel parcel) {
        code = parcel.readInt();
        number = parcel.readString();
        token = parcel.readString();
        otp = parcel.readInt();
    }
}
