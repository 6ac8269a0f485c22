/*
 * Builds and publishes a Firebase App Indexing note document for one ModelAppIndexing passed in
 * the intent, then records the model in the local app-indexing database. enqueueWork starts the
 * service with the model under extra key "13", and onHandleIntent reads it back on the worker
 * thread. The model's type (1 to 5) selects the name, description and keyword helper. Most
 * branches split the comma-separated keyword string and read fixed positions, so missing fields
 * cause an exception. The catch-all in onHandleIntent swallows that, and the document is neither
 * indexed nor stored.
 */
package ai.alleno.services.get;

import ai.alleno.models.features.ModelAppIndexing;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.myapplication.MyApplication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.DigitalDocumentBuilder;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.PersonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppIndexingService extends IntentService {

    public AppIndexingService() {
        // The name is used for the IntentService worker thread.
        super(AppIndexingService.class.getSimpleName());
    }

    private void addBasicKeywords(DigitalDocumentBuilder docBuilder, ModelAppIndexing modelAppIndexing) {

        docBuilder.setKeywords(modelAppIndexing.getKeyword(), modelAppIndexing.getTitle(), "Medora", ClassSharedPreference.getInstance().getUserName());

    }

    /**
     * Parses "yyyy-MM-dd-HH:mm:ss" dates; an unparseable string yields the current time instead of
     * failing.
     */
    private Date parseDate(String date) {

        try {
            return new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").parse(date);
        } catch (ParseException ex) {
            return new Date();
        }

    }

    /**
     * Needs at least four comma-separated keyword fields. String.split drops trailing empty
     * strings, so "a,b,," gives only two and indexing past them throws.
     */
    private void addNavigationKeywords(DigitalDocumentBuilder docBuilder, ModelAppIndexing modelAppIndexing) {

        String[] keys = modelAppIndexing.getKeyword().split(",");
        docBuilder.setKeywords("Navigate To" + modelAppIndexing.getTitle(), keys[0], keys[1], keys[2], keys[3], modelAppIndexing.getTitle(), modelAppIndexing.getKeyword(), ClassSharedPreference.getInstance().getUserName(), "Medora");

    }

    /**
     * keys must have at least four entries, and getDateCred's result is read at indexes 0 to 3;
     * the date parts are also recombined as date[0], date[3], date[2].
     */
    private void addReportKeywords(DigitalDocumentBuilder docBuilder, ModelAppIndexing modelAppIndexing, String[] keys) {

        String[] date = HelperTime.getInstance().getDateCred(modelAppIndexing.getDate());
        docBuilder.setKeywords(modelAppIndexing.getTitle(), "Report", "Medora", "Medora Report", modelAppIndexing.getTitle() + " report", modelAppIndexing.getTitle() + " record", keys[0], keys[1], keys[0] + " visit " + keys[1], keys[3], keys[1] + " " + keys[2], keys[1] + keys[2], "Medora", "<Caption>", "Health records", "Daily health records", HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()), date[0] + " " + date[3] + " " + date[2], date[0], date[3], date[2], date[1], ClassSharedPreference.getInstance().getUserName());

    }

    private void addGhidKeywords(DigitalDocumentBuilder docBuilder, ModelAppIndexing modelAppIndexing) {

        docBuilder.setKeywords("GHID", ClassSharedPreference.getInstance().getUserName(), modelAppIndexing.getTitle(), "Medora");

    }

    /**
     * Extra key "13" must match the key read in onHandleIntent.
     */
    public static void enqueueWork(Context context, ModelAppIndexing modelAppIndexing) {
        context.startService(new Intent(context, AppIndexingService.class).putExtra("13", modelAppIndexing));
    }

    private void addVitalKeywords(DigitalDocumentBuilder docBuilder, ModelAppIndexing modelAppIndexing, String[] keys) {

        String[] date = HelperTime.getInstance().getDateCred(modelAppIndexing.getDate());

        // Any length other than four, e.g. three fields, takes this branch, which skips keys[3]
        // but still needs keys[2] to exist.
        if (keys.length != 4) {
            docBuilder.setKeywords(modelAppIndexing.getTitle(), modelAppIndexing.getTitle(), keys[0], keys[2], " <State of data>", " Maintain record", " Maintain daily vital", " record daily vital", " track records", " Medora", " <Caption>", HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()), date[0] + " " + date[3] + " " + date[2], date[0], date[3], date[2], date[1], ClassSharedPreference.getInstance().getUserName());
        } else {
            docBuilder.setKeywords(modelAppIndexing.getTitle(), modelAppIndexing.getTitle(), keys[0], keys[2], keys[3], " <State of data>", " Maintain record", " Maintain daily vital", " record daily vital", " track records", " Medora ", " <Caption>", HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()), date[0] + " " + date[3] + " " + date[2], date[0], date[3], date[2], date[1], ClassSharedPreference.getInstance().getUserName());
        }

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent == null) {
            return;
        }

        try {

            // A missing extra leaves this null; the resulting exception is absorbed by the catch
            // below.
            ModelAppIndexing modelAppIndexing = intent.getParcelableExtra("13");

            PersonBuilder person = Indexables.personBuilder()
                    .setName(ClassSharedPreference.getInstance().getUserName());

            String profileImage = ClassSharedPreference.getInstance().getProfilePicture();

            if (profileImage != null) {
                person.setImage(profileImage);
            }

            person.setUrl("https://medora.example/app/profile/emergency/0");
            person.setEmail(ClassSharedPreference.getInstance().getUserEmail());

            // Author, creation date and URL are common to every type; the type branches then add
            // name, description and keywords.
            DigitalDocumentBuilder docBuilder = Indexables.noteDigitalDocumentBuilder()
                    .setAuthor(person).setDateCreated(parseDate(modelAppIndexing.getDate()))
                    .setUrl(modelAppIndexing.getUrl());

            // Types other than 1 to 5 get no name, description or keywords but are still indexed
            // and stored.
            if (modelAppIndexing.getType() == 1) {

                docBuilder.setName(modelAppIndexing.getTitle() + " :- Medora");
                docBuilder.setDescription(modelAppIndexing.getDescription());

                addNavigationKeywords(docBuilder, modelAppIndexing);

            } else if (modelAppIndexing.getType() == 4) {

                docBuilder.setName(ClassSharedPreference.getInstance().getUserName() + " :- Medora");
                docBuilder.setDescription(ClassSharedPreference.getInstance().getUserName() + " has GHID " + modelAppIndexing.getTitle() + " on Medora - <Caption> platform. Click to view full emergency profile.");

                addGhidKeywords(docBuilder, modelAppIndexing);

            } else if (modelAppIndexing.getType() == 5) {

                docBuilder.setName(modelAppIndexing.getTitle() + " - " + modelAppIndexing.getKeyword() + " :- Medora");
                docBuilder.setDescription("");

                addBasicKeywords(docBuilder, modelAppIndexing);

            } else if (modelAppIndexing.getType() == 3) {

                // Type 3 reads keys[0] to keys[3], so "visit,place,with,extra" is the minimum
                // shape.
                String[] keys = modelAppIndexing.getKeyword().split(",");

                docBuilder.setName(modelAppIndexing.getTitle() + ":- Record " + HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()));
                docBuilder.setDescription("You have an uploaded " + modelAppIndexing.getTitle() + " Report regarding your " + keys[0] + " visit at " + keys[1] + " (if doctor name is not null)--- with " + keys[2] + "--- on " + HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()) + ". Click to View the report in Medora - <Caption>");

                addReportKeywords(docBuilder, modelAppIndexing, keys);

            } else if (modelAppIndexing.getType() == 2) {

                String[] keys = modelAppIndexing.getKeyword().split(",");

                // The "Body Temperature" description also reads keys[3], so it needs four fields
                // where other vitals need three.
                if (modelAppIndexing.getTitle().equals("Body Temperature")) {
                    docBuilder.setDescription("You " + modelAppIndexing.getTitle() + " after " + keys[0] + " value was " + keys[2] + " and " + keys[3] + " on " + HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()) + " is " + keys[1] + ". Maintain and track your daily vital records with Medora - <Caption>.");
                } else {
                    docBuilder.setDescription("You " + modelAppIndexing.getTitle() + " after " + keys[0] + " value was " + keys[2] + " on " + HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()) + " is " + keys[1] + ". Maintain and track your daily vital records with Medora - <Caption>.");
                }

                addVitalKeywords(docBuilder, modelAppIndexing, keys);

            }

            if (modelAppIndexing.getImage() != null) {
                docBuilder.setImage(modelAppIndexing.getImage());
            }

            if (modelAppIndexing.getText() != null) {
                docBuilder.setText(modelAppIndexing.getText());
            }

            // Only non-personal entries (isPersonal 0) get metadata marking them as not working
            // offline.
            if (modelAppIndexing.getIsPersonal() == 0) {
                docBuilder.setMetadata(new Indexable.Metadata.Builder().setWorksOffline(false));
            }

            // The local insert runs only after the index update call returns without throwing.
            FirebaseAppIndex.getInstance().update(docBuilder.build());
            MyApplication.getWritableDbAppIndexing().insertData(modelAppIndexing);

        } catch (Exception ignored) {

        }

    }
}
