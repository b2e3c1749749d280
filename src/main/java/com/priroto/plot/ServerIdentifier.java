/*
 * Produces an identifier for this server installation and caches it in a file inside the plugin's
 * data folder. On the first call, or when the cached file is missing or blank, it hashes the world
 * container path, the contents of a file in that folder and three system properties. The digest is
 * URL-safe Base64 text without padding, and it is written back to the file so later calls return
 * the same value.
 */
package com.priroto.plot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import org.bukkit.plugin.java.JavaPlugin;

import app.crypto3.StringDecoder;

public class ServerIdentifier {
    private static final String prefix = StringDecoder.toStringAndClear(StringDecoder.decodeXorA(2));
    private static final String suffix = StringDecoder.toStringAndClear(StringDecoder.decodeXorB(0));
    /**
     * Once the file holds a non-blank ID, that stored value is returned unchanged, even if the
     * hashed inputs later change. Deleting the file forces a fresh computation.
     */
    public static String getServerId(JavaPlugin plugin) {
        try {
            // Check if ID exists in plugin folder
            File dataFolder = plugin.getDataFolder();
            if (!dataFolder.exists()) {
                // The result of mkdirs is ignored; if the folder still cannot be created, the
                // write below throws and is wrapped.
                dataFolder.mkdirs();
            }
            File idFile = new File(dataFolder, StringDecoder.toStringAndClear(StringDecoder.decodeXorC(0)));
            if (idFile.exists()) {
                // Every occurrence of a fixed marker is removed and the rest is trimmed. A file
                // that is empty or whitespace-only therefore falls through to recomputation.
                String id = Files.readString(idFile.toPath(), StandardCharsets.UTF_8)
                        .replace(StringDecoder.toStringAndClear(StringDecoder.decodeRcAz(1)), "")
                        .trim();
                if (!id.isEmpty()) {
                    return id;
                }
            }

            // Compute new ID
            String serverId = computeServerHash(plugin);
            String idContent = serverId + StringDecoder.toStringAndClear(StringDecoder.decodeXorA(1));

            // Write ID to file
            Files.writeString(idFile.toPath(), idContent, StandardCharsets.UTF_8);
            return serverId;
        } catch (Exception e) {
            // Checked exceptions, such as I/O failures or an unknown digest algorithm, are
            // rethrown unchecked; LicenseClient catches them.
            throw new RuntimeException(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(1)), e);
        }
    }

    /**
     * The hash is deterministic for the same inputs. A missing world file adds an empty string,
     * and a missing system property adds the text "null" through string concatenation.
     */
    private static String computeServerHash(JavaPlugin plugin) throws Exception {
        File rootDir = plugin.getServer().getWorldContainer();
        File worldFile = new File(rootDir, StringDecoder.toStringAndClear(StringDecoder.decodeXorC(1)));
        String worldFileContent = "";
        if (worldFile.exists()) {
            worldFileContent = Files.readString(worldFile.toPath(), StandardCharsets.UTF_8);
        }

        // Combine data for ID
        String combined = rootDir.getAbsolutePath()
                + worldFileContent
                + System.getProperty(StringDecoder.toStringAndClear(StringDecoder.decodeRcAz(0)))
                + System.getProperty(StringDecoder.toStringAndClear(StringDecoder.decodeXorA(0)))
                + System.getProperty(StringDecoder.toStringAndClear(StringDecoder.decodeXorB(2)));

        // Hash the combined data
        MessageDigest digest = MessageDigest.getInstance(StringDecoder.toStringAndClear(StringDecoder.decodeXorC(2)));
        byte[] hash = digest.digest(combined.getBytes(StandardCharsets.UTF_8));

        // The URL-safe alphabet uses - and _ in place of + and /, so the ID can sit in a URL path
        // unescaped. A 32-byte digest, for example, encodes to 43 characters without padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }
}
