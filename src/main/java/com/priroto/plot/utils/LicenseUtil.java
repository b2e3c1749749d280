package com.priroto.plot.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/**
 * The licence server's answer and its check.
 */
public final class LicenseUtil {
    private LicenseUtil() {}

    public static final class LicenseData {
        private final String serverId;
        private final String licenseId;
        private final long timestamp;
        private final String serverResponse;

        public LicenseData(String serverId, String licenseId, long timestamp, String serverResponse) {
            this.serverId = serverId;
            this.licenseId = licenseId;
            this.timestamp = timestamp;
            this.serverResponse = serverResponse;
        }

        /**
         * The answer holds for this server and licence only: it must be the hash of both with the
         * server's timestamp, and that timestamp must be at most five minutes old.
         */
        public boolean validateLicense() {
            if (Math.abs(System.currentTimeMillis() - timestamp) > TimeUnit.MINUTES.toMillis(5)) return false;
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest((serverId + ":" + licenseId + ":" + timestamp).getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(hash).equals(serverResponse);
            } catch (NoSuchAlgorithmException e) {
                return false;
            }
        }
    }
}
