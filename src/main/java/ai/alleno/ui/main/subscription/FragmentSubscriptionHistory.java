/*
 * Shows a list of past subscription entries, passed in through the fragment arguments. They appear
 * either as rows in a RecyclerView inside a horizontal scroll container or, when the list is null
 * or empty, as an empty-state message. getInstance packs the list into the arguments.
 * onViewCreated stores the root view and utility, then setThings reads the list back and
 * refreshContent picks the layout. The inner adapter reads the fragment's historyList and utility
 * directly, so both must be set before the RecyclerView binds. The scroll container also controls
 * a forward arrow and its label that are looked up in the hosting activity, not in this fragment's
 * view.
 */
package ai.alleno.ui.main.subscription;

import ai.alleno.R;
import ai.alleno.models.ui.subscription.ModelSubHistory;
import ai.alleno.utils.custom.CustomHorizontalView;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.utility.UtilityClass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FragmentSubscriptionHistory extends Fragment {

    //Collection
    private ArrayList<ModelSubHistory> historyList;

    //Custom Classes
    private UtilityClass utility;

    //View Objects
    private View rootView;

    private void setupRecycler() {
        // The RecyclerView is looked up only after refreshContent has made the scroll container
        // visible, and only when there are rows to show.
        final RecyclerView mRecyclerView = rootView.findViewById(R.id.id_recycler_view);
        // Nested scrolling is switched off on the list before the layout manager and adapter are
        // attached.
        mRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        /*Adapter */
        FragmentSubscriptionHistory.RecyclerAdapter mRecyclerAdapter = new FragmentSubscriptionHistory.RecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);

        /*Horizontal Scroll Setup*/
        final CustomHorizontalView scrollView = rootView.findViewById(R.id.id_parent);
        // The arrow and its label in the activity stay visible while the first value the listener
        // receives is under 100, and hide at 100 or more. For example 40 shows them and 250 hides
        // them.
        scrollView.setOnScrollChangedListener(new CustomHorizontalView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int u, int t, int s) {
                if (l < 100) {
                    getActivity().findViewById(R.id.id_image_arrow_forword).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.id_text_word_arrow_forword).setVisibility(View.VISIBLE);
                } else {
                    getActivity().findViewById(R.id.id_image_arrow_forword).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.id_text_word_arrow_forword).setVisibility(View.GONE);
                }
            }
        });
        View button = getActivity().findViewById(R.id.id_image_arrow_forword);
        // Tapping the activity's arrow hides it and its label, then scrolls the container to its
        // right edge with fullScroll(FOCUS_RIGHT).
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().findViewById(R.id.id_image_arrow_forword).setVisibility(View.GONE);
                getActivity().findViewById(R.id.id_text_word_arrow_forword).setVisibility(View.GONE);
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * This is a non-static inner class, so it can read the enclosing fragment's historyList and
     * utility. It reads historyList on every call and keeps no list of its own.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // The position maps straight to an index in historyList. Row order is the order of the
            // list received in the arguments.
            final ModelSubHistory history = historyList.get(i);
            viewHolder.textAssessment.setText(history.getAssessment() + " Ass.");
            // A price of 0 shows "Free"; any other value, such as 499, shows "499 Rs.".
            if (history.getPrice() == 0)
                viewHolder.textPrice.setText("Free");
            else
                viewHolder.textPrice.setText(history.getPrice() + " Rs.");
            viewHolder.textValidity.setText(history.getDays() + " Days");
            // Serial numbers start at 1: position 0 shows "1." and position 4 shows "5.".
            viewHolder.textSerial.setText((i + 1) + ".");
            viewHolder.textDate.setText(HelperTime.getInstance().getDateInFormat(history.getDateTime()));
            viewHolder.textName.setText(history.getTypeSub());
            // Space goes through utility's formatter, which is one reason onViewCreated creates
            // utility before any row can bind.
            viewHolder.textSpace.setText(utility.getFileSizeInGbByKb(history.getSpace()));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only so the layout parameters resolve.
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.main_activity_subscription_recycler_history, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /*View Holder */
            private CustomTextView textDate, textSerial, textPrice, textValidity, textSpace, textAssessment, textName;

            public ViewHolder(View view) {
                super(view);
                textSerial = view.findViewById(R.id.id_text_serial);
                textDate = view.findViewById(R.id.id_text_date);
                textName = view.findViewById(R.id.id_text_name);
                textAssessment = view.findViewById(R.id.id_text_assessment);
                textSpace = view.findViewById(R.id.id_text_space);
                textValidity = view.findViewById(R.id.id_text_validity);
                textPrice = view.findViewById(R.id.id_text_price);
            }
        }
    }

    /**
     * The list key written here must match the one setThings reads. The user type is stored next
     * to it under its own key.
     */
    public static FragmentSubscriptionHistory getInstance(ArrayList<ModelSubHistory> subscriptionArrayList, int userType) {
        FragmentSubscriptionHistory instance = new FragmentSubscriptionHistory();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("13", subscriptionArrayList);
        bundle.putInt("15", userType);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Empties the list and drops the reference. The adapter calls historyList directly in
     * getItemCount and onBindViewHolder, so setThings has to run again before the list is bound
     * after this call.
     */
    public void closeEverything() {
        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_subscription_frag_history, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // utility and rootView are assigned before setThings because refreshContent, setupRecycler
        // and the adapter all use them.
        utility = new UtilityClass(view, getActivity());
        rootView = view;
        setThings(savedInstanceState);

    }

    public void setThings(Bundle savedInstanceState) {
        if (historyList == null)
            historyList = new ArrayList<>();
        // The argument list replaces the field outright. A missing key gives null, which
        // refreshContent treats like an empty list.
        historyList = getArguments().getParcelableArrayList("13");
        refreshContent();
    }

    private void refreshContent() {
        // A non-empty list shows the scroll container and builds the RecyclerView. Null or empty
        // shows the empty panel with only its message, hiding the panel's button and image.
        if (historyList != null && !historyList.isEmpty()) {
            rootView.findViewById(R.id.id_parent).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            setupRecycler();
        } else {
            /*If data is empty. Show this text on screen.*/
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
            TextView textView = rootView.findViewById(R.id.id_text_message);
            View button = rootView.findViewById(R.id.id_button_inbox);
            button.setVisibility(View.GONE);
            textView.setText(R.string.string_inbox_empty_sub_history);
            rootView.findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
            // In the empty case the activity's forward arrow and label are made visible.
            getActivity().findViewById(R.id.id_image_arrow_forword).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.id_text_word_arrow_forword).setVisibility(View.VISIBLE);
        }
    }

}
