/*
 * Pairs an int id with an androidx Fragment instance, and both can be replaced after construction.
 * It is a plain holder, not Parcelable, so it exists only in memory and cannot be passed through
 * an Intent or Bundle.
 */
package ai.alleno.models.ui.profile;

import androidx.fragment.app.Fragment;

public class ModelEmergencyProfileEdit {
    private Fragment fragment;
    private int id;

    public ModelEmergencyProfileEdit(int id, Fragment fragment) {
        this.fragment = fragment;
        this.id = id;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getId() {
        return id;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setId(int id) {
        this.id = id;
    }
}
