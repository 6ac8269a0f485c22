/*
 * Builds the titles and message bodies used when sharing a health ID, facility lists, records and
 * vitals. The user's first name or ID is read from the shared preference singleton at each call,
 * so the text reflects what is stored at that moment.
 */
package ai.alleno.ui.main.extra;

import ai.alleno.sharedpreferences.ClassSharedPreference;

public class ShareData {

    /**
     * The ID is wrapped in asterisks inside a fixed sentence; no URL is added despite the method
     * name.
     */
    public String getUrlForUhid() {
        return "This is my Personal Global Health ID / GHID *" + ClassSharedPreference.getInstance().getUHID() + "* and QR Code. You can use this to View my Emergency Medical Info and to Share Your Health Records & Medical Transcripts with me. Thanks!";
    }

    public String getHospitalShareTitle(String lab) {
        return "Vitaro : " + lab;
    }

    public String getHospitalShareData(String lab) {
        return ClassSharedPreference.getInstance().getFirstName() + " found " + lab + " Medical Facilities' Location with VITARO and Shared them with you.";
    }

    public String getUhidTitle() {
        return "Vitaro GHID of " + ClassSharedPreference.getInstance().getFirstName();
    }

    /**
     * Returns the same text as getHospitalShareTitle for the same lab.
     */
    public String getHospitalDirectionShareTitle(String lab) {
        return "Vitaro : " + lab;
    }

    public String getHospitalDirectionShareData(String lab) {
        return ClassSharedPreference.getInstance().getFirstName() + " found " + lab + " Medical Facilities' Directions with VITARO and Shared them with you.";
    }

    public String getShareRecordTitle() {
        return ClassSharedPreference.getInstance().getFirstName() + " Records";
    }

    /**
     * The link is appended after a blank line, e.g. url "u" makes the text end with " Your link
     * u".
     */
    public String getUrlForShareRecord(String url) {
        return "Hello, " + ClassSharedPreference.getInstance().getFirstName() + " would like to Share their Health Records with you. Click the Link to be able to View them with VITARO - the Healthcare AI.\n\n Your link " + url;
    }

    public String getVitalsShareTitle() {
        return ClassSharedPreference.getInstance().getFirstName() + " Vitals";
    }

    public String getVitalsShareData(String url) {
        return "Hello, " + ClassSharedPreference.getInstance().getFirstName() + " would like to Share their Vitals with you. Click the Link to be able to View them with VITARO - the Healthcare AI.\n\n Your link " + url;
    }

    public String getShareBrowserLinkData(String url) {
        return url;
    }
}
