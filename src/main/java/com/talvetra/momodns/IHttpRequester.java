/*
 * Pluggable HTTP transport: callers pass a URL, request parameters and headers, and get the
 * response body back as a string.
 */
package com.talvetra.momodns;

import java.util.HashMap;
import java.util.Map;

public interface IHttpRequester {

    public String httpPostString(String serviceUrl, Map<String,String>params, Map<String,String> headers);

    public String httpGetString(String serviceUrl, Map<String,String>params, HashMap<String,String> headers);
}
