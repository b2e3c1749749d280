package com.priroto.plot.webhooks;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.bukkit.Bukkit;

/**
 * Posts plot reports to a chat webhook as a JSON message.
 */
public class WebhookClient {
    /** Sends in the background; without a webhook URL nothing is sent. */
    public static void sendReport(String plotId, String reason, String webhookUrl) {
        if (webhookUrl == null || webhookUrl.isEmpty()) return;
        JsonObject body = new JsonObject();
        body.addProperty("content", "Plot " + plotId + " reported: " + reason);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(webhookUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            Bukkit.getLogger().warning("Could not send the report to the webhook: " + e.getMessage());
        }
    }
}
