/*
 * Adds bottom spacing, sized from the dimen_bottom_offset resource, below only the last item of a
 * RecyclerView.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
    private int bottomOffset;

    public BottomOffsetDecoration(Activity activity) {
        bottomOffset = (int) activity.getResources().getDimension(R.dimen.dimen_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int dataSize = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        // With 10 items only position 9 gets the offset; every other item, and a view with no
        // adapter position (-1), gets zero.
        if (dataSize > 0 && position == dataSize - 1) {
            outRect.set(0, 0, 0, bottomOffset);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
