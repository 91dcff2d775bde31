/*
 * Selects which server the networking code targets; in HttpRequest, only PRODUCTION uses HTTPS.
 */
package com.quanovel.lib.core.networking;

public enum NetworkEnvironment 
{
    LOCAL, 
    STAGING, 
    PRODUCTION
}
