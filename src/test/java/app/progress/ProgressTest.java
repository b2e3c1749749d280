/*
 * Checks two progress listeners against a DownloadTask built on one shared ResourceLoader. A
 * polling listener must let its timer thread end once its only task stops. The task's console
 * progress bar must accept updates whose length is unknown or zero.
 */
package app.progress;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Progress listeners as a download drives them. */
class ProgressTest {
    final ResourceLoader loader = new ResourceLoader();

    DownloadTask task(TaskListener listener) {
        return new DownloadTask(loader, DownloadMode.FILE, "file:/none", new File("none"), listener);
    }

    @Test
    void pollingThreadEndsWhenItsLastTaskStops() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The empty braces make an anonymous subclass that overrides nothing.
        PollingTaskListener listener = new PollingTaskListener(loader) {};
        DownloadTask task = task(listener);
        listener.start(task);
        // Only threads absent from the earlier snapshot count, named with the Timer- prefix
        // java.util.Timer uses; orElseThrow fails the test if none started.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().orElseThrow();
        listener.stop(task);
        // The join waits at most two seconds, so a thread that never ends fails the assertion
        // instead of hanging the test.
        timer.join(2000);
        assertFalse(timer.isAlive(), "no thread is left to keep the JVM running");
    }

    @Test
    void progressBarShowsAnUnknownOrEmptyLength() {
        DownloadTask task = task(loader.getCallback());
        ConsoleProgressBar bar = task.createProgressBar();
        assertDoesNotThrow(() -> bar.onUpdate(task, 512, -1, 0, 0), "no content length");
        assertDoesNotThrow(() -> bar.onUpdate(task, 0, 0, 0, 0), "zero length");
    }
}
