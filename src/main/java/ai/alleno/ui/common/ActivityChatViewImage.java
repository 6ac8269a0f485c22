/*
 * Shows one chat image full screen. launchActivity starts the screen with a shared-element
 * transition and passes the image model as an extra, and onCreate finishes at once if that extra
 * is absent. Otherwise onCreate builds the layout, then the views, then the gestures, and
 * loadImage shows the remote image with Glide. When no local copy exists, loadImage also reveals a
 * download button that fetches the bitmap through Volley and saves it to a file. The zoom state
 * (zoomScale, zoomed) is shared by the tap handlers and the pinch listener, and both apply it
 * through applyZoom. Delayed tasks go through one Handler, so cancelPendingCallbacks can drop them
 * on back and on destroy.
 */
package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.models.ModelImage;
import ai.alleno.utils.custom.ElasticDragDismissFrameLayoutMain;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.GestureImageView;
import ai.alleno.utils.utility.L;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;

import tk.zalmelix.volley.main.VolleySingleton;

public class ActivityChatViewImage extends AppCompatActivity {

    private AppBarLayout appBar;
    private AppCompatImageView downloadButton;
    /**
     * Current scale applied to both axes of the image; double tap and pinch clamp it to the range
     * 1 through 10.
     */
    private float zoomScale = 1.0f;
    private ScaleGestureDetector scaleDetector;
    private GestureImageView imageView;
    /**
     * True only after a double tap zoomed in; a later tap uses it to undo that doubling, and a
     * pinch clears it.
     */
    private boolean zoomed;
    /**
     * Created in the constructor. Both delayed tasks are posted to this one Handler, so
     * removeCallbacks on it can find them.
     */
    private Handler handler;
    /**
     * Expands the app bar. It is posted 300 ms after layout so the expansion animates after the
     * screen appears. cancelPendingCallbacks removes it.
     */
    private Runnable expandAppBarTask = new Runnable() {
        @Override
        public void run() {
            appBar.setExpanded(true, true);
        }
    };
    /**
     * Attached to dragLayout only between onResume and onPause.
     */
    private ElasticDragDismissFrameLayoutMain.SystemChromeFader chromeFader;
    private ElasticDragDismissFrameLayoutMain dragLayout;

    /**
     * Picks which message a download result shows; cancelPendingCallbacks resets it to false.
     */
    private boolean canSaveImage;
    /**
     * Posted 2800 ms after finishDownloadAnimation starts the finish animation, so the button
     * disappears once that animation has played.
     */
    private Runnable hideDownloadButtonTask = new Runnable() {
        @Override
        public void run() {
            downloadButton.setVisibility(View.GONE);
        }
    };

    public ActivityChatViewImage() {
        this.zoomed = false;
        this.handler = new Handler();
    }

    /**
     * Stores the model under extra key "13", the key onCreate reads back. It animates imageView
     * into the new screen through the transition name taken from the string resource.
     */
    public static void launchActivity(Activity activity, ModelImage modelImage, View imageView) {
        Intent intent = new Intent(activity, ActivityChatViewImage.class);
        intent.putExtra("13", modelImage);
        ContextCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation
                (activity, imageView, activity.getString(R.string.string_icon_transition_image)).toBundle());
    }

    /**
     * Removes both delayed tasks so neither runs after the user leaves, and resets canSaveImage.
     */
    private void cancelPendingCallbacks() {
        handler.removeCallbacks(expandAppBarTask);
        handler.removeCallbacks(hideDownloadButtonTask);
        canSaveImage = false;
    }

    /**
     * Glide shows the image straight from the URL built from fileName. The download button is set
     * up only when the file from createFileForExtra for that name does not exist yet, so an image
     * that is already saved shows no button.
     */
    private void loadImage(final String fileName) {
        String url = "http://images.example/media/xrayimages/" + fileName;
        Glide.with(this)
                .load(url)
                .into(imageView);
        final File file = (new StoragePath()).createFileForExtra(this, fileName);
        if (!file.exists()) {
            downloadButton = findViewById(R.id.id_image_download);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the button and plays the begin animation until a result arrives.
                    startDownloadAnimation(downloadButton);
                    VolleySingleton.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            downloadButton.setImageResource(R.drawable.icon_vd_download);
                            downloadButton.setClickable(true);
                            if (canSaveImage) {
                                MySnackBar.showSnackBarForMessage(ActivityChatViewImage.this, "Downloaded" + ", Please Visit <FileMangerc--><MediApp>--><Extra>");
                            } else {
                                L.toast(ActivityChatViewImage.this, "Failed, Please Try Again", Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can call this first with no bitmap while the
                            // request is still loading. Returning here waits for the later call
                            // that carries the bitmap.
                            if (response == null || response.getBitmap() == null) {
                                return;
                            }
                            finishDownloadAnimation(downloadButton);
                            if (response != null) {
                                if (canSaveImage) {
                                    MySnackBar.showSnackBarForMessage(ActivityChatViewImage.this, "Downloaded" + ", Please Visit <FileMangerc--><MediApp>--><Extra>");
                                } else {
                                    L.toast(ActivityChatViewImage.this, "Downloaded" + ", Please Visit <FileMangerc--><MediApp>--><Extra>", Toast.LENGTH_LONG);
                                }
                                (new HelperFileFormat()).saveImageIntoMemo(response.getBitmap(), file);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Pinches reach scaleDetector through onTouchEvent; taps come from GestureImageView's click
     * callbacks.
     */
    private void setupGestures() {
        this.scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener());
        this.imageView.onClickListener(new GestureImageView.OnClick() {

            public void onDoubleClick() {
                if (!zoomed) {
                    zoomed = true;
                    // Doubles and clamps the scale: 1 becomes 2, and a pinched 6 would become 12,
                    // so it is clamped to 10.
                    zoomScale *= 2.0F;
                    zoomScale = Math.max(1.0F, Math.min(zoomScale, 10.0F));
                    applyZoom();
                } else {
                    // A double tap while already zoomed acts as a single tap and undoes the
                    // doubling.
                    onSingleClick();
                }
            }

            public void onSingleClick() {
                // Halving only when zoomed reverses a double tap, so 2 goes back to 1. Because the
                // doubling may have been clamped, a 6 that was clamped to 10 halves to 5, not 6.
                if (zoomed) {
                    zoomScale /= 2.0F;
                }

                zoomed = false;
                applyZoom();
            }
        });
    }


    /**
     * Scales the view itself, so zoom happens around the view's pivot, which by default is its
     * center.
     */
    private void applyZoom() {
        this.imageView.setScaleX(this.zoomScale);
        this.imageView.setScaleY(this.zoomScale);
    }

    private void initViews() {
        this.chromeFader = new ElasticDragDismissFrameLayoutMain.SystemChromeFader(this);
        this.imageView = this.findViewById(R.id.id_image);
    }

    /**
     * Fades id_view in over 700 ms and sets the toolbar up with an up arrow and no title. The
     * insets listener pushes the drag container below the status bar by using the top system inset
     * as its top margin.
     */
    private void setupLayout() {
        this.findViewById(R.id.id_view).setVisibility(View.VISIBLE);
        // appBar is looked up a few lines below; the 300 ms delay lets the task run after it has
        // been assigned.
        handler.postDelayed(expandAppBarTask, 300);
        this.findViewById(R.id.id_view).animate().alpha(1.0F).setDuration(700L);
        this.dragLayout = this.findViewById(R.id.id_container);
        this.appBar = this.findViewById(R.id.id_parent_app_bar);
        this.dragLayout.setOnApplyWindowInsetsListener((v, insets) -> {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = insets.getSystemWindowInsetTop();
            v.setLayoutParams(params);
            return insets;
        });
        setSupportActionBar((Toolbar) this.findViewById(R.id.id_app_bar));
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void startDownloadAnimation(AppCompatImageView source) {
        source.setClickable(false);
        source.setImageResource(R.drawable.avd_downloading_begin);
        startVectorAnimation(source);
    }

    /**
     * Swaps in the finish animation, then schedules the button to hide.
     */
    private void finishDownloadAnimation(AppCompatImageView source) {
        source.setImageResource(R.drawable.avd_downloading_finish);
        startVectorAnimation(source);
        handler.postDelayed(hideDownloadButtonTask, 2800);
    }

    /**
     * Starts whichever animated-vector class the drawable was inflated as: the platform class from
     * Lollipop on, or else the compat class. Any other drawable is left as it is.
     */
    private void startVectorAnimation(AppCompatImageView source) {
        Drawable drawable = source.getDrawable();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (drawable instanceof AnimatedVectorDrawable)) {
            ((AnimatedVectorDrawable) drawable).start();
        } else if (drawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) drawable).start();
        }
    }

    public void onBackPressed() {
        // Drops pending tasks before the screen starts closing.
        cancelPendingCallbacks();
        super.onBackPressed();
    }

    protected void onCreate(Bundle b) {
        super.onCreate(b);
        ModelImage data = getIntent().getParcelableExtra("13");
        // Without the extra there is nothing to show, so the activity finishes before it sets any
        // content.
        if (data == null) {
            finish();
        } else {
            AnalyticsFirebase.getInstance(this).callLogActivity(ActivityChatViewImage.class.getSimpleName());
            setContentView(R.layout.common_activity_view_image);
            this.setupLayout();
            // initViews must come before setupGestures and loadImage, which both use imageView.
            this.initViews();
            this.setupGestures();
            loadImage(data.getImage());
        }
    }

    protected void onDestroy() {
        cancelPendingCallbacks();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so pending tasks are
                // cancelled first.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // onResume attaches chromeFader again.
        this.dragLayout.removeListener(this.chromeFader);
    }

    protected void onResume() {
        super.onResume();
        this.dragLayout.addListener(this.chromeFader);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only multi-finger events reach scaleDetector; single-finger events are still reported as
        // handled.
        if (event.getPointerCount() > 1) {
            this.scaleDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Multiplies the scale by each pinch step's factor and clamps it, so 4 with a factor of 3
     * gives 12, clamped to 10. Clearing zoomed means a later single tap won't halve a pinched
     * scale.
     */
    class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        ZoomGestureListener() {
        }

        public boolean onScale(ScaleGestureDetector detector) {
            zoomScale *= scaleDetector.getScaleFactor();
            zoomScale = Math.max(1.0F, Math.min(zoomScale, 10.0F));
            zoomed = false;
            applyZoom();
            return true;
        }
    }
}
