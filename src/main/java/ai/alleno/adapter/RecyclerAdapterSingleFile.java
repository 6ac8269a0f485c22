/*
 * Shows a single attachment as a one-row RecyclerView list, picking an image or a file layout from
 * the attachment's type. Binding reads the attachment's downloaded flag, whether its local file
 * exists, and its progress code to choose the two action icons, their spoken words and the
 * subtitle. Taps on the row and its icons are routed through that same attachment state to the
 * InterfaceSingleFile callbacks, which ask the host to start, stop, open or remove the file. Apart
 * from setting progress to 1 when a transfer starts, the adapter only reads the attachment's
 * state.
 */
package ai.alleno.adapter;

import ai.alleno.R;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.utility.UtilityClass;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class RecyclerAdapterSingleFile extends
        RecyclerView.Adapter<RecyclerAdapterSingleFile.FileViewHolder> {

    private Activity activity;
    private UtilityClass utility;
    /**
     * Mode 0 hides the second icon, and mode 1 turns it into an edit icon once the file is
     * downloaded; any other value leaves it as a delete icon.
     */
    private int mode;
    private RecyclerAdapterSingleFile.InterfaceSingleFile listener;
    /**
     * The one attachment behind the single row; it is read on every bind and every click, and the
     * holder writes its progress.
     */
    private ModelAttachment attachment;

    public RecyclerAdapterSingleFile(Activity activity, int mode, ModelAttachment attachment,
                                     UtilityClass utility, InterfaceSingleFile listener) {
        this.attachment = attachment;
        this.activity = activity;
        this.mode = mode;
        this.utility = utility;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the attachment's type, so onCreateViewHolder gets 1 for the image
        // layout and any other value for the file layout.
        return attachment.getType();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {

        // Resets the second icon on every bind, hidden in mode 0 and otherwise a delete icon,
        // before later branches may replace it with edit or cancel.
        if (mode == 0) holder.secondImage.setVisibility(View.GONE);
        else holder.secondImage.setImageResource(R.drawable.icon_vd_delete);
        utility.setIconWord(holder.secondImage, R.string.string_button_name_delete);

        File file = new File(attachment.getFileName());

        if (attachment.isDownloaded()) {
            // Progress 2 hands the first icon to the host's stopAnimations instead of setting the
            // open icon here.
            if (attachment.getProgress() == 2) {
                listener.stopAnimations(holder.firstImage, 2);
            } else {
                holder.firstImage.setVisibility(View.VISIBLE);
                holder.firstImage.setImageResource(R.drawable.icon_vd_explore);
            }
            utility.setIconWord(holder.firstImage, R.string.layout_word_open);
            if (mode == 1) {
                holder.secondImage.setImageResource(R.drawable.icon_vd_edit);
                holder.secondImage.setVisibility(View.VISIBLE);
                utility.setIconWord(holder.secondImage, R.string.string_button_name_edit);
            }
            // Image rows preview the downloaded file, loaded through its local file name.
            if (holder.getItemViewType() == 1) {
                DownloadImage.downloadImages(activity,
                        attachment.getFileName(), holder.image);
            }
            holder.subTitleText.setText(utility.getFileSize( file));

        } else {
            // A file that is not marked downloaded but exists on disk is local and waiting to
            // upload; otherwise it must be downloaded, and its preview comes from the download
            // name.
            if (file.exists()) {
                holder.firstImage.setImageResource(R.drawable.icon_vd_upload);
                utility.setIconWord(holder.firstImage, R.string.layout_word_upload);
                if (holder.getItemViewType() == 1) {
                    DownloadImage.downloadImages(activity, attachment.getFileName(), holder.image);
                }
            } else {
                holder.firstImage.setImageResource(R.drawable.icon_vd_download);
                utility.setIconWord(holder.firstImage, R.string.string_icon_word_download);
                if (attachment.getType() == 1) {
                    DownloadImage.downloadImages(activity,
                            attachment.getDownloadName(), holder.image);
                }
            }
            // Progress 1 means a transfer is running, so the first icon animates and both icons
            // are labelled cancel, and either tap reaches getStopResponse in onClick; progress 3
            // goes to the host's stopAnimations.
            if (attachment.getProgress() == 1) {
                utility.startImageViewAnimation(holder.firstImage);
                holder.secondImage.setImageResource(R.drawable.icon_vd_cancel);
                holder.secondImage.setVisibility(View.VISIBLE);
                utility.setIconWord(holder.firstImage, R.string.string_button_name_cancel);
                utility.setIconWord(holder.secondImage, R.string.string_button_name_cancel);
            } else if (attachment.getProgress() == 3) {
                listener.stopAnimations(holder.firstImage, 3);
            }
            holder.subTitleText.setText(attachment.getDetails());
        }
        holder.titleText.setText(attachment.getDisplayName());
    }

    @Override
    public RecyclerAdapterSingleFile.FileViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
        // View type 1 is the image layout and every other type gets the file layout; the image
        // view is used only for type 1.
        if (viewType == 1) {
            return new RecyclerAdapterSingleFile.FileViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_activity_record_attachement_recycler, parent, false));
        }
        return new RecyclerAdapterSingleFile.FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_activity_record_attachement_recycler_file, parent, false));
    }

    @Override
    public int getItemCount() {
        // The adapter always shows exactly one row, for its one attachment.
        return 1;
    }

    class FileViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private CustomTextView titleText;
        private CustomTextView subTitleText;
        private ImageView image;
        private AppCompatImageView firstImage;
        private AppCompatImageView secondImage;


        private FileViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.id_image);

            titleText = itemView.findViewById(R.id.id_text_title);
            subTitleText = itemView.findViewById(R.id.id_text_sub_title);


            firstImage = itemView.findViewById(R.id.id_image_first);
            // Starts as a download icon until the first bind replaces it.
            firstImage.setImageResource(R.drawable.icon_vd_download);
            firstImage.setClickable(true);
            firstImage.setOnClickListener(this);

            secondImage = itemView.findViewById(R.id.id_image_second);


            if (mode == 0) secondImage.setVisibility(View.GONE);
            secondImage.setOnClickListener(this);

            itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The first icon starts a transfer when none is running, stops one at progress 1, or
            // opens the file once it is downloaded.
            if (view.getId() == R.id.id_image_first) {
                if (!attachment.isDownloaded()) {
                    if (attachment.getProgress() != 1) {
                        // Progress is set to 1 before the callback, so a rebind keeps the
                        // animation running and a second tap stops the transfer instead of
                        // restarting it.
                        attachment.setProgress(1);
                        utility.startImageViewAnimation(firstImage);
                        utility.setIconWord(firstImage, R.string.string_button_name_cancel);
                        listener.getStartResponse(firstImage);
                    } else {
                        listener.getStopResponse(firstImage, secondImage);
                    }
                } else {
                    listener.getOpenAccess(firstImage);
                }
            } else if (view.getId() == R.id.id_linear_parent) {
                if (attachment.isDownloaded()) {
                    listener.getOpenAccess(firstImage);
                }
            } else {
                if (attachment.getProgress() == 1) {
                    listener.getStopResponse(firstImage, secondImage);
                } else {
                    listener.getRemoveAccess(attachment.isDownloaded());
                }
            }
        }
    }

    public interface InterfaceSingleFile {
        void getOpenAccess(AppCompatImageView image);

        void getStopResponse(AppCompatImageView image, AppCompatImageView cancelImage);

        void getStartResponse(AppCompatImageView image);

        void getRemoveAccess(boolean downloaded);

        /**
         * The mode argument is the progress code, 2 or 3, that led onBindViewHolder to call it.
         */
        void stopAnimations(AppCompatImageView image, int mode);
    }
}
