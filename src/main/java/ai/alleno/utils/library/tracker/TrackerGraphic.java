/*
 * Base overlay graphic that stores the tracking id trackers give it in onNewItem.
 */
package ai.alleno.utils.library.tracker;

import ai.alleno.utils.library.tracker.ui.camera.GraphicOverlay;

abstract class TrackerGraphic<T> extends GraphicOverlay.Graphic {
    private int id;

    TrackerGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    protected int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
