/*
 * Checks a remote releases feed for a newer plugin version and, if allowed by config, downloads
 * the new jar into an update subfolder of the plugins directory. checkForUpdates runs on an async
 * task and compares the first release's version string with the plugin's own version. It records
 * the result in two static flags that any code can read through isOutdated and isReady.
 * downloadUpdate requires both flags to be true plus a config switch, finds the running plugin's
 * jar by reading the descriptor inside each jar, and saves the download under that jar's file
 * name.
 */
package com.priroto.plot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priroto.plot.utils.SchedulerUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

import app.crypto3.StringDecoder;

public class UpdateChecker {
    private final PlotPlugin plugin;
    /**
     * These flags are static, so they are shared by every instance. outdated is only ever set to
     * true. ready becomes true after a completed comparison or an empty feed, and false after an
     * exception.
     */
    private static boolean outdated = false;
    private static boolean ready = false;

    public UpdateChecker(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns at once; the request and the comparison run on an async task. DownUrl is only passed
     * on to downloadUpdate.
     */
    public void checkForUpdates(String DownUrl) {
        SchedulerUtil.runAsync(plugin, () -> {
            try {
                HttpClient client = HttpClient.newHttpClient();
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(StringDecoder.toStringAndClear(StringDecoder.decodeXorC(8))))
                        .build();
                // The status code is not checked; an error body that is not a JSON array makes the
                // parse or cast throw, and the generic catch handles it.
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

                JsonArray releases = JsonParser.parseString(response.body()).getAsJsonArray();
                if (releases.size() == 0) {
                    plugin.getLogger().warning(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(2)));
                    UpdateChecker.ready = true;
                    return;
                }
                // Index 0 is taken as the newest release, so the feed's order decides what counts
                // as latest.
                JsonObject latestRelease = releases.get(0).getAsJsonObject();
                String latestVersion = latestRelease.get(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(2))).getAsString();

                String currentVersion = plugin.getDescription().getVersion();
                // This is plain string equality, not version ordering: latest "1.2" against
                // current "1.3" still marks the plugin outdated.
                if (!latestVersion.equals(currentVersion)) {
                    plugin.getLogger().warning(StringDecoder.toStringAndClear(StringDecoder.decodeXorC(6)) + latestVersion + StringDecoder.toStringAndClear(StringDecoder.decodeXorA(3)) + currentVersion);
                    UpdateChecker.outdated = true;
                    // Both flags are set before downloadUpdate is called, because its first two
                    // guards read them.
                    UpdateChecker.ready = true;
                    // An absent key defaults to true here.
                    if (plugin.getConfig().getBoolean(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(8)), true)) {
                        downloadUpdate(DownUrl);
                    }
                } else {
                    plugin.getLogger().info(StringDecoder.toStringAndClear(StringDecoder.decodeXorC(0)));
                    UpdateChecker.ready = true;
                }
            } catch (ConnectException e) {
                Bukkit.getLogger().severe(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(8)));
                // Leaving ready false after a failure makes any later downloadUpdate call return
                // without doing anything.
                UpdateChecker.ready = false;
                if(plugin.isDebugEnabled()) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                plugin.getLogger().warning(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(0)) + e.getMessage());
                UpdateChecker.ready = false;
            }
        });
    }

    public static boolean isOutdated() {
        return outdated;
    }

    public static boolean isReady() {
        return ready;
    }

    public void downloadUpdate(String DownUrl) {
        if(!UpdateChecker.isOutdated())
            return;
        if(!UpdateChecker.isReady())
            return;
        // This lookup has no default, so an absent key reads as false and stops the download.
        if(!plugin.getConfig().getBoolean(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(4)))) {
            return;
        }
        // Directory scanning and the download run on another async task, off the calling thread.
        SchedulerUtil.runAsync(plugin, () -> {
            try {
                File pluginsDir = plugin.getDataFolder().getParentFile();
                // listFiles returns null when the path is not a directory or cannot be read.
                File[] files = pluginsDir.listFiles();
                if (files == null) {
                    plugin.getLogger().severe(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(4)));
                    return;
                }

                File pluginJar = null;
                // The first jar whose descriptor name matches the plugin name wins. Jars without
                // the descriptor are skipped, and unreadable ones are logged and skipped.
                for (File file : files) {
                    if (!file.getName().endsWith(StringDecoder.toStringAndClear(StringDecoder.decodeXorC(7)))) {
                        continue;
                    }

                    try (JarFile jar = new JarFile(file)) {
                        JarEntry descriptorEntry = jar.getJarEntry(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(5)));
                        if (descriptorEntry == null) {
                            continue;
                        }
                        try (InputStream inputStream = jar.getInputStream(descriptorEntry);
                             InputStreamReader reader = new InputStreamReader(inputStream)) {
                            YamlConfiguration config = YamlConfiguration.loadConfiguration(reader);
                            String jarPluginName = config.getString(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(5)));
                            // The name match ignores case.
                            if (jarPluginName != null && plugin.getName().equalsIgnoreCase(jarPluginName)) {
                                pluginJar = file;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        plugin.getLogger().warning(StringDecoder.toStringAndClear(StringDecoder.decodeXorC(5)) + file.getName());
                    }
                }

                if (pluginJar == null) {
                    plugin.getLogger().severe(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(0)));
                    return;
                }

                // Download into a subfolder of the plugins folder, under the current jar's name
                File updateDir = new File(pluginsDir, StringDecoder.toStringAndClear(StringDecoder.decodeXorB(1)));
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                File tempFile = new File(updateDir, StringDecoder.toStringAndClear(StringDecoder.decodeXorC(3)));
                // The final file reuses the running jar's file name, and the move below replaces
                // any earlier download of that name.
                File finalJar = new File(updateDir, pluginJar.getName());

                // Download new jar
                plugin.getLogger().info(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(1)));
                // The download is written to a temporary file first, so finalJar is only replaced
                // once the copy has completed. If the copy throws, finalJar is left as it was.
                try (InputStream inputStream = new URL(DownUrl).openStream()) {
                    Files.copy(inputStream, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }

                // Move the downloaded file to its final name
                Files.move(tempFile.toPath(), finalJar.toPath(), StandardCopyOption.REPLACE_EXISTING);

                plugin.getLogger().info(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(6)));
                plugin.getLogger().info(StringDecoder.toStringAndClear(StringDecoder.decodeXorC(1)) + finalJar.getAbsolutePath());
                plugin.getLogger().info(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(6)));
            } catch (Exception e) {
                // Any failure in the scan, download or move is logged with a full stack trace,
                // whatever the debug setting.
                plugin.getLogger().severe(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(3)));
                e.printStackTrace();
            }
        });
    }
}
