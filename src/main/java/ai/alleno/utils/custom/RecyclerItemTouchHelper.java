/*
 * Hands only a row's foreground view to ItemTouchHelper's default UI helper, so the swipe's
 * translation, selection and reset act on that view while the background stays in place.
 * getForeground supplies the view for every drawing hook and falls back to the whole item. onMove
 * returns false, so dragging never reorders rows; reacting to a swipe is left to subclasses.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback for rows that have a foreground (id_linear_foreground) over a background: only
 * the foreground moves, so the background shows underneath. Rows without one move whole. Rows
 * cannot be moved; subclasses handle onSwiped.
 */
public abstract class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Takes ItemTouchHelper direction flags and passes them unchanged to SimpleCallback.
     */
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    private static View getForeground(RecyclerView.ViewHolder viewHolder) {
        View foreground = viewHolder.itemView.findViewById(R.id.id_linear_foreground);
        return foreground != null ? foreground : viewHolder.itemView;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The view holder is null when the touch helper returns to idle, so there is nothing to
        // select then; clearView does the reset instead.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(getForeground(viewHolder));
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // dX and dY move the foreground only, through the same helper that would otherwise move
        // itemView.
        getDefaultUIUtil().onDraw(c, recyclerView, getForeground(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDrawOver(c, recyclerView, getForeground(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Resets the foreground after a swipe ends or is cancelled, so a recycled row is drawn
        // without a leftover shift.
        getDefaultUIUtil().clearView(getForeground(viewHolder));
    }
}
