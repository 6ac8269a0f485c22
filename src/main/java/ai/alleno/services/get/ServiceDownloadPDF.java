package ai.alleno.services.get;

import ai.alleno.services.post.ServiceUploadImage;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.myapplication.MyApplication;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

import tk.zalmelix.volley.classes.VolleyDownUpFiles;
import tk.zalmelix.volley.helpers.VolleyNeeds;

/**<p>Service to download a file</p>*/
public class ServiceDownloadPDF extends IntentService {

    public ServiceDownloadPDF() {
        super(ServiceUploadImage.class.getSimpleName());
    }

    /**
     * @param destination File the download is written to
     * @param link Address to download from
     * @return 1 if the download was successful, else 3
     */
    private int downloadToFile(File destination, String link) {
        // Shared headers are cleared so the download request carries none. They are restored after
        // the download and again on destroy.
        VolleyNeeds.getInstance().setUpHeaders(new ArrayList<>());
        // Blocking call, made on the IntentService worker thread.
        if (VolleyDownUpFiles.getInstance().downloadFile(link, destination.getAbsolutePath(), null, 0))
            return 1;
        else
            return 3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().setAndRefreshVolleyHeaderCredentials();
        VolleyDownUpFiles.getInstance().stop();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // Callers must pass both the RECEIVER and url extras.
            ResultReceiver remoteReceiver = intent.getParcelableExtra("RECEIVER");
            String url = intent.getStringExtra("url");
            // The local file name is the last path segment, e.g. "docs/a b.pdf" becomes "a b.pdf".
            File requiredFile = new StoragePath().createFileForAssessment(this, url.substring(url.lastIndexOf("/") + 1));

            // url is relative to the API base, and only spaces are encoded, e.g. "docs/a b.pdf"
            // becomes ".../docs/a%20b.pdf".
            int status = downloadToFile(requiredFile, "https://api.health-app.example/" + url.replaceAll(" ", "%20"));
            Bundle bundle = new Bundle();
            // The receiver gets 1 with the local path, or 3 with an empty bundle.
            if (status == 1) {
                bundle.putString("url", requiredFile.getAbsolutePath());
            }
            MyApplication.getInstance().setAndRefreshVolleyHeaderCredentials();
            remoteReceiver.send(status, bundle);
        }
    }
}
