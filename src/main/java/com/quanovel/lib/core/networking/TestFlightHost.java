/*
 * Picks a host for an environment. Production builds a per-team subdomain from StringUtils.sha1 of
 * the team token, and the other environments return fixed hosts.
 */
package com.quanovel.lib.core.networking;

import com.quanovel.lib.core.StringUtils;

public class TestFlightHost 
{	
	public static final String LOCAL = "0.0.0.0:9010";
	public static final String STAGING = "sdk1.staging.as.quanovel.com";
	public static final String PRODUCTION = "sdk.quanovel.com";

	public static String getHost(NetworkEnvironment environment, String teamToken) 
	{
		if(environment == NetworkEnvironment.PRODUCTION) {
			return StringUtils.sha1(teamToken) + '.' + PRODUCTION;
		} else if (environment == NetworkEnvironment.STAGING) {
			return STAGING;
		} else {
			// Any other value, including null, gets the local address, and the token is ignored.
			return LOCAL;
		}
	}
}
