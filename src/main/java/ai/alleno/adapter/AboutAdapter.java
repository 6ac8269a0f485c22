/*
 * Binds a list of ModelAbout entries to rows that show an HTML-formatted title and description.
 * Tapping a row's parent layout opens ActivityExploreAbout with the tapped entry. The list and its
 * size are stored once in the constructor, and the row count given to RecyclerView comes from that
 * stored size.
 */
package ai.alleno.adapter;

import ai.alleno.R;
import ai.alleno.models.ModelAbout;
import ai.alleno.ui.main.home.ActivityExploreAbout;
import ai.alleno.utils.helpers.HelperCheckOs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.ViewHolder> {

    private boolean isNougat = HelperCheckOs.checkForNougat();
    private ArrayList<ModelAbout> items;
    /**
     * Cached size of items. It stays 0 when the constructor receives null, so no row is ever bound
     * and items is never read.
     */
    private int itemCount;

    public AboutAdapter(ArrayList<ModelAbout> items) {
        if (items != null) {
            this.items = items;
            this.itemCount = items.size();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        ModelAbout modelAboutPojos = items.get(i);

        // FROM_HTML_MODE_LEGACY needs API 24, so this flag picks between that overload and the
        // older one-argument form; the NewApi suppression above relies on this guard.
        if (isNougat) {
            viewHolder.titleView.setText(Html.fromHtml(modelAboutPojos.getTitle(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            viewHolder.descView.setText(Html.fromHtml(modelAboutPojos.getDesc(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            viewHolder.titleView.setText(Html.fromHtml(modelAboutPojos.getTitle()), TextView.BufferType.SPANNABLE);
            viewHolder.descView.setText(Html.fromHtml(modelAboutPojos.getDesc()), TextView.BufferType.SPANNABLE);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.include_advise_pages, viewGroup, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView descView, titleView;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_text_title);
            descView = itemView.findViewById(R.id.id_text_message);
            // Only the parent layout gets the click listener, so taps on it reach this holder's
            // onClick.
            itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The entry is looked up by adapter position and passed as a Parcelable extra under
            // the key "13". The cast needs the ModelAbout instance to be Parcelable.
            itemView.getContext().startActivity(new Intent(itemView.getContext(), ActivityExploreAbout.class)
                    .putExtra("13", (Parcelable) items.get(getAdapterPosition())));

        }
    }
}
