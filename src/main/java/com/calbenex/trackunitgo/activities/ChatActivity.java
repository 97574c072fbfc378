package com.calbenex.trackunitgo.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.ToolbarAppCompatActivity;
import com.calbenex.trackunitgo.helpers.AsyncLoadHelper;
import com.calbenex.trackunitgo.helpers.FileHelper;
import com.calbenex.trackunitgo.helpers.FileUriHelper;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.chat.ChatFragment;
import timber.log.Timber;

/**
 * The chat of the machine whose unit id is the extra "UNIT_ID". A photo taken with the camera or an image picked with
 * the file picker is sent into the chat.
 */
public class ChatActivity extends ToolbarAppCompatActivity {
    public static final String EXTRA_UNIT_ID = "UNIT_ID";
    private static final int REQUEST_TAKE_PICTURE = 7001;
    private static final String STATE_PHOTO_PATH = "PHOTO_PATH";

    /** The file the camera writes the photo being taken to. */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        RealmMachine machine = RealmProvider.findFirst(RealmMachine.class, "unitId", getIntent().getIntExtra(EXTRA_UNIT_ID, -1));
        // Without a known machine there is no chat to show.
        if (machine == null) {
            finish();
            return;
        }
        setupToolbar(machine.getName());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chatFragmentContainer, ChatFragment.newInstance(machine))
                    .commit();
        } else {
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, photoPath);
    }

    /**
     * Starts the camera with a new shared file to write the photo to. Without a camera app nothing happens.
     */
    public void takePicture() {
        try {
            File photo = FileHelper.createFile(this);
            photoPath = photo.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getUriForFile(this, photo));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (IOException | ActivityNotFoundException e) {
            Timber.e(e);
        }
    }

    /**
     * A taken photo is sent as it is; a picked image is first copied into a file, since the chat sends files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chatFragmentContainer);
        if (requestCode == REQUEST_TAKE_PICTURE) {
            chatFragment.sendImage(photoPath);
        } else if (requestCode == FileHelper.REQUEST_PICK_FILE && data != null && data.getData() != null) {
            // The picked image may come from a slow provider, so it is copied off the main thread.
            AsyncLoadHelper.runAsync("copyPickedImage", () -> {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    File file = FileHelper.createFile(this);
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                    return file.getAbsolutePath();
                }
            }, new AsyncLoadHelper.AsyncLoadCallback<String>() {
                @Override
                public void onNext(String path) {
                    chatFragment.sendImage(path);
                }

                @Override
                public void onError(Throwable t) {
                    // AsyncLoadHelper has logged it; nothing is sent.
                }
            });
        }
    }
}
