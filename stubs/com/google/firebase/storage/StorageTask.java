// Stand-in for Firebase Storage's StorageTask: a real Task (backed by a TaskCompletionSource) that also reports progress.
package com.google.firebase.storage;

import android.app.Activity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();

    private Task<ResultT> task() { return source.getTask(); }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * Progress listeners run on the thread that reports progress, and there are no Activity- or
     * Executor-bound variants; Firebase Storage runs them on the main thread by default.
     */
    void progress(ResultT snapshot) {
        for (OnProgressListener<? super ResultT> l : progressListeners) l.onProgress(snapshot);
    }

    @Override public boolean isComplete() { return task().isComplete(); }
    @Override public boolean isSuccessful() { return task().isSuccessful(); }
    /**
     * Never true here, because nothing cancels the source; Firebase Storage tasks can be
     * cancelled.
     */
    @Override public boolean isCanceled() { return task().isCanceled(); }
    @Override public ResultT getResult() { return task().getResult(); }
    @Override public <X extends Throwable> ResultT getResult(Class<X> type) throws X { return task().getResult(type); }
    @Override public Exception getException() { return task().getException(); }

    @Override public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> l) { task().addOnSuccessListener(l); return this; }
    @Override public StorageTask<ResultT> addOnSuccessListener(Activity a, OnSuccessListener<? super ResultT> l) { task().addOnSuccessListener(a, l); return this; }
    @Override public StorageTask<ResultT> addOnSuccessListener(Executor e, OnSuccessListener<? super ResultT> l) { task().addOnSuccessListener(e, l); return this; }
    @Override public StorageTask<ResultT> addOnFailureListener(OnFailureListener l) { task().addOnFailureListener(l); return this; }
    @Override public StorageTask<ResultT> addOnFailureListener(Activity a, OnFailureListener l) { task().addOnFailureListener(a, l); return this; }
    @Override public StorageTask<ResultT> addOnFailureListener(Executor e, OnFailureListener l) { task().addOnFailureListener(e, l); return this; }
    @Override public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> l) { task().addOnCompleteListener(l); return this; }
    @Override public StorageTask<ResultT> addOnCompleteListener(Activity a, OnCompleteListener<ResultT> l) { task().addOnCompleteListener(a, l); return this; }
    @Override public StorageTask<ResultT> addOnCompleteListener(Executor e, OnCompleteListener<ResultT> l) { task().addOnCompleteListener(e, l); return this; }
}
