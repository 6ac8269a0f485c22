/*
 * Shows one intro slide. The factory stores the slide position in the arguments, the view inflates
 * a shared intro layout, and after creation the position picks the image, title, description and
 * background. Only position SLIDE_HOSPITIAL_TWO is filled in here; any other position keeps the
 * layout as inflated.
 */
package ai.alleno.ui.main.extra.intro;

import ai.alleno.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

public class FragmentIntroSlides extends Fragment {
    public static final int SLIDE_HOSPITIAL_TWO = 2;

    /**
     * Use this factory rather than the constructor, since onViewCreated reads the position from
     * the arguments bundle it sets under key "14".
     */
    public static FragmentIntroSlides getInstance(int slidePosition) {
        FragmentIntroSlides fragmentIntroSlides = new FragmentIntroSlides();
        Bundle bundle = new Bundle();
        bundle.putInt("14", slidePosition);
        fragmentIntroSlides.setArguments(bundle);
        return fragmentIntroSlides;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_intro_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout linearParent = view.findViewById(R.id.id_linear_parent);
        AppCompatImageView imageCircular = view.findViewById(R.id.id_image_circular);
        TextView textTitle = view.findViewById(R.id.id_text_title);
        TextView textDescription = view.findViewById(R.id.id_text_sub);
        // Defaults to 0 if the key is absent; getArguments() would be null for an instance built
        // without the factory.
        int position = getArguments().getInt("14", 0);


        if (position == SLIDE_HOSPITIAL_TWO) {
            imageCircular.setImageResource(R.drawable.image_vd_hospital_two);
            // The title is made visible explicitly, so the layout's default visibility does not
            // hide it on this slide.
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText("Nearby Hospitals");
            textDescription.setText("This feature helps you see near by health facilities like Hospitals, Clinics, Labs, Pharmacies and more. You can also Search for Health Facilities in any area globally by this feature.");
            linearParent.setBackgroundColor(getResources().getColor(R.color.colorIntroHospitalTwo));
        }
    }
}
