/*
 * Plays a circular reveal or hide on one view of an activity, centered near the view's right end.
 * A reveal paints the view white and grows the circle from zero; a hide shrinks it back to zero
 * over 400 ms and then paints the view with the caller's color resource. Below API 21 the color is
 * set at once with no animation.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class ActionBarAnimReveal {

    /**
     * view_id must name a view in this activity that is already laid out, since its width and
     * height place the circle.
     */
    public static void circleReveal(final Activity activity, int view_id, final boolean is_reveal, final int do_color)
    {
        final View myView = activity.findViewById(view_id);
        final Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (is_reveal)
            {
                myView.setBackgroundColor(resources.getColor(R.color.colorWhite));
            }


            // x = width - (button - button / 2 + overflow). Example: width 1080, button 96,
            // overflow 36 gives 1080 - 84 = 996. The same x is the full radius, so the circle
            // reaches the left edge.
            int x = myView.getWidth() - ((resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_mat) - (resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_mat)) / 2)
            + resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_mat));
            int y = myView.getHeight() / 2;


            int startRadius = 0;
            Animator anim = null;
            int endRadius = x;
            if (is_reveal)
            {
                 anim =
                ViewAnimationUtils.createCircularReveal(myView, x, y, startRadius, endRadius);
            }else{
                anim =
                        ViewAnimationUtils.createCircularReveal(myView, x, y, endRadius, startRadius);

            }

            anim.setDuration(400);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!is_reveal){
                        super.onAnimationEnd(animation);
                        myView.setBackgroundColor(resources.getColor(do_color));
                    }
                }
            });

            anim.start();
        }else {
            if (is_reveal) {
                myView.setBackgroundColor(resources.getColor(R.color.colorWhite));
            } else {
                myView.setBackgroundColor(resources.getColor(do_color));
            }
        }
    }
}
