/*
 * Turns picked attachment URIs into readable file paths and works with the files behind them.
 * getPath tries these in order: a file URI's own path, a document id mapped to storage, a
 * MediaStore or downloads row, and the data column of a plain content URI. It returns only a path
 * that can be read; otherwise copyIntoCache copies the content into the cache directory. One
 * shared copy loop serves both that copy and copyFile. The other methods check extensions against
 * fixed sets, write bitmaps, open files in other apps, build picker intents and delete.
 */
package ai.alleno.utils.helpers;

import ai.alleno.keys.Constants;
import ai.alleno.utils.utility.L;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * File helpers for attachments: the kind of an extension (lower case, without the dot), a path for
 * a picked URI, copying, writing bitmaps, opening a file in another app and deleting.
 */
public class HelperFileFormat {

    /**
     * The sets are matched exactly, so callers must pass the extension lower-cased and without its
     * dot: "jpg" matches, but "JPG" and ".jpg" do not.
     */
    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> SOUND_EXTENSIONS = new HashSet<>(Arrays.asList(
            "amr", "mp3", "wav", "m4a", "aac", "3gp", "ogg"));
    private static final Set<String> FILE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"));

    public boolean isImageAvail(String extension) {
        return IMAGE_EXTENSIONS.contains(extension);
    }

    public boolean isSoundAvail(String extension) {
        return SOUND_EXTENSIONS.contains(extension);
    }

    public boolean isFileAvail(String extension) {
        return FILE_EXTENSIONS.contains(extension);
    }

    /**
     * A filesystem path for a file or content URI, or null. Content that has no file of its own is
     * copied into the cache directory under its display name, and that copy's path is returned.
     */
    public String getPath(Context context, Uri uri) {
        // A file URI already names a path, so it is returned without checking that it can be read.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null and no copy is tried.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:rest, for example primary:Download/a.pdf or
            // image:42; split[0] is the type and split[1] is the rest.
            String[] split = documentId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path: primary:Download/a.pdf becomes the
                // external storage directory plus /Download/a.pdf. Other volumes leave path null
                // and fall through to the cache copy.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A raw: id carries the full path after its four-character prefix.
                if (documentId.startsWith("raw:")) {
                    path = documentId.substring(4);
                } else {
                    try {
                        // Otherwise the id is read as a numeric row of the public downloads table.
                        // A non-numeric id leaves path null.
                        path = getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    // For example, image:42 queries the images table for the row whose _id is 42.
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else {
            path = getDataColumn(context, uri, null, null);
        }
        // A path the provider returns but the app cannot read is not handed back; the content is
        // copied into the cache instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyIntoCache(context, uri);
    }

    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Any failure in the query, such as a missing column, a refused permission or a provider
        // error, is swallowed and gives null, which getPath treats as no path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private String copyIntoCache(Context context, Uri uri) {
        String name = null;
        // The provider's display name becomes the cache file's name; when there is none, the URI's
        // last path segment is used.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // getName keeps only the last part of the name, so a name like a/b.pdf lands directly in
        // the cache directory as b.pdf. A file already there with the same name is overwritten.
        File destination = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(destination)) {
            if (input == null) {
                return null;
            }
            copy(input, output);
            return destination.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Copies the file at sourcePath to destinationPath (destination first). False on any I/O error.
     */
    public boolean copyFile(String destinationPath, String sourcePath) {
        try (InputStream input = new FileInputStream(sourcePath);
             OutputStream output = new FileOutputStream(destinationPath)) {
            copy(input, output);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        // Copies in 8 KiB chunks until read returns -1. Only the bytes actually read are written,
        // so the last, shorter chunk is not padded.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Writes the bitmap into the file as a quality 100 JPEG. A failed write is only logged.
     */
    public void saveImageIntoMemo(Bitmap bitmap, File file) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // 100 is the top of the 0 to 100 JPEG quality scale. JPEG has no alpha, so transparent
            // pixels lose their transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            L.log(e.getMessage());
        }
    }

    /**
     * Offers the file to the apps that can view its type; through the FileProvider from Nougat on.
     */
    public void openFile(Context context, String path) {
        File file = new File(path);
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent target = new Intent(Intent.ACTION_VIEW);
        if (HelperCheckOs.checkForNougat()) {
            // Constants.STORAGE_PROVIDER must match the authority of a FileProvider in the
            // manifest, and the file must lie under one of its configured paths; otherwise
            // getUriForFile throws IllegalArgumentException.
            target.setDataAndType(FileProvider.getUriForFile(context, Constants.STORAGE_PROVIDER, file), mimeType);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            target.setDataAndType(Uri.fromFile(file), mimeType);
        }
        Intent chooser = Intent.createChooser(target, "Open File With");
        // The plain target is resolved rather than the chooser, because the chooser itself always
        // resolves.
        if (target.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        } else {
            L.toast(context, "No app was found to open this file.");
        }
    }

    /**
     * A picker for openable content of the given type; several items may be picked when asked.
     */
    public Intent getFilePickerIntent(Context context, String mimeType, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Below API 18 the extra is left out, so allowMultiple has no effect there.
        if (HelperCheckOs.checkForJellyBeanHighest()) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        }
        return intent;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when nothing exists at the path and when the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * Deletes the directory with everything inside it.
     */
    public static void deleteDirectory(String path) {
        File directory = new File(path);
        // listFiles gives null when the path is not a directory or cannot be listed. The loop is
        // then skipped and delete is tried on the path itself, so a plain file is deleted too.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Each subdirectory is emptied first, because File.delete removes only empty
                    // directories. Failures are not reported.
                    deleteDirectory(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }
}
