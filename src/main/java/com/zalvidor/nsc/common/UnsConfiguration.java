/*
 * Extends Configuration to fetch the unssecurity and unsgeored namespaces and check what comes
 * back. getKeys adds two keys ending in ".*" to the parent's list. The parent's requestAllConfig
 * sends a GET for each key, fills the storage map and then calls validate on it. validate logs
 * every failing parameter instead of stopping at the first one. It also stores the parsed
 * certificate validation option, which decides whether the hostname, common name and fingerprint
 * are required.
 */
package com.zalvidor.nsc.common;

import com.zalvidor.nsc.common.common.utils.ConfigUtils;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class used to handle UNS Configuration in the request-response way.
 * User can get list of configuration parameters which shall be requested by
 * using GetKeys function call and then getting values of the config parameters
 * by GetValue function call.
 */
public class UnsConfiguration extends Configuration {

	public static final String NAMESPACE_UNS_GEORED = "unsgeored";
	/**
	 * Built as namespace plus "." plus parameter, giving "unsgeored.ServerIP". These are the same
	 * full names that parse stores as map keys.
	 */
	public static final String CONFIG_SERVER_ADDRESS = NAMESPACE_UNS_GEORED
			+ DOT + PARAM_SERVER_IP;
	public static final String CONFIG_REDUNDANT_SERVER_ADDRESS = NAMESPACE_UNS_GEORED
			+ DOT + PARAM_REDUNDANT_SERVER_IP;

	public static final String NAMESPACE_UNS_SECURITY = "unssecurity";
	public static final String CONFIG_IS_TLS = "unssecurity.IsTls";
	public static final String CONFIG_CERT_VALIDATION_OPTION = "unssecurity.CertValidationOption";
	public static final String CONFIG_CERT_HOST_NAME = "unssecurity.CertHostname";
	public static final String CONFIG_CERT_COMMON_NAME = "unssecurity.CertCommonName";
	public static final String CONFIG_CERT_FINGERPRINT = "unssecurity.CertFingerprint";
	public static final String CONFIG_CERT_VALIDATION_DM_DELIVERED = "unssecurity.CertValidationDMDelivered";

	private static final String PARAM_IS_TLS = "IsTls";
	private static final String PARAM_CERT_VALIDATION_OPTION = "CertValidationOption";
	private static final String PARAM_CERT_HOST_NAME = "CertHostname";
	private static final String PARAM_CERT_COMMON_NAME = "CertCommonName";
	private static final String PARAM_CERT_FINGERPRINT = "CertFingerprint";
	private static final String PARAM_CERT_VALIDATION_DM_DELIVERED = "CertValidationDMDelivered";

	/**
	 * The range check itself is done by ConfigUtils.isCertOptionValid, and these bounds only
	 * appear in the error text. MIN also marks the option value for which the certificate fields
	 * are skipped.
	 */
	private static final int MIN_PROXY_CERT_VALIDATION_OPTION = 0;
	private static final int MAX_PROXY_CERT_VALIDATION_OPTION = 2;

	// Error messages
	private static final String PARAMETER_NOT_PROVIDED = "Parameter %s not provided ";

	private static final Logger LOGGER = LoggerFactory
			.getLogger(UnsConfiguration.class);

	// Certificate validation option read from the configuration
	protected byte certValidationOption = MIN_PROXY_CERT_VALIDATION_OPTION;

	/*
	 * Default constructor.
	 * @param defaultTimeout - a timeout value, that will be applied to the different IPC messages, on which timeout is not configured.
	 */
	public UnsConfiguration(int defaultTimeout) {
		super(defaultTimeout);
	}
	
	@Override
	public String[] getKeys() {
		LOGGER.debug("UnsConfiguration.getKeys");
		// The parent returns null by default, so length becomes 0 and the result is just the two
		// namespace keys: ["unssecurity.*", "unsgeored.*"].
		String[] superKeys = super.getKeys();
		int length;
		if (superKeys != null) {
			length = superKeys.length;
		} else {
			length = 0;
		}
 
		// Replaced with an empty array because Arrays.copyOf throws NullPointerException on a null
		// source.
		if (superKeys == null) {
			superKeys = new String[0];
		}

		// copyOf pads the new array with two null slots, which the next two lines fill, so no null
		// keys are sent.
		String[] keys = Arrays.copyOf(superKeys, length + 2);
		keys[length] = NAMESPACE_UNS_SECURITY + DOT + "*";
		keys[length + 1] = NAMESPACE_UNS_GEORED + DOT + "*";

		return keys;
	}

	@Override
	public boolean validate(Map<String, String> data) {
		// Starts from the parent's result so checks can be chained. Each failed check below only
		// sets this to false, so every problem gets logged in one pass.
		boolean validationResult = super.validate(data);
		String readValue;
		LOGGER.debug("Validate security configuration.");

		// server address
		readValue = data.get(CONFIG_SERVER_ADDRESS);
		if (readValue == null || !ConfigUtils.isHostNameValid(readValue)) {
			LOGGER.error(String
					.format("Parameter %s not provided or contains invalid value (%s), should be a hostname or an IP Address.",
							CONFIG_SERVER_ADDRESS, readValue));
			validationResult = false;
		}

		// redundant server address
		readValue = data.get(CONFIG_REDUNDANT_SERVER_ADDRESS);
		// An empty string is accepted here, unlike the primary address. Only a missing value, or a
		// non-empty invalid one, fails.
		if (readValue == null
				|| (!readValue.isEmpty() && !ConfigUtils
						.isHostNameValid(readValue))) {
			LOGGER.error(String
					.format("Parameter %s not provided or contains invalid value (%s), should be a hostname or an IP Address.",
							CONFIG_REDUNDANT_SERVER_ADDRESS, readValue));
			validationResult = false;
		}

		// IsTls
		readValue = data.get(CONFIG_IS_TLS);
		if (readValue == null || !ConfigUtils.isBoolParameterValid(readValue)) {
			LOGGER.error(String.format(
					"Parameter %s not provided or contains invalid value, should be a 0 or 1 value",
					CONFIG_IS_TLS));
			validationResult = false;
		}

		// CertValidationOption
		readValue = data.get(CONFIG_CERT_VALIDATION_OPTION);
		// If the check fails, certValidationOption keeps its earlier value: 0 at first, or
		// whatever an earlier validate call stored. The error text reports "out of range" even
		// when the value is missing.
		if (readValue != null && ConfigUtils.isCertOptionValid(readValue)) {
			this.certValidationOption = Byte.parseByte(readValue);
		} else {
			LOGGER.error(String.format("Parameter %s is out of range [%d-%d] ",
					CONFIG_CERT_VALIDATION_OPTION,
					MIN_PROXY_CERT_VALIDATION_OPTION,
					MAX_PROXY_CERT_VALIDATION_OPTION));
			validationResult = false;
		}

		// CertHostname
		String readUnsHostName;
		readUnsHostName = data.get(CONFIG_CERT_HOST_NAME);
		// Option 0 skips the hostname, common name and fingerprint checks. Any other accepted
		// value, for example "2", requires all three, and the hostname must also match the regex.
		if (this.certValidationOption != MIN_PROXY_CERT_VALIDATION_OPTION) {
			LOGGER.debug("Validating proxy hostname.");

			if (readUnsHostName == null) {
				LOGGER.debug("Proxy hostname configuration parameter is NULL.");
				LOGGER.error(String.format("Parameter %s not provided.",
						CONFIG_CERT_HOST_NAME));

				validationResult = false;
			} else if (!ConfigUtils.certHostNameMatchesRegex(readUnsHostName)) {
				LOGGER.error(String.format(
						"Parameter %s contains invalid hostname: %s.",
						CONFIG_CERT_HOST_NAME, readUnsHostName));

				validationResult = false;
			}

			// CertCommonName
			readValue = data.get(CONFIG_CERT_COMMON_NAME);
			// Only presence is checked, so an empty common name passes.
			if (readValue == null) {
				LOGGER.error(String.format(
						PARAMETER_NOT_PROVIDED,
						CONFIG_CERT_COMMON_NAME));

				validationResult = false;
			}

			// CertFingerprint
			readValue = data
					.get(CONFIG_CERT_FINGERPRINT);
			// Likewise only checks presence; the fingerprint content is not validated.
			if (readValue == null) {
				LOGGER.error(String.format(
						PARAMETER_NOT_PROVIDED,
						CONFIG_CERT_FINGERPRINT));

				validationResult = false;
			}
		}

		// CertValidationDMDelivered
		readValue = data.get(CONFIG_CERT_VALIDATION_DM_DELIVERED);
		// Checked whatever the validation option is, and must be present and a valid boolean
		// value.
		if (readValue == null) {
			LOGGER.error(String.format(PARAMETER_NOT_PROVIDED,
					CONFIG_CERT_VALIDATION_DM_DELIVERED));

			validationResult = false;
		} else if (!ConfigUtils.isBoolParameterValid(readValue)) {
			LOGGER.error(String.format(
					"Parameter %s contains invalid value.",
					CONFIG_CERT_VALIDATION_DM_DELIVERED));

			validationResult = false;
		}

		// False if any check above failed. requestAllConfig passes this on as its own result.
		return validationResult;
	}

}
