// Stand-in for Firebase Storage's StorageReference: a path under the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) throw new IllegalArgumentException("childName cannot be null or empty");
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) if (!s.isEmpty()) sb.append(sb.length() > 0 ? "/" : "").append(s);
        return new StorageReference(storage, sb.toString());
    }

    public String getPath() { return "/" + path; }

    File file() { return new File(storage.root, path); }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, () -> new ByteArrayInputStream(bytes), bytes.length);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        File source = new File(uri.getPath());
        return new UploadTask(this, () -> {
            // Only file URIs are read here and other schemes fail; Firebase Storage also uploads
            // content URIs through the content resolver. The metadata argument is ignored.
            if (uri.getScheme() != null && !uri.getScheme().equals("file")) throw new IOException("Only file:// uris can be uploaded: " + uri);
            return new FileInputStream(source);
        }, source.length());
    }

    public Task<Void> delete() {
        // A missing object fails with FileNotFoundException here, where Firebase Storage fails
        // with a StorageException.
        return file().isFile() && file().delete() ? Tasks.forResult(null)
                : Tasks.forException(new FileNotFoundException("Object does not exist at location: " + getPath()));
    }
}
