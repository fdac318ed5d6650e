/*
 * Holds shared request constants; HttpMethod lists the two verbs GET and POST.
 */
package com.talvetra.live.core.api.request.base;

public class Constant {

    public enum HttpMethod {
        GET,
        POST;
    }
}
