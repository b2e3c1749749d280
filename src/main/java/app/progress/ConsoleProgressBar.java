/*
 * Hooks a console progress display into a download task. The constructor puts itself in the task's
 * listener slot and keeps the previous listener. Each update prints one progress line to standard
 * output and then forwards the update to that earlier listener if it is a PollingTaskListener.
 * Stopping hands control back by restoring the earlier listener.
 */
package app.progress;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.strings21.EncryptedStrings;

/**
 * ASCII progress bar for console applications.
 */
public class ConsoleProgressBar extends PollingTaskListener {
    private DownloadTask task;
    private TaskListener delegate;
    private static int seed = (int) System.nanoTime();

    public ConsoleProgressBar(DownloadTask task) {
        super(task.getOwner());
        this.task = task;
        // The old listener must be read before setListener(this) below. Reading it afterwards
        // would store this object as its own delegate.
        this.delegate = task.getListener();
        task.setListener(this);
    }

    @Override
    public void onUpdate(DownloadTask t, int progress, int total, int percent, int delta) {
        // The task timestamp is used as the start time for the ETA. The update's progress value
        // becomes the current count.
        printProgress(t, t.getTimestamp(), total, progress, delta);
        if (delegate instanceof PollingTaskListener) {
            ((PollingTaskListener)delegate).onUpdate(t, progress, total, percent, delta);
        }
    }

    @Override
    public synchronized void stop(DownloadTask t) {
        super.stop(t);
        // The delegate is stopped as well and then put back into the task, so the task ends with
        // the listener it had before this bar was attached.
        this.delegate.stop(t);
        task.setListener(delegate);
    }

    private static void printProgress(DownloadTask task, long startTime, long total, long current, int delta) {
        // ETA is remaining units times elapsed milliseconds per unit done. With total 1000,
        // current 250 and 10000 ms elapsed it is 750*10000/250 = 30000 ms. A current of zero
        // yields 0 and skips the division.
        long eta = current == 0 ? 0 :
                (total - current) * (System.currentTimeMillis() - startTime) / current;

        String etaStr = current == 0 ? EncryptedStrings.fromChars(EncryptedStrings.decryptTertiary(0)) :
                String.format(EncryptedStrings.fromChars(EncryptedStrings.decryptPrimary(0)), TimeUnit.MILLISECONDS.toHours(eta),
                        TimeUnit.MILLISECONDS.toMinutes(eta) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(eta) % TimeUnit.MINUTES.toSeconds(1));


        StringBuilder string = new StringBuilder(140);
        // An unknown (-1) or zero length shows 0 percent.
        int percent = total > 0 ? (int) (current * 100 / total) : 0;
        NumberFormat df = new DecimalFormat(EncryptedStrings.fromChars(EncryptedStrings.decryptSecondary(3)));
        string
                .append('\r')
                .append(EncryptedStrings.fromChars(EncryptedStrings.decryptTertiary(1)))
                .append(task.getLabel())
                .append(EncryptedStrings.fromChars(EncryptedStrings.decryptPrimary(1)))
                .append(String.join("", Collections.nCopies(percent == 0 ? 2 : 2 - (int) Math.log10(percent), EncryptedStrings.fromChars(EncryptedStrings.decryptSecondary(2)))))
                .append(String.format(EncryptedStrings.fromChars(EncryptedStrings.decryptTertiary(3)), percent))
                .append(String.join("", Collections.nCopies(percent, EncryptedStrings.fromChars(EncryptedStrings.decryptSecondary(1)))))
                .append('>')
                .append(String.join("", Collections.nCopies(100 - percent, EncryptedStrings.fromChars(EncryptedStrings.decryptTertiary(2)))))
                .append(']')
                .append(String.format(EncryptedStrings.fromChars(EncryptedStrings.decryptPrimary(3)), current, total, df.format(Converter.microsToSeconds(delta)), etaStr));
        // There is no newline, and the leading '\r' returns to the line start, so each update
        // overwrites the previous one.
        System.out.print(string);
    }
}
