/*
 * Loads images from a URL or path string into image views with Glide, which fetches asynchronously
 * and ties each request to the given context's lifecycle.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tk.zalmelix.elements.circularimageview.CircularImageView;

public class DownloadImage {
    public static void download(final Context context, final String download_string, final ImageView imageView)
    {
        RequestManager glide = Glide.with(context);
        glide.load(download_string).centerCrop().into(imageView);
    }

    public static void downloadImages(final Context context, final String download_string, final ImageView imageView)
    {
        download(context, download_string, imageView);
    }

    public static void downloadProfile(final Context context, final String download_string, final CircularImageView imageView)
    {
        RequestManager glide = Glide.with(context);
        // The default user drawable shows while loading; no crop option is applied here.
        glide.load(download_string).placeholder(R.drawable.image_vd_user_default).into(imageView);
    }

    public static void downloadProfilePic(final Context context, final String user_name, final CircularImageView imageView)
    {
        // The user name is appended unencoded to a fixed thumbnail URL prefix.
        downloadProfile(context, "https://api.service.example/Images/ProfilePic/Thumbnail/" + user_name, imageView);
    }


}
