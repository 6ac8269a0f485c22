/*
 * Sets up process-wide services when the app starts and then serves them through static getters:
 * the saved-preference instance, the network queue and its headers, three database helpers and the
 * Places client. onCreate has to run first, since every getter returns what it stored. It also
 * counts started activities to tell whether the app is in the foreground. It holds flags that the
 * download and upload services set when they start and clear when they end.
 */
package ai.alleno.utils.myapplication;

import ai.alleno.R;
import ai.alleno.database.DBAppIndexing;
import ai.alleno.database.DBMonster;
import ai.alleno.database.DBRecentSearched;
import ai.alleno.sharedpreferences.ClassSharedPreference;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.main.VolleySingleton;

/**
 * Application class. Registers the shared preferences, the request queue and its headers, the
 * database helpers and Places at start, and keeps the login flag, the foreground state and the
 * running state of the download and upload services.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private static Context appContext;

    /**
     * Cached copy of the saved login state; it changes only when checkForLogin runs, so code that
     * saves a new login must call it again.
     */
    private static volatile boolean loggedIn;
    /**
     * Number of activities between onStart and onStop; only the lifecycle callbacks below change
     * it, and they run on the main thread.
     */
    private static volatile int startedActivities;

    /**
     * True while MonsterDownloadImage runs.
     */
    private static volatile boolean downloadRunning;
    /**
     * True while no MonsterUploadRecordImage runs, so callers may start one.
     */
    private static volatile boolean uploadIdle = true;

    private static DBAppIndexing dbAppIndexing;
    private static DBMonster dbMonster;
    private static DBRecentSearched dbRecentSearched;

    private PlacesClient placesClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        // The shared-preference instance is registered first because the header setup and the
        // login check right after it read it through getInstance.
        ClassSharedPreference.setInstance(new ClassSharedPreference(this));
        VolleySingleton.init(this);
        setAndRefreshVolleyHeaderCredentials();
        checkForLogin();

        dbAppIndexing = new DBAppIndexing(appContext);
        dbMonster = new DBMonster(appContext);
        dbRecentSearched = new DBRecentSearched(appContext);

        // Places must be initialised here before getPlaceClient calls createClient.
        Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Hands the current header list (call-by, token when saved, device id) to every later request.
     */
    public void setAndRefreshVolleyHeaderCredentials() {
        VolleyNeeds.getInstance().setUpHeaders(ClassSharedPreference.getInstance().getHeaderCredentials());
    }

    /**
     * Re-reads the saved login flag; isLoggedIn returns the value read here.
     */
    public static void checkForLogin() {
        loggedIn = ClassSharedPreference.getInstance().CheckForFinishLogin();
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public PlacesClient getPlaceClient() {
        // Created on first use and then reused for the life of the process.
        if (placesClient == null) {
            placesClient = Places.createClient(this);
        }
        return placesClient;
    }

    /**
     * The three database helpers are built once in onCreate and shared; they are null only before
     * onCreate has run.
     */
    public static DBAppIndexing getWritableDbAppIndexing() {
        return dbAppIndexing;
    }

    public static DBMonster getWritableDbMonster() {
        return dbMonster;
    }

    public static DBRecentSearched getWritableDbRecent() {
        return dbRecentSearched;
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public static boolean isActivityVisible() {
        // Moving from one activity to another keeps this true: the new one starts before the old
        // one stops, so the count goes 1, 2, then back to 1 without touching 0.
        return startedActivities > 0;
    }

    public static void createServiceDownloadRecord() {
        // Set when the download service starts; destroySerivceDownloadRecord clears it.
        downloadRunning = true;
    }

    public static void destroySerivceDownloadRecord() {
        downloadRunning = false;
    }

    /**
     * True while the download service runs.
     */
    public static boolean isSerivceDownloadRecord() {
        return downloadRunning;
    }

    public static void createServiceUploadRecord() {
        // The flag is inverted: starting an upload makes isServiceUploadRecord return false until
        // destroySerivceUploadRecord runs.
        uploadIdle = false;
    }

    public static void destroySerivceUploadRecord() {
        uploadIdle = true;
    }

    /**
     * True while no upload service runs, so a new one may be started.
     */
    public static boolean isServiceUploadRecord() {
        return uploadIdle;
    }
}
