/*
 * Rebuilds the on-device search index from the stored app-indexing rows as a background job.
 * enqueueWork schedules onHandleWork. onHandleWork reads every row from the app-indexing database
 * and turns each one into a note-style digital document. All documents share one author built from
 * the stored user profile, and the whole batch goes to FirebaseAppIndex in a single update call.
 * The row's type picks the name, the description and the keyword helper, and most keyword helpers
 * index into the row's comma-separated keyword string by position.
 */
package ai.alleno.services.post;

import ai.alleno.models.features.ModelAppIndexing;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.myapplication.MyApplication;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.DigitalDocumentBuilder;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.PersonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * As a JobIntentService, onHandleWork runs on a background thread and handles enqueued work one
 * request at a time.
 */
public class AppIndexingUpdateService extends JobIntentService {

    /**
     * Enqueues service for execution
     */
    public static void enqueueWork(Context context) {
        // The intent carries no extras because onHandleWork rebuilds everything from the database,
        // not from the request.
        final Intent workIntent = new Intent();
        // JobIntentService needs the same job id for every enqueue of a given service class, so
        // this id must stay fixed.
        enqueueWork(context, AppIndexingUpdateService.class, 12, workIntent);
    }

    /**
     * Adds a basic set of keywords based on the model to the keywords of digital indexable
     *
     * @param digitalDocument builder for a digital document
     * @param modelAppIndexing model for terms that should be indexed
     */
    private void addBasicKeywords(DigitalDocumentBuilder digitalDocument, ModelAppIndexing modelAppIndexing) {

        // Sets four keywords: the row's raw keyword string, its title, the fixed app name and the
        // stored user name; type 5 rows use this helper and never split their keyword.
        digitalDocument
                .setKeywords(modelAppIndexing.getKeyword(), modelAppIndexing.getTitle(), "Medora",
                        ClassSharedPreference.getInstance().getUserName());
    }

    /**
     * Parses a row's stored date with the pattern yyyy-MM-dd-HH:mm:ss, where a hyphen joins the
     * date and the time. When the text does not match, the stack trace is printed and the current
     * time is returned, so a malformed date still yields a document.
     */
    private Date parseDate(String dateString) {
        //convert dateString to date
        try {
            String inputPattern = "yyyy-MM-dd-HH:mm:ss";

            // A new formatter is built on every call because SimpleDateFormat instances are not
            // thread-safe and must not be shared.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

            Date date = inputFormat.parse(dateString);

            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * @param digitalDocument builder for a digital document
     * @param modelAppIndexing model for terms that should be indexed
     */
    private void addNavigateKeywords(DigitalDocumentBuilder digitalDocument, ModelAppIndexing modelAppIndexing) {
        // The keyword must split on commas into at least four parts, or keywords[3] throws and
        // onHandleWork's catch drops the whole batch. Example: keyword "a,b,c,d" with title T
        // gives "Navigate ToT", a, b, c, d, T, "a,b,c,d", the user name and the app name.
        String[] keywords=modelAppIndexing.getKeyword().split(",");
        digitalDocument
                .setKeywords("Navigate To" + modelAppIndexing.getTitle(), keywords[0], keywords[1], keywords[2],
                        keywords[3], modelAppIndexing.getTitle(), modelAppIndexing.getKeyword(),
                        ClassSharedPreference.getInstance().getUserName(), "Medora");
    }

    /**
     * @param digitalDocument builder for a digital document
     * @param modelAppIndexing model for terms that should be indexed
     */
    private void addReportKeywords(DigitalDocumentBuilder digitalDocument, ModelAppIndexing modelAppIndexing, String[] keywords){

        // getDateCred's array is read at positions 0 to 3; positions 0, 3 and 2 are joined with
        // spaces into one phrase and are also added one by one, together with position 1.
        String[] dateInfo = HelperTime.getInstance().getDateCred(modelAppIndexing.getDate());

        // for any particular report for perticular date
        digitalDocument
                .setKeywords(
                        modelAppIndexing.getTitle(),
                        "Report", "Medora","Medora Report",
                        modelAppIndexing.getTitle() + " report",
                        modelAppIndexing.getTitle() + " record",
                        keywords[0],
                        keywords[1],
                        keywords[0] + " visit " + keywords[1],
                        keywords[3],
                        keywords[1] + " " + keywords[2],
                        keywords[1] + keywords[2],
                        "Medora", "<Caption>",
                        "Health records", "Daily health records",
                        HelperTime.getInstance().getDateInFormat(modelAppIndexing.getDate()),
                        dateInfo[0]+" "+dateInfo[3]+" "+dateInfo[2], dateInfo[0], dateInfo[3],dateInfo[2],dateInfo[1],
                        ClassSharedPreference.getInstance().getUserName());
    }

    /**
     * @param digitalDocument builder for a digital document
     * @param modelAppIndexing model for terms that should be indexed
     */
    private void addGhidKeywords(DigitalDocumentBuilder digitalDocument, ModelAppIndexing modelAppIndexing) {

        // Indexes a fixed GHID tag, the user name, the row title (which onHandleWork's description
        // presents as the GHID value) and the app name.
        digitalDocument
                .setKeywords("GHID",
                        ClassSharedPreference.getInstance().getUserName(),
                        modelAppIndexing.getTitle(), "Medora");
    }

    /**
     * Vital rows work with three or more comma parts. Any count other than exactly four indexes
     * positions 0 and 2, and exactly four also adds position 3. Position 1 is not indexed here; it
     * appears only in the description built in onHandleWork. With fewer than three parts,
     * keywords[2] throws.
     */
    private void addVitalKeywords(DigitalDocumentBuilder digitalDocument, ModelAppIndexing modelAppIndexing, String[] keywords) {

        String[] dateInfo = HelperTime.getInstance().getDateCred(modelAppIndexing.getDate());

        if (keywords.length != 4) {

            digitalDocument
                    .setKeywords(
                            modelAppIndexing.getTitle(),
                            modelAppIndexing.getTitle(),
                            keywords[0],
                            keywords[2],
                            " <State of data>",
                            " Maintain record",
                            " Maintain daily vital",
                            " record daily vital",
                            " track records",
                            " Medora",
                            " <Caption>",
                            HelperTime.getInstance()
                                    .getDateInFormat(modelAppIndexing.getDate()),
                            dateInfo[0]+" "+dateInfo[3]+" "+dateInfo[2], dateInfo[0], dateInfo[3],dateInfo[2],dateInfo[1],
                            ClassSharedPreference.getInstance().getUserName());

        } else {
            //four keywords: the fourth one is indexed as well
            digitalDocument
                    .setKeywords(
                            modelAppIndexing.getTitle(),
                            modelAppIndexing.getTitle(),
                            keywords[0],
                            keywords[2],
                            keywords[3],
                            " <State of data>",
                            " Maintain record",
                            " Maintain daily vital",
                            " record daily vital",
                            " track records",
                            " Medora ",
                            " <Caption>",
                            HelperTime.getInstance()
                                    .getDateInFormat(modelAppIndexing.getDate()),  dateInfo[0]+" "+dateInfo[3]+" "+dateInfo[2],
                            dateInfo[0], dateInfo[3],dateInfo[2],dateInfo[1],
                            ClassSharedPreference.getInstance().getUserName());
        }
    }

    /**
     * Reads all rows, builds one Indexable per row and pushes them together. An empty table
     * returns early, so update is not called and this run leaves the existing index entries
     * unchanged.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        // Every exception in the body is caught below and ignored, including index errors from
        // short keyword lists and null pointers from a missing keyword or title. So one bad row
        // discards the whole update and nothing is reported.
        try {
            ArrayList<ModelAppIndexing> modelAppIndexings = MyApplication.getWritableDbAppIndexing().getAllData();

            if (modelAppIndexings.isEmpty()) {
                return;
            }

            ArrayList<Indexable> indexableArrayList = new ArrayList<>();

            //fill author
            PersonBuilder author =
                    Indexables.personBuilder()
                            .setName(ClassSharedPreference.getInstance().getUserName())
                            .setImage(ClassSharedPreference.getInstance().getProfilePicture())
                            .setUrl("https://healthapp.example/app/profile/emergency/0")
                            .setEmail(ClassSharedPreference.getInstance().getUserEmail());


            // Each row becomes a note document with the shared author, its parsed date and its own
            // URL, and the type checks below add the name, the description and the keywords. A
            // type outside 1 to 5 gets none of these and is still built with only the common
            // fields.
            for (ModelAppIndexing modelAppIndexing : modelAppIndexings) {

                DigitalDocumentBuilder digitalDocument = null;

                digitalDocument =
                        Indexables.noteDigitalDocumentBuilder()
                                .setAuthor(author)
                                .setDateCreated(parseDate(modelAppIndexing.getDate()))
                                .setUrl(modelAppIndexing.getUrl());

                // Type 1 takes its name from the title and its description straight from the row.
                if (modelAppIndexing.getType() == 1) {
                    digitalDocument.setName(modelAppIndexing.getTitle() + " :- Medora");
                    digitalDocument.setDescription(modelAppIndexing.getDescription());
                    addNavigateKeywords(digitalDocument, modelAppIndexing);
                } else if (modelAppIndexing.getType() == 4) {
                    // Type 4 builds its name and description from the stored user name and places
                    // the row title in the description as the GHID value.
                    digitalDocument.setName(ClassSharedPreference.getInstance().getUserName() + " :- Medora");
                    digitalDocument.setDescription(ClassSharedPreference.getInstance().getUserName() + " has GHID "
                            + modelAppIndexing.getTitle() + " on Medora - <Caption> platform." +
                            " Click to view full emergency profile.");
                    addGhidKeywords(digitalDocument, modelAppIndexing);
                } else if (modelAppIndexing.getType() == 5) {
                    // Type 5 is named "title - keyword" and has an empty description.
                    digitalDocument.setName(modelAppIndexing.getTitle() + " - " + modelAppIndexing.getKeyword() + " :- Medora");
                    digitalDocument.setDescription("");
                    addBasicKeywords(digitalDocument, modelAppIndexing);
                } else if (modelAppIndexing.getType() == 3) {

                    // Report rows put keyword positions 0 to 2 into the description, and
                    // addReportKeywords also reads position 3, so four parts are needed. Example:
                    // "a,b,c,d" gives "...regarding your a visit at b ... with c ...".
                    String[] keywords = modelAppIndexing.getKeyword().split(",");

                    digitalDocument.setName(modelAppIndexing.getTitle() + ":- Record "
                            + HelperTime.getInstance()
                            .getDateInFormat(modelAppIndexing.getDate()));
                    digitalDocument
                            .setDescription("You have an uploaded " + modelAppIndexing.getTitle() + " Report" +
                                    " regarding your " +
                                    keywords[0] + " visit at " + keywords[1] +
                                    " (if doctor name is not null)---" +
                                    " with " + keywords[2] + "---" +
                                    " on " + HelperTime.getInstance()
                                    .getDateInFormat(modelAppIndexing.getDate())
                                    + ". Click to View the report in Medora - <Caption>");
                    addReportKeywords(digitalDocument, modelAppIndexing,keywords);
                } else if (modelAppIndexing.getType() == 2) {
                    // Vital descriptions put position 0 after "after", position 2 as the value and
                    // position 1 after "is". A "Body Temperature" title also adds position 3 after
                    // the value, so that title needs four parts.
                    String[] keywords = modelAppIndexing.getKeyword().split(",");

                    if (modelAppIndexing.getTitle().equals("Body Temperature")) {
                        digitalDocument
                                .setDescription("You " + modelAppIndexing.getTitle()
                                        + " after " + keywords[0] + " value was "
                                        + keywords[2] + " and " + keywords[3] + " on "
                                        + HelperTime.getInstance()
                                        .getDateInFormat(modelAppIndexing.getDate()) + " is " + keywords[1]
                                        + ". Maintain and track your daily vital records with Medora - <Caption>.");
                    } else {
                        digitalDocument
                                .setDescription("You " + modelAppIndexing.getTitle()
                                        + " after " + keywords[0] + " value was "
                                        + keywords[2] + " on "
                                        + HelperTime.getInstance()
                                        .getDateInFormat(modelAppIndexing.getDate()) + " is "
                                        + keywords[1] + ". Maintain and track your daily vital records with Medora - <Caption>.");
                    }

                    addVitalKeywords(digitalDocument, modelAppIndexing,keywords);
                }

                // Image and text are optional and are set only when the row has them.
                if (modelAppIndexing.getImage() != null)
                    digitalDocument.setImage(modelAppIndexing.getImage());

                if (modelAppIndexing.getText() != null)
                    digitalDocument.setText(modelAppIndexing.getText());

                // Rows whose isPersonal byte is 0 are marked as not working offline; any other
                // value leaves the metadata unset.
                if (modelAppIndexing.getIsPersonal() == (byte) 0) {
                    digitalDocument.setMetadata(new Indexable.Metadata.Builder().setWorksOffline(false));
                }
                indexableArrayList.add(digitalDocument.build());

            }


            if (indexableArrayList.size() > 0) {
                // update takes varargs, so the list is copied into an array of matching size;
                // toArray fills that array and returns it. The returned task is not waited on, so
                // the outcome of the update is not seen here.
                Indexable[] indexableArr = new Indexable[indexableArrayList.size()];
                indexableArr = indexableArrayList.toArray(indexableArr);
                FirebaseAppIndex.getInstance().update(indexableArr);
            }
        } catch (Exception e) {

        }

    }
}
