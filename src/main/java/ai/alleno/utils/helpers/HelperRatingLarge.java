/*
 * Drives a five-star rating row. It finds five star image views, marks the first as selected and
 * listens for taps on all five. A tap maps the tapped view's id to a rating from 1 to 5, repaints
 * the row with that many filled, tinted stars and passes the rating to the listener given at
 * construction. The views are looked up once in the constructor, inside the given view or, when
 * that is null, in the activity's layout.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class HelperRatingLarge implements View.OnClickListener {

    private Activity activity;
    private View view;
    private AppCompatImageView[] starViews;
    private int filledStarResId, emptyStarResId;
    /**
     * Resolved once from color resources so each repaint reuses the same values.
     */
    private final int filledColor, emptyColor; // resolved colors
    /**
     * Starts at 1 to match the single star filled in initViews; only onClick changes it.
     */
    private int rating = 1;
    private InterfaceParentHelpers.LargeStarRating listener;

    public HelperRatingLarge(Activity activity, View view, InterfaceParentHelpers.LargeStarRating listener) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        //yes star
        this.filledColor = ContextCompat.getColor(activity, R.color.colorStarYellow);
        //null star
        this.emptyColor = ContextCompat.getColor(activity, R.color.colorStarWithout);
        initViews();
    }

    private void initViews() {
        filledStarResId = R.drawable.icon_vd_star_fill;
        emptyStarResId = R.drawable.icon_vd_star;




        //checking view is null or not.
        if (view != null) {
            // finding star views
            starViews = new AppCompatImageView[]{
                    (AppCompatImageView) view.findViewById(R.id.id_star_large_one),
                    (AppCompatImageView) view.findViewById(R.id.id_star_large_two),
                    (AppCompatImageView) view.findViewById(R.id.id_star_large_three),
                    (AppCompatImageView) view.findViewById(R.id.id_star_large_four),
                    (AppCompatImageView) view.findViewById(R.id.id_star_large_five),
            };
        }else {
            // Either lookup needs all five ids present, because the star views are used below
            // without null checks.
            starViews = new AppCompatImageView[] {
                    (AppCompatImageView) activity.findViewById(R.id.id_star_large_one),
                    (AppCompatImageView) activity.findViewById(R.id.id_star_large_two),
                    (AppCompatImageView) activity.findViewById(R.id.id_star_large_three),
                    (AppCompatImageView) activity.findViewById(R.id.id_star_large_four),
                    (AppCompatImageView) activity.findViewById(R.id.id_star_large_five),
            };
        }

        // making first star yellow
        starViews[0].setImageResource(filledStarResId);
        // Only the first star is set here; stars two to five keep the layout's image until the
        // first repaint.
        starViews[0].setColorFilter(filledColor);


        //adding listeners to the star
        starViews[0].setOnClickListener(this);
        starViews[1].setOnClickListener(this);
        starViews[2].setOnClickListener(this);
        starViews[3].setOnClickListener(this);
        starViews[4].setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_star_large_one:
                rating = 1;
                break;
            case R.id.id_star_large_two:
                rating = 2;
                break;
            case R.id.id_star_large_three:
                rating = 3;
                break;
            case R.id.id_star_large_four:
                rating = 4;
                break;
            case R.id.id_star_large_five:
                rating = 5;
                break;

        }
        setStarRatings(rating);
        // listener must be non-null, as it is called unchecked after every tap.
        listener.getStarRating(rating); // passing the rating to activities via interface
    }

    /**
     * The parameter shadows the field, so calling this from outside changes only the drawn stars,
     * not the stored rating.
     */
    public void setStarRatings(int rating) {

        // changing the color of the stars to yellow and empty
        for (int i = 0; i < 5; i++) {
            // Rating 3 fills indices 0 to 2 and empties 3 and 4; 0 or less empties all, 5 or more
            // fills all.
            if (i < rating) {
                starViews[i].setImageResource(filledStarResId);
                starViews[i].setColorFilter(filledColor);
            } else {
                starViews[i].setImageResource(emptyStarResId);
                starViews[i].setColorFilter(emptyColor);
            }
        }
    }
}
