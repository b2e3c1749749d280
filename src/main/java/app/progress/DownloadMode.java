package app.progress;

/**
 * FILE writes the download to the task's file; OBJECT deserializes it into the task's result.
 */
public enum DownloadMode {
    FILE,
    OBJECT
}
