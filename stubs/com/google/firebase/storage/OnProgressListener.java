// Stand-in for Firebase Storage's OnProgressListener: told the bytes sent so far while an upload runs.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
