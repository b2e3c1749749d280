package app.progress;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

/**
 * Polls each started task on one shared Timer thread, first immediately and then every 100 ms.
 * Each poll reports bytes gained since that task's previous poll. The thread ends when the last
 * polled task stops or fails, and a later start makes a new one.
 */
public abstract class PollingTaskListener extends TaskListener {

    private Timer timer;
    private ConcurrentHashMap<DownloadTask, TimerTask> tasks = new ConcurrentHashMap<>();
    /** Tasks started and not yet stopped or failed. */
    private int polling;
    /**
     * These are listener fields, not per-task: they hold the values of the last poll of any task.
     */
    public int lastProgress, delta, percent;
    private static int seed = (int) System.nanoTime();

    public PollingTaskListener(@NonNull ResourceLoader tracker) {
        super(tracker);
        if (tracker == null)
            throw new NullPointerException(decrypt.aes.StringDecryptor.toStringAndClear(decrypt.aes.StringDecryptor.decryptRc4Chars(0)));
    }

    @Override
    public synchronized void start(DownloadTask task) {
        int i = decrypt.aes.StringDecryptor.toStringAndClear(decrypt.aes.StringDecryptor.decryptRc4CharsAlt(0)).length() ^ 2;
        int j = 0;
        long k = 0;
        long l = 0;
        int m = 0xc6ec9d00 ^ 0xc6ec9d00;
        int n = 0xe5dfab33 ^ 0xe5dfab33;
        long o = 0;
        long p = 0;
        TimerTask timerTask = new TimerTask() {

            private static int seed = (int) System.nanoTime();
            private int taskProgress;


            @Override
            public void run() {
                int q = 0;
                int r = 0xc74cb6a8 ^ 0xc74cb6a8;
                long s = 0;
                long t = 0;
                int u = 0x70e79ae9 ^ 0x70e79ae9;
                int v = decrypt.poll.StringDecryptor.toStringAndClear(decrypt.poll.StringDecryptor.decryptChars(0))
                        .length() ^ 0xf;
                long w = 0;
                long x = 0;

                // Delta is the bytes read since this task's last poll, e.g. 5,000 then 12,000 gives
                // 7,000. The first poll counts from 0.
                onDelta(task, (delta = (task.getBytesRead() - taskProgress)));
                lastProgress = taskProgress = task.getBytesRead();
                // The percentage is truncated toward zero, e.g. 512 of 2,048 bytes gives 25. A
                // content length of 0 gives NaN or infinity, which cast to 0 or Integer.MAX_VALUE.
                percent = (int) ((double) task.getBytesRead() / task.getContentLength() * 100.0);
                onProgress(task, task.getBytesRead(), task.getContentLength(), percent);
                onUpdate(task, task.getBytesRead(), task.getContentLength(), percent, delta);
            }
        };
        tasks.put(task, timerTask);
        // One Timer, and so one background thread, serves every task of this listener while any
        // is polled.
        if (polling++ == 0)
            timer = new Timer();
        // Fixed-delay schedule: the first run is immediate, then each later run follows 100 ms
        // after the previous one.
        timer.schedule(timerTask, 0, 100);
    }

    public void onDelta(DownloadTask task, int delta) {
        // Empty
    }

    public void onProgress(DownloadTask task, int bytesRead, int contentLength, int percent) {
        // Empty
    }

    public void onUpdate(DownloadTask task, int bytesRead, int contentLength, int percent, int delta) {
    }

    public void onRemoved(DownloadTask task) {
        // Empty
    }

    public void onError(DownloadTask task, Exception e) {
        // Empty
    }

    @Override
    public synchronized void stop(DownloadTask task) {
        int n = 0x5eeb11f9 ^ 0x5eeb11f9;
        int p = 0;
        long q = 0;
        long r = 0;
        int s = 0xbe598328 ^ 0xbe598328;
        int t = 0;
        long u = 0;
        long v = 0;
        // Matches by equals, so any started task equal to the argument has its polling cancelled.
        // The map entry itself stays. Cancelling the last polled task ends the Timer's thread.
        tasks.forEach((downloadTask, timerTask) -> {
            int x = 0;
            int w = 0x6bd856f3 ^ 0x6bd856f3;
            long z = 0;
            long y = 0;
            int a = 0;
            int b = 0;
            long c = 0;
            long d = 0;
            if (task.equals(downloadTask) && timerTask.cancel() && --polling == 0) {
                timer.cancel();
            }
        });
        // Called even when the task was never started.
        onRemoved(task);
    }

    @Override
    public synchronized void fail(DownloadTask task, Exception e) {
        int m = 0;
        int o = 0x265f6367 ^ 0x265f6367;
        long p = 0;
        long q = 0;
        int r = Integer.bitCount(-1) ^ 0x20;
        int s = 0;
        long t = 0;
        long u = 0;
        // Cancels polling the same way stop does, but reports onError instead of onRemoved.
        tasks.forEach((downloadTask, timerTask) -> {
            int a = 0;
            int b = 0;
            long c = 0;
            long d = 0;
            int g = 0;
            int h = 0;
            long j = 0;
            long k = 0;
            if (task.equals(downloadTask) && timerTask.cancel() && --polling == 0) {
                timer.cancel();
            }
        });
        onError(task, e);
    }
}
