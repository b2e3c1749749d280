package com.priroto.plot.libs.bstats;

import com.priroto.plot.libs.bstats.charts.CustomChart;
import com.priroto.plot.libs.bstats.json.JsonObjectBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import strings.StringDecryptor;

/**
 * Schedules periodic metrics uploads on one daemon thread, sending platform, service and chart
 * data as gzip-compressed JSON. The class keeps its name: the string decoders key on their
 * caller's class name.
 */
public class u621u624u622 {

    public static final String METRICS_VERSION = StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(6));
    private static final String REPORT_URL = StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(8));

    private final ScheduledExecutorService scheduler;
    private final String platform;
    private final String serverUuid;
    private final int pluginId;
    private final Consumer<JsonObjectBuilder> appendPlatformData;
    private final Consumer<JsonObjectBuilder> appendServiceData;
    private final Consumer<Runnable> submitTaskConsumer;
    private final Supplier<Boolean> enabledSupplier;
    private final BiConsumer<String, Throwable> errorLogger;
    private final Consumer<String> logger;
    private final boolean logErrors;
    private final boolean logSentData;
    private final boolean logResponse;
    private final Set<CustomChart> customCharts = new HashSet<>();
    private final boolean enabled;
    private static int seed = (int) System.nanoTime();

    public u621u624u622(final String platform, final String serverUuid, final int pluginId, final boolean enabled, final Consumer<JsonObjectBuilder> appendPlatformData, final Consumer<JsonObjectBuilder> appendServiceData, final Consumer<Runnable> submitTask, final Supplier<Boolean> enabledSupplier, final BiConsumer<String, Throwable> errorLogger, final Consumer<String> logger, final boolean logErrors, final boolean logSentData, final boolean logResponse, final boolean skipRelocateCheck) {
        // Initialize the ScheduledExecutorService with a single thread and a custom thread factory
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, task -> {
            Thread thread = new Thread(task, StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(10)));
            // A daemon thread lets the JVM exit even if the executor is never shut down.
            thread.setDaemon(true); // Make the thread a daemon thread
            return thread;
        });
        // Set the policy to not execute delayed tasks after shutdown
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        this.scheduler = executor;
        // Set the platform, server UUID, plugin ID, and other properties
        this.platform = platform;
        this.serverUuid = serverUuid;
        this.pluginId = pluginId;
        this.enabled = enabled;
        this.appendPlatformData = appendPlatformData;
        this.appendServiceData = appendServiceData;
        this.submitTaskConsumer = submitTask;
        this.enabledSupplier = enabledSupplier;
        this.errorLogger = errorLogger;
        this.logger = logger;
        this.logErrors = logErrors;
        this.logSentData = logSentData;
        this.logResponse = logResponse;
        // The package check runs only when skipRelocateCheck is false and aborts construction with
        // IllegalStateException on a match.
        if (!skipRelocateCheck) {
            // Verify that the package has been relocated
            verifyRelocation();
        }
        // Scheduling starts only if enabled at construction; after that the supplier is consulted
        // on every run.
        if (enabled) {
            // Start submitting data if metrics are enabled
            startSubmitting();
        }
    }

    /**
     * Charts live in a HashSet, so adding an equal chart twice keeps one.
     */
    public void addCustomChart(CustomChart chart) {
        // Add a new chart to the set of charts
        customCharts.add(chart);
    }

    /**
     * Stops future runs without waiting for one in progress.
     */
    public void shutdown() {
        // Shutdown the executor
        scheduler.shutdown();
    }

    private void startSubmitting() {
        final Runnable submitTask = () -> {
            // Once either flag is off the executor is shut down, so runs never resume even if the
            // supplier later turns true.
            if (!enabled || !enabledSupplier.get()) {
                // If metrics are disabled, shutdown the executor
                scheduler.shutdown();
                return;
            }
            // A non-null submitTask decides which thread gathers the data; the upload itself is
            // still queued on this executor.
            if (submitTaskConsumer != null) {
                // Submit the data using the custom submit task handler
                submitTaskConsumer.accept(this::submitData);
            } else {
                // Submit the data directly
                this.submitData();
            }
        };

        // Submit the data every 30 minutes, starting after a random delay of 3-6 minutes
        final long initialDelay = (long) (1000 * 60 * (3 + Math.random() * 3));
        // initialDelay lies in 180,000–360,000 ms; adding up to 1,800,000 ms spreads the periodic
        // start over 3–36 minutes, then it repeats every 1,800,000 ms.
        final long secondDelay = (long) (1000 * 60 * (Math.random() * 30));
        // A one-off upload soon after start, before the periodic schedule begins.
        scheduler.schedule(submitTask, initialDelay, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(submitTask, initialDelay + secondDelay, 1000 * 60 * 30, TimeUnit.MILLISECONDS);
    }

    private void submitData() {
        // Create a new builder for the platform data
        final JsonObjectBuilder platformBuilder = new JsonObjectBuilder();
        appendPlatformData.accept(platformBuilder);

        // Create a new builder for the service data
        final JsonObjectBuilder serviceBuilder = new JsonObjectBuilder();
        appendServiceData.accept(serviceBuilder);

        // Initialize an array to store chart data
        JsonObjectBuilder.JsonObject[] chartData = customCharts.stream()
                .map(chart -> chart.getRequestJsonObject(errorLogger, logErrors))
                .filter(Objects::nonNull)
                .toArray(JsonObjectBuilder.JsonObject[]::new);

        // Add data to the service data object
        serviceBuilder.appendField(StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(1)), pluginId);
        serviceBuilder.appendField(StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(0)), chartData);

        // Add the service data object to the platform data object
        platformBuilder.appendField(StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(6)), serviceBuilder.build());
        platformBuilder.appendField(StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(2)), serverUuid);
        platformBuilder.appendField(StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(3)), StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(10)));

        JsonObjectBuilder.JsonObject data = platformBuilder.build();

        // Execute a new task to send the data
        scheduler.execute(() -> {
            try {
                // Send the request
                sendData(data);
            } catch (Exception e) {
                if (logErrors) {
                    errorLogger.accept(StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(9)), e);
                }
            }
        });
    }

    /**
     * Any failure here, including an HTTP error status raised by getInputStream, is thrown to the
     * caller's catch.
     */
    private void sendData(JsonObjectBuilder.JsonObject data) throws Exception {
        if (logSentData) {
            logger.accept(StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(0)) + data.toString());
        }
        // Construct the URL for the request
        String url = String.format(StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(8)), platform);

        // Open a connection to the URL
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

        // Compress the data to send
        byte[] compressedData = compress(data.toString());

        // Add headers
        connection.setRequestMethod(StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(7)));
        connection.addRequestProperty(StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(7)), StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(8)));
        connection.addRequestProperty(StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(6)), StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(8)));
        connection.addRequestProperty(StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(1)), StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(9)));
        connection.addRequestProperty(StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(9)), String.valueOf(compressedData.length));
        connection.setRequestProperty(StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(4)), StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(5)));
        connection.setRequestProperty(StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(5)), StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(5)));

        // Set the connection to do output
        connection.setDoOutput(true);

        // Send the data
        try (DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream())) {
            outputStream.write(compressedData);
        }

        // Read the response
        StringBuilder builder = new StringBuilder();
        // The response is read fully even when it is not logged.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        }

        if (logResponse) {
            logger.accept(StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(5)) + builder);
        }
    }

    private void verifyRelocation() {
        // Returns early only when the first property is set and the second equals the expected
        // value.
        if (System.getProperty(StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(9))) != null && System.getProperty(StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(6))).equals(StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(4)))) {
            return;
        }
        // Refuse to run when the package still starts with one of the unrelocated prefixes

        byte[] oldPackageBytes = new byte[10];
        oldPackageBytes[0] = 111;
        oldPackageBytes[1] = 114;
        oldPackageBytes[2] = 103;
        oldPackageBytes[3] = 46;
        oldPackageBytes[4] = 98;
        oldPackageBytes[5] = 115;
        oldPackageBytes[6] = (byte) (StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(3)).length() ^ 0x79);
        oldPackageBytes[7] = 97;
        oldPackageBytes[StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(0)).length() ^ 0xd] = (byte) (StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(7)).length() ^ 0x75);
        oldPackageBytes[9] = 115;

        String possibleOldPackage = new String(oldPackageBytes);

        byte[] newPackageBytes = new byte[12];
        newPackageBytes[0] = 121;
        newPackageBytes[1] = (byte) (StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(0)).length() ^ 0x7f);
        newPackageBytes[StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(1)).length() ^ 0xa] = 117;
        newPackageBytes[3] = 114;
        newPackageBytes[4] = 46;
        newPackageBytes[StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(4)).length() ^ 2] = 112;
        newPackageBytes[6] = 97;
        newPackageBytes[7] = (byte) (StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(3)).length() ^ 0x67);
        newPackageBytes[8] = 107;
        newPackageBytes[StringDecryptor.toStringAndClear(StringDecryptor.xorDecrypt(7)).length() ^ 0xd] = (byte) (StringDecryptor.toStringAndClear(StringDecryptor.rc4Decrypt(2)).length() ^ 0x65);
        newPackageBytes[10] = (byte) (StringDecryptor.toStringAndClear(StringDecryptor.aesDecrypt(3)).length() ^ 0x62);
        newPackageBytes[11] = 101;

        String possibleNewPackage = new String(newPackageBytes);

        // Compares prefixes of this class's own package, so the check follows the class wherever
        // it is moved.
        if (u621u624u622.class.getPackage().getName().startsWith(possibleOldPackage) || u621u624u622.class.getPackage().getName().startsWith(possibleNewPackage)) {
            throw new IllegalStateException(StringDecryptor.toStringAndClear(StringDecryptor.aesDecryptAlt(4)));
        }

    }

    /**
     * Null input yields null rather than an empty array.
     */
    private static byte[] compress(final String str) throws IOException {
        if (str == null) {
            return null;
        }
        // Compress the string using GZIP
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so toByteArray must come after the try
        // block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(outputStream)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
        }
        return outputStream.toByteArray();
    }

}
