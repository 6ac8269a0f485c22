/*
 * Shows a bottom sheet with a three-column grid of installed apps and sends text, and optionally a
 * file, to whichever app is tapped. The caller gives the activity through setThings, then calls
 * shareThings, which stores the text, subject and file and shows the sheet. setupDialog builds the
 * grid; while appList is null or empty it starts LoadAppsTask, which fills appList off the main
 * thread and then refreshes the adapter. One extra cell after the apps copies the text to the
 * clipboard, and any tap dismisses the sheet.
 */
package ai.alleno.utils.library;

import ai.alleno.R;
import ai.alleno.utils.helpers.HelperCheckOs;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.L;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryShareFiles extends BottomSheetDialogFragment {
    private PackageManager packageManager;
    private String shareText;
    private String shareSubject;
    private File shareFile;

    /**
     * Apps that pass filterLaunchableApps, in the order the package manager returned them; the
     * grid shows appList.size() + 1 cells, the last being the clipboard cell.
     */
    private List<ApplicationInfo> appList;
    private AppShareAdapter adapter;
    /**
     * Source of the package manager, the FileProvider context, the clipboard service and the
     * analytics instance.
     */
    private Activity activity;

    /**
     * Keeps an app only when it has a launch intent and its package name is one of the listed
     * names; an exception on one app drops only that app, and an empty input gives an empty list.
     */
    private List<ApplicationInfo> filterLaunchableApps(List<ApplicationInfo> appList) {
        List<ApplicationInfo> filteredList = new ArrayList<>();
        for (ApplicationInfo info : appList) {
            try {
                String pkgName = info.packageName;
                if (packageManager.getLaunchIntentForPackage(pkgName) != null) {
                    if (pkgName.equals("com.whatsapp") ||
                            pkgName.equals("com.android.bluetooth") ||
                            pkgName.equals("com.twitter.android") ||
                            pkgName.equals("com.bsb.hike") ||
                            pkgName.equals("com.google.android.talk") ||
                            pkgName.equals("com.lenovo.anyshare.gps") ||
                            pkgName.equals("com.google.android.gm") ||
                            pkgName.equals("com.google.android.apps.docs") ||
                            pkgName.equals("com.facebook.katana") ||
                            pkgName.equals("com.facebook.orca") ||
                            pkgName.equals("com.facebook.lite") ||
                            pkgName.equals("com.google.android.apps.plus") ||
                            pkgName.equals("com.pinterest") ||
                            pkgName.equals("com.textedin.android") ||
                            pkgName.equals("com.reddit.frontpage") ||
                            pkgName.equals("com.tumblr") ||
                            pkgName.equals("com.imo.android.imoim") ||
                            pkgName.equals("jp.naver.line.android") ||
                            pkgName.equals("com.tencent.mm") ||
                            pkgName.equals("kik.android") ||
                            pkgName.equals("com.skype.m2") ||
                            pkgName.equals("org.telegram.messenger") ||
                            pkgName.equals("com.snapchat.android") ||
                            pkgName.equals("com.instagram.android") ||
                            pkgName.equals("com.android.email") ||
                            pkgName.equals("com.android.mms")
                    ) {
                        filteredList.add(info);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return filteredList;
    }

    private class AppShareAdapter extends RecyclerView.Adapter<AppShareAdapter.AppShareViewHolder> {


        class AppShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            AppCompatImageView iconView;

            AppShareViewHolder(View v) {
                super(v);
                titleView = v.findViewById(R.id.id_name);
                iconView = v.findViewById(R.id.id_image);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The cell just past the apps is the clipboard cell: with three apps, positions 0
                // to 2 share to an app and position 3 copies shareText.
                if (getAdapterPosition() == appList.size()) {
                    copyToClipboard(shareText);

                } else {
                    ApplicationInfo info = appList.get(getAdapterPosition());
                    try {
                        Uri u = null;
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        if (shareFile != null) {
                            u = HelperCheckOs.checkForNougat() ?
                                    FileProvider.getUriForFile(activity, "ai.alleno.fileprovider", shareFile) :
                                    Uri.fromFile(shareFile);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                            shareIntent.setType("*/*");
                        } else {
                            shareIntent.setType("text/plain");
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        // Fixing the package sends the intent straight to the tapped app, with no
                        // chooser.
                        shareIntent.setPackage(info.packageName);
                        startActivity(shareIntent);
                        // Runs only if startActivity did not throw; a failure is logged and the
                        // sheet is still dismissed below.
                        AnalyticsFirebase.getInstance(activity).callShareModuleMode(info.loadLabel(packageManager).toString());
                    } catch (Exception e) {
                        L.log(e.getMessage());
                    }
                }
                dismiss();
            }
        }

        AppShareAdapter() {

        }

        @Override
        public void onBindViewHolder(@NonNull AppShareViewHolder holder, int position) {
            // The clipboard cell is labelled only when apps are present; while the list is still
            // empty, position 0 keeps the layout's defaults but a tap on it still copies the text.
            if (position == appList.size()) {
                if (appList.size() != 0) {
                    holder.titleView.setText("Copy to\nClipboard");
                    holder.iconView.setPadding(10, 10, 10, 10);
                    holder.iconView.setImageResource(R.drawable.icon_vd_copy);
                    holder.iconView.setColorFilter(ContextCompat.getColor(activity, R.color.colorIconAlpha));
                }
            } else {
                ApplicationInfo info = appList.get(position);
                holder.titleView.setText(info.loadLabel(packageManager));
                holder.iconView.setImageDrawable(info.loadIcon(packageManager));
            }
        }

        @NonNull
        @Override
        public AppShareViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new AppShareViewHolder(LayoutInflater.
                    from(
                            viewGroup.getContext()).
                    inflate(R.layout.common_activity_share_app_recycler, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // The count is at least 1, so the clipboard cell exists even before LoadAppsTask
            // finishes.
            return appList.size() + 1;
        }
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... unused) {
            // Runs on a background thread; appList is replaced as a whole, and the adapter learns
            // of it only in onPostExecute on the main thread.
            appList = filterLaunchableApps(
                    packageManager.getInstalledApplications(
                            PackageManager.GET_SHARED_LIBRARY_FILES));
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before LoadAppsTask, which reads packageManager, and leaves an empty list so the
     * adapter shows one cell while loading.
     */
    private void initAppList() {
        packageManager = activity.getPackageManager();
        appList = new ArrayList<>();
    }

    /**
     * If the clipboard service is null, nothing is copied and neither the toast nor the analytics
     * event happens.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.string_tag_copied), text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            L.toast(getContext(), getString(R.string.string_toast_url_copied));
            AnalyticsFirebase.getInstance(activity).callShareModuleMode("Copied");
        }
    }

    public void setThings(Activity context) {
        this.activity = context;
    }

    /**
     * The lint suppression is needed because setupDialog is a restricted-API override of the
     * dialog fragment.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final View contentView = View.inflate(getContext(),
                R.layout.library_share_files, null);
        dialog.setContentView(contentView);

        RecyclerView recyclerView = contentView.findViewById(R.id.id_recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);


        // The app list is loaded only once per instance; a later show that still has a filled list
        // reuses it.
        if (appList == null || appList.isEmpty()) {
            // A sheet the system re-created after a rotation was never handed its activity.
            if (activity == null)
                activity = getActivity();
            initAppList();
            new LoadAppsTask().execute();
        }

        // The adapter is assigned before onPostExecute can run, since that callback is posted to
        // the main thread after setupDialog returns.
        adapter = new AppShareAdapter();

        recyclerView.setAdapter(adapter);
    }

    /**
     * Passing a null file sends text only, with type text/plain.
     */
    public void shareThings(FragmentManager manager, File shareFile, String shareText, String shareSubject) {
        this.shareSubject = shareSubject;
        this.shareText = shareText;
        this.shareFile = shareFile;
        show(manager, getTag());
    }

    /**
     * shareFile is not touched, so a file set by an earlier call on the same instance is still
     * attached.
     */
    public void shareThings(FragmentManager manager, String shareText, String shareSubject) {
        this.shareSubject = shareSubject;
        this.shareText = shareText;
        show(manager, getTag());
    }

}
