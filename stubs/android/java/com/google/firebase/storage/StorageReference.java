// Stand-in for Firebase Storage (not served by the registry): a path in the in-memory bucket, to put bytes at and
// read them back from.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path;
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined = joined.isEmpty() ? segment : joined + "/" + segment;
            }
        }
        return new StorageReference(joined);
    }

    /** The full path from the bucket's root, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(path, bytes, null);
    }

    /** Reads the file through the app's ContentResolver (a plain file:// path also works before FirebaseApp starts). */
    public UploadTask putFile(Uri uri) {
        try {
            InputStream in;
            if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                Context context = FirebaseApp.getInstance().getApplicationContext();
                in = context.getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new UploadTask(path, out.toByteArray(), null);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return new UploadTask(path, null, e);
        }
    }

    /** The bytes kept here; fails when there are none or they are larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = FirebaseStorage.files.get(path);
        if (bytes == null) {
            return Tasks.forException(new IOException("Object does not exist at location " + getPath()));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object at " + getPath() + " is larger than the limit"));
        }
        return Tasks.forResult(bytes.clone());
    }

    @Override
    public String toString() {
        return "gs://stand-in" + getPath();
    }
}
