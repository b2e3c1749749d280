/*
 * Base listener that holds a required ResourceLoader; start, stop and fail do nothing here, so
 * subclasses override only the events they handle.
 */
package app.progress;

import lombok.NonNull;

public abstract class TaskListener {
    public ResourceLoader tracker;
    private static int seed = (int) System.nanoTime();

    public TaskListener(@NonNull ResourceLoader tracker) {
        // Throws before the field is set, so tracker is never null.
        if (tracker == null)
            throw new NullPointerException(decrypt.rc4.stackhash.StringDecryptor.toStringAndClear(decrypt.rc4.stackhash.StringDecryptor.decryptChars(0)));
        this.tracker = tracker;
    }

    public void start(DownloadTask task) {
    }

    public void stop(DownloadTask task) {
    }

    public void fail(DownloadTask task, Exception e) {
    }
}
