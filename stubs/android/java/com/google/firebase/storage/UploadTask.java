// Stand-in for Firebase Storage (not served by the registry): the task of one upload; its listeners are called on
// the main looper.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Finishes while it is built: the bytes go into the shared map before any listener can be added,
 * unlike Firebase, whose uploads run in the background and can be paused, resumed or cancelled.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /** What a finished upload reports. */
    public class TaskSnapshot {

        /**
         * Carries nothing, unlike Firebase's snapshot, which reports metadata and bytes
         * transferred.
         */
        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> task;

    /** Stores the bytes under the path at once, or fails with the error met while reading them. */
    UploadTask(String path, byte[] bytes, Exception error) {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        if (bytes != null) {
            FirebaseStorage.files.put(path, bytes.clone());
            source.setResult(new TaskSnapshot());
        } else {
            source.setException(error);
        }
        task = source.getTask();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
