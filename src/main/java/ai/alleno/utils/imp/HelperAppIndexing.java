/*
 * Builds ModelAppIndexing entries for vitals, medical records, hospitals and profile identifiers,
 * and hands each one to AppIndexingService.enqueueWork. Every entry gets the current timestamp
 * from HelperTime, isPersonal set to 0, and a type code of 1 to 5 that depends on the method. The
 * class keeps no state, so the methods can be called in any order.
 */
package ai.alleno.utils.imp;

import ai.alleno.models.features.ModelAppIndexing;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.services.get.AppIndexingService;
import ai.alleno.utils.helpers.HelperTime;

import android.content.Context;

public class HelperAppIndexing {

    /**
     * The keyword is a comma-joined list of title, caption, start value and, when it is non-null,
     * end value. The URL first uses the numeric type in its path. Types 5 and 4 keep that URL and
     * get the fixed titles "Kidney" and "Sugar". Any other type uses the given title and rewrites
     * the URL with that title in the path: type 2 with title "Pulse" and id "7" gives a path
     * ending in /Pulse/7.
     */
    public void vitalsIndexing(Context context, String id, int type, String title, String startValue,
                               String endValue, String smallCaption) {
        ModelAppIndexing modelAppIndexing = new ModelAppIndexing();
        modelAppIndexing.setId(id);
        modelAppIndexing.setDate(HelperTime.getTimeStamp());
        modelAppIndexing.setIsPersonal(0);
        if (endValue != null)
            modelAppIndexing.setKeyword(title + "," + smallCaption + "," + startValue + "," + endValue);
        else modelAppIndexing.setKeyword(title + "," + smallCaption + "," + startValue);
        modelAppIndexing.setUrl("https://health-app.example/app/vital/explore/" + type + "/" + id);
        if (type == 5)
            modelAppIndexing.setTitle("Kidney");
        else if (type == 4)
            modelAppIndexing.setTitle("Sugar");
        else {
            modelAppIndexing.setTitle(title);
            modelAppIndexing.setUrl("https://health-app.example/app/vital/explore/" + title + "/" + id);
        }
        modelAppIndexing.setType(2);
        AppIndexingService.enqueueWork(context, modelAppIndexing);
    }

    /**
     * Any exception, such as a null drop-down or search model, ends the method silently without
     * enqueuing anything. Concatenating the id with "" turns it into a string.
     */
    public void recordIndexing(Context context, ModelRecord modelRecord) {
        try {
            ModelAppIndexing modelAppIndexing = new ModelAppIndexing();
            modelAppIndexing.setId(modelRecord.getId() + "");
            modelAppIndexing.setDate(HelperTime.getTimeStamp());
            modelAppIndexing.setIsPersonal(0);
            modelAppIndexing.setType(3);
            modelAppIndexing.setTitle(modelRecord.getModelMyDropDownType().getTitle());
            modelAppIndexing.setKeyword(modelRecord.getModelMyDropDownVisit().getTitle() + "," + modelRecord.getModelGoogleSearch().getFullName() + "," + modelRecord.getDoctor());
            modelAppIndexing.setUrl("https://health-app.example/app/record/explore/" + modelRecord.getId());
            AppIndexingService.enqueueWork(context, modelAppIndexing);
        } catch (Exception e) {
        }
    }

    /**
     * Each keyword part is appended with a trailing comma, so the keyword string ends with a
     * comma. The title is set only when a full name exists. Any exception drops the entry without
     * enqueuing it.
     */
    public void hospitalIndexing(Context context, ModelGoogleSearch modelGoogleSearch) {

        try {
            ModelAppIndexing modelAppIndexing = new ModelAppIndexing();
            modelAppIndexing.setId(modelGoogleSearch.getPlaceId());
            modelAppIndexing.setDate(HelperTime.getTimeStamp());
            modelAppIndexing.setIsPersonal(0);
            ModelAddress modelAddress = modelGoogleSearch.getModelAddress();
            StringBuilder keywords = new StringBuilder();
            if (modelGoogleSearch.getFullName() != null) {
                keywords.append(modelGoogleSearch.getFullName() + ",");
                modelAppIndexing.setTitle(modelGoogleSearch.getFullName());
            }
            // The address is optional; when it is null, the keywords hold at most the full name.
            if (modelAddress != null) {
                if (modelAddress.getState() != null)
                    keywords.append(modelAddress.getState() + ",");
                if (modelAddress.getCountry() != null)
                    keywords.append(modelAddress.getCountry() + ",");
                if (modelAddress.getCountry() != null)
                    keywords.append(modelAddress.getCountry() + ",");
                if (modelAddress.getPinCode() != null)
                    keywords.append(modelAddress.getPinCode() + ",");

            }
            // With an address, the description names the place and its address. Without one, it
            // falls back to the comma-joined keyword string.
            if (modelGoogleSearch.getAddress() != null)
                modelAppIndexing.setDescription("Now you can easily navigate to " + modelGoogleSearch.getFullName() + " at " + modelGoogleSearch.getAddress() + " using HealthApp - <Caption> Hassle free.");
            else
                modelAppIndexing.setDescription("Now you can easily navigate to " + keywords.toString() + " using HealthApp - <Caption> Hassle free.");
            modelAppIndexing.setKeyword(keywords.toString());
            modelAppIndexing.setUrl("https://health-app.example/app/hospital/search/" + modelGoogleSearch.getPlaceId());
            modelAppIndexing.setType(1);
            AppIndexingService.enqueueWork(context, modelAppIndexing);
        } catch (Exception e) {

        }

    }

    /**
     * Unlike emergencyIndexing, no keyword is set, and the URL ends in a fixed 0 rather than the
     * uhid, which is used only as id and title.
     */
    public void uhidIndexing(Context context, String uhid) {
        ModelAppIndexing modelAppIndexing = new ModelAppIndexing();
        modelAppIndexing.setId(uhid);
        modelAppIndexing.setDate(HelperTime.getTimeStamp());
        modelAppIndexing.setIsPersonal(0);
        modelAppIndexing.setType(4);
        modelAppIndexing.setUrl("https://health-app.example/app/profile/emergency/" + 0);
        modelAppIndexing.setTitle(uhid);
        AppIndexingService.enqueueWork(context, modelAppIndexing);
    }

    /**
     * The uhid serves as id and keyword, and the URL path carries both name and uhid.
     */
    public void emergencyIndexing(Context context, String name, String uhid) {
        ModelAppIndexing modelAppIndexing = new ModelAppIndexing();
        modelAppIndexing.setId(uhid);
        modelAppIndexing.setDate(HelperTime.getTimeStamp());
        modelAppIndexing.setIsPersonal(0);
        modelAppIndexing.setKeyword(uhid);
        modelAppIndexing.setUrl("https://health-app.example/app/profile/emergency/" + name + "/" + uhid);
        modelAppIndexing.setType(5);
        modelAppIndexing.setTitle(name);
        AppIndexingService.enqueueWork(context, modelAppIndexing);
    }

}
