/*
 * Holds one country row for a picker. Unlike the other models it is not Parcelable, so it cannot
 * be put into a Bundle or Intent as is.
 */
package ai.alleno.models.utility;

/**
 * A country row of the country picker: name, dialling code, ISO code and flag image.
 */
public class ModelDialog {

    private String countryName;
    /**
     * This is an int, so a code such as 91 is kept as the number 91, without a plus sign.
     */
    private int countryCode;
    private String countryISO;
    private String flagUrl;
    /**
     * The constructor does not take this, so it is null until setCountryCodeWithPlus is called.
     * Nothing here derives it from countryCode.
     */
    private String countryCodeWithPlus;

    public ModelDialog(String countryName, int countryCode, String countryISO, String flagUrl) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.countryISO = countryISO;
        this.flagUrl = flagUrl;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getCountryCodeWithPlus() {
        return countryCodeWithPlus;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public void setCountryCodeWithPlus(String countryCodeWithPlus) {
        this.countryCodeWithPlus = countryCodeWithPlus;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }
}
