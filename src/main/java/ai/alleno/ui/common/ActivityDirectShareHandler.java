/*
 * An empty activity: onCreate only calls the superclass and sets no content.
 */
package ai.alleno.ui.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityDirectShareHandler extends AppCompatActivity {

    protected void onCreate(Bundle b) {
        super.onCreate(b);
    }

}
