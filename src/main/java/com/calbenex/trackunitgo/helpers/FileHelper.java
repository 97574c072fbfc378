package com.calbenex.trackunitgo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Files of the chat: cache files of downloaded media, new files shared through FileUriHelper (a downloaded PDF, a
 * photo to take) and the picker of a file to send.
 */
public class FileHelper {
    /** Request code of openFilePicker; the picked file comes back to the activity's onActivityResult. */
    public static final int REQUEST_PICK_FILE = 7002;
    /** Folder under the cache dir that FileUriHelper's provider shares (res/xml/chat_file_paths.xml). */
    static final String SHARED_DIR = "chat";

    /**
     * The file fileName in directory. It is not created.
     */
    public static File getFile(String fileName, File directory) {
        return new File(directory, fileName);
    }

    /**
     * A new empty file in the shared folder.
     */
    public static File createFile(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), SHARED_DIR);
        dir.mkdirs();
        return File.createTempFile("chat_", null, dir);
    }

    /**
     * Lets the user pick an image to send.
     */
    public static void openFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_PICK_FILE);
    }
}
