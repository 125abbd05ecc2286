/*
 * Checks UnsConfiguration.validate against maps of settings built from one valid baseline, with
 * only the keys under test changed, so a false result points at the changed value.
 */
package com.zalvidor.nsc.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnsConfigurationTest {

    private final UnsConfiguration configuration = new UnsConfiguration(2000);

    /**
     * changes holds key, value pairs that overwrite the baseline; an odd count throws on changes[i
     * + 1].
     */
    private static Map<String, String> settings(String... changes) {
        Map<String, String> settings = new HashMap<>();
        settings.put(UnsConfiguration.CONFIG_SERVER_ADDRESS, "uns.example.org");
        // An empty redundant address passes in the baseline, while an empty main address fails.
        settings.put(UnsConfiguration.CONFIG_REDUNDANT_SERVER_ADDRESS, "");
        settings.put(UnsConfiguration.CONFIG_IS_TLS, "1");
        settings.put(UnsConfiguration.CONFIG_CERT_VALIDATION_OPTION, "0");
        settings.put(UnsConfiguration.CONFIG_CERT_VALIDATION_DM_DELIVERED, "0");
        for (int i = 0; i < changes.length; i += 2) {
            settings.put(changes[i], changes[i + 1]);
        }
        return settings;
    }

    @Test
    public void hostNamesAndAddressesOfTheServersAreAccepted() {
        assertTrue(configuration.validate(settings()));
        // IPv4 and IPv6 literals pass as well as host names.
        assertTrue(configuration.validate(settings(UnsConfiguration.CONFIG_SERVER_ADDRESS, "192.0.2.1",
                UnsConfiguration.CONFIG_REDUNDANT_SERVER_ADDRESS, "2001:db8::1")));
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_SERVER_ADDRESS, "uns server!")));
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_SERVER_ADDRESS, "")));
        // A label that starts and ends with a hyphen fails.
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_REDUNDANT_SERVER_ADDRESS, "-uns-")));
    }

    @Test
    public void flagsAndTheCertificateOptionMustBeInRange() {
        // Flags pass only as "0" or "1": "2" and a word both fail.
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_IS_TLS, "2")));
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_CERT_VALIDATION_DM_DELIVERED, "yes")));
        // Option 3 fails, while 0 and 2 pass in other cases.
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_CERT_VALIDATION_OPTION, "3")));
    }

    @Test
    public void certificateValidationNeedsTheCertificateHostNameCommonNameAndFingerprint() {
        // Option 1 without the certificate host name, common name and fingerprint fails.
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_CERT_VALIDATION_OPTION, "1")));
        assertTrue(configuration.validate(settings(UnsConfiguration.CONFIG_CERT_VALIDATION_OPTION, "2",
                UnsConfiguration.CONFIG_CERT_HOST_NAME, "*.example.org", UnsConfiguration.CONFIG_CERT_COMMON_NAME, "uns",
                UnsConfiguration.CONFIG_CERT_FINGERPRINT, "3a:5f")));
        // A leading "*." wildcard passes, but an underscore and a wildcard inside one label fail.
        assertFalse(configuration.validate(settings(UnsConfiguration.CONFIG_CERT_VALIDATION_OPTION, "2",
                UnsConfiguration.CONFIG_CERT_HOST_NAME, "uns_*.example.org", UnsConfiguration.CONFIG_CERT_COMMON_NAME, "uns",
                UnsConfiguration.CONFIG_CERT_FINGERPRINT, "3a:5f")));
    }
}
