/*
 * Enumerates keys for user-facing text and binds each key to a string resolved by a
 * StringsProvider. initialize() must run before toString() is relied on, because the value stays
 * null until then. Afterwards toString() yields the provider's string, or an empty string for a
 * key the provider cannot resolve.
 */
package com.zalvidor.nsc.common.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum NSCStrings
{
	app_name,
	service_connected,
	service_not_connected,
	service_error,
	service_error_cfg_not_valid,
	service_general_error_occurred,
	sipreg_error_pscm_not_available,
	sipreg_error_proxy_not_available,
	sipreg_error_reg_expired,
	sipreg_error_register_403,
	sipreg_error_register_404,
	sipreg_error_register_407,
	sipreg_error_register_no_response,
	sipreg_error_unknown_host,
	certificate_validation_failed,
	auth_error_fetch_token_failed,
	auth_error_retrying,
	auth_error_token_expired_retrying,
	priority_404_not_found,
	priority_606_version_not_supported,
	priority_request_no_response,
	priority_unknown_host,
	location_nack_not_provisioned,
	location_nack_id_mismatch,
	location_nack_not_supported,
	location_notification_reporting,
	location_notification_seconds,
	location_notification_seconds_or,
	location_notification_meters,
	uns_connection_failure_retrying,
	gps_is_disabled,
	gps_is_out_of_service,
	validation_invalid_identity,
	validation_invalid_pw_recovery_website,
	validation_invalid_certificate_hostname,
	validation_invalid_messaging,
	validation_field_empty,
	validation_device_name_too_long,
	validation_device_name_valid_characters,
	validation_device_name_dot,
	validation_hostname_too_long,
	validation_invalid_hostname,
	validation_ams_id,
	validation_priority_user_id,
	validation_not_empty_username,
	validation_invalid_phone_number,
	network_unavailable_notification,
	waiting_for_registration_notification,
	keyboard_type_is_not_ASCII;

	private static final Logger LOGGER = LoggerFactory.getLogger( NSCStrings.class );

	/**
	 * One value is held per constant for the whole process, so a later initialize() overwrites
	 * every value.
	 */
	private String value;

	public static void initialize( StringsProvider provider )
	{
		for ( NSCStrings nscString : NSCStrings.values( ) )
		{
			// Each constant passes itself as the key, so the provider is queried exactly once per
			// constant.
			nscString.setValue( provider, nscString );
		}
	}

	@Override
	public String toString( )
	{
		return this.value;
	}

	private void setValue( StringsProvider provider, NSCStrings key )
	{
		String resourceValue = provider.getResourceString( key );

		if ( resourceValue == null || resourceValue.isEmpty( ) )
		{
			// Null and empty results are both logged as undefined. Only null is mapped below, so
			// an empty resource stays empty.
			LOGGER.error( String.format( "Requested key %s is not defined in resources.", key.name( ) ) );
		}

		// Null becomes an empty string, so toString() never returns null once initialize() has
		// run.
		this.value = resourceValue == null ? "" : resourceValue;
	}

}
