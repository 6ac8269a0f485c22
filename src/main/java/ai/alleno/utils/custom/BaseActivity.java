/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with a
 * coordinator layout's height on every global layout pass. Subclasses call attachKeyboardListeners
 * once their layout is set, then get onShowKeyboard or onHideKeyboard. The same event is also
 * broadcast locally as KeyboardWillShow, with a KeyboardHeight extra, or as KeyboardWillHide.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BaseActivity extends AppCompatActivity {
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = coordinatorLayout.getRootView().getHeight() - coordinatorLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BaseActivity.this);
            // A gap no larger than the content view's top offset means only the space above the
            // content is missing; for example root 2000, layout 1200 and top 80 give a gap of 800
            // and a keyboard height of 720.
            if (heightDiff <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    private ViewGroup coordinatorLayout;
    private boolean listenersAttached = false;

    /**
     * Looks up id_coordinator_layout in the current layout, so it has to run after the content
     * view is set; repeated calls are ignored.
     */
    protected void attachKeyboardListeners() {
        if (listenersAttached) {
            return;
        }
        coordinatorLayout = findViewById(R.id.id_coordinator_layout);
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        listenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that was added, and is skipped if it was never
        // attached.
        if (listenersAttached) {
            coordinatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
    }

    protected void onShowKeyboard(int keyboardHeight) {
    }

    protected void onHideKeyboard() {
    }
}
