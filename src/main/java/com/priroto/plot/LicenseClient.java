/*
 * Authenticates the running server against a remote license service and returns the resulting
 * license data, or null when authentication fails. It first gets a stable server ID from
 * ServerIdentifier and a license ID from the plugin config, then sends a bodiless POST whose URL
 * carries both IDs. A 200 reply is parsed as JSON into a LicenseUtil.LicenseData, which must pass
 * its own validateLicense check before it is returned.
 */
package com.priroto.plot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priroto.plot.utils.LicenseUtil;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.bukkit.Bukkit;

import app.crypto4.StringPoolB;

public class LicenseClient {
    private static final String baseUrl = StringPoolB.toStringAndWipe(StringPoolB.decodeRc4A(2));

    /**
     * Every failure path returns null: missing license ID, non-200 status, failed validation,
     * refused connection or any other exception. Callers must treat null as "not licensed".
     */
    public static LicenseUtil.LicenseData authenticate(PlotPlugin plugin) {
        try {
            // getServerId wraps its I/O errors in a RuntimeException; the generic catch at the end
            // logs it and returns null.
            String serverId = ServerIdentifier.getServerId(plugin);
            String licenseId = plugin.getConfig().getString(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4A(0)));
            // An absent or empty config value stops here, before any network call is made.
            if (licenseId == null || licenseId.isEmpty()) {
                Bukkit.getLogger().warning(StringPoolB.toStringAndWipe(StringPoolB.decodeAes(0)));
                return null;
            }

            HttpClient client = HttpClient.newHttpClient();
            // The URL is plain concatenation of a prefix, the server ID, a separator and the
            // license ID. Neither ID is escaped, so a config value that makes an invalid URI
            // throws in URI.create and ends in the generic catch.
            String url = StringPoolB.toStringAndWipe(StringPoolB.decodeAes(1)) + serverId + StringPoolB.toStringAndWipe(StringPoolB.decodeRc4B(0)) + licenseId;
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .POST(HttpRequest.BodyPublishers.noBody())
                    .build();
            // send blocks the calling thread until the full response body has been read.
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // Only exactly 200 counts as success; any other status, including other 2xx codes, is
            // logged with its number.
            if (response.statusCode() == 200) {
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                // If either field is absent, json.get returns null and the chained call throws
                // NullPointerException, which the generic catch turns into a null result.
                long timestamp = json.get(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4B(2))).getAsLong();
                String serverResponse = json.get(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4A(5))).getAsString();
                LicenseUtil.LicenseData licenseData = new LicenseUtil.LicenseData(serverId, licenseId, timestamp, serverResponse);
                if (!licenseData.validateLicense()) {
                    Bukkit.getLogger().severe(StringPoolB.toStringAndWipe(StringPoolB.decodeAes(4)));
                    return null;
                }
                // getBBB only selects which info message is logged; both branches return the same
                // validated data.
                if (plugin.getBBB()) {
                    Bukkit.getLogger().info(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4B(3)));
                } else {
                    Bukkit.getLogger().info(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4A(4)));
                }
                return licenseData;
            } else {
                Bukkit.getLogger().warning(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4A(3)) + response.statusCode() + StringPoolB.toStringAndWipe(StringPoolB.decodeAes(2)));
                return null;
            }
        } catch (ConnectException e) {
            Bukkit.getLogger().severe(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4B(4)));
            return null;
        } catch (Exception e) {
            Bukkit.getLogger().severe(StringPoolB.toStringAndWipe(StringPoolB.decodeRc4A(1)) + e.getMessage());
            return null;
        }
    }
}
