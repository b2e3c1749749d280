package app.progress;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import lombok.Data;
import lombok.NonNull;

import app.strings9.StringDecoderOne;

@Data
public class ResourceLoader {

    @NonNull
    private TaskListener callback = new TaskListener(this) {
    };
    /**
     * A cached pool adds a thread whenever none is idle, so async loads run without a cap.
     */
    private Executor executor = Executors.newCachedThreadPool();

    // Hand-written setter: replaces the Lombok one and performs no null check
    public void setCallback(TaskListener callback){
        this.callback = callback;
    }

    public DownloadTask loadFileAsync(String url, File dest){
        // The listener is read when the task is built, so a later setCallback does not reach tasks
        // already created.
        DownloadTask task = new DownloadTask(this, DownloadMode.FILE, url, dest, callback);
        executor.execute(task);

        return task;
    }

    public DownloadTask loadFileAsync(String url, Path dest){
        return loadFileAsync(url, dest.toFile());
    }

    public DownloadTask loadFileAsync(String url, String dest){
        return loadFileAsync(url, new File(dest));
    }

    public DownloadTask loadFile(String url, File dest){
        DownloadTask task = new DownloadTask(this, DownloadMode.FILE, url, dest, callback);
        // Runs on the calling thread, so the returned task has already finished.
        task.run();

        return task;
    }

    public DownloadTask loadFile(String url, Path dest){
        return loadFile(url, dest.toFile());
    }

    public DownloadTask loadFile(String url, String dest){
        return loadFile(url, new File(dest));
    }

    public DownloadTask loadObjectAsync(String url){
        DownloadTask task = new DownloadTask(this, DownloadMode.OBJECT, url,
                new File(StringDecoderOne.toStringAndWipe(StringDecoderOne.decryptRc4(2))), callback);
        executor.execute(task);

        return task;
    }
}
