// Stand-in for Firebase Storage's UploadTask: copies the data into the local storage folder on the main looper, in chunks, reporting progress.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 256 * 1024;

    UploadTask(StorageReference ref, Callable<InputStream> input, long total) {
        // The whole copy runs on the main thread once the posted job is taken up, whereas Firebase
        // Storage uploads on its own worker threads.
        new Handler(Looper.getMainLooper()).post(() -> run(ref, input, total));
    }

    private void run(StorageReference ref, Callable<InputStream> input, long total) {
        File dest = ref.file();
        long done = 0;
        try (InputStream in = input.call()) {
            dest.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(dest)) {
                progress(new TaskSnapshot(0, total));
                byte[] buf = new byte[CHUNK];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    progress(new TaskSnapshot(done += n, total));
                }
            }
            source.setResult(new TaskSnapshot(done, total));
        } catch (Exception e) {
            source.setException(e);
        }
    }

    public static class TaskSnapshot {
        private final long bytesTransferred, totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() { return bytesTransferred; }

        public long getTotalByteCount() { return totalByteCount; }
    }
}
