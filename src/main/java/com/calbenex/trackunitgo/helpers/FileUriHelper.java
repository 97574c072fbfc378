package com.calbenex.trackunitgo.helpers;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// Uris for the files FileHelper creates, so another app (PDF viewer, camera) may read or write them.
 */
public class FileUriHelper {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
