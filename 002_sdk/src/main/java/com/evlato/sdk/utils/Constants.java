/*
 * Content type for JSON bodies; its charset matches the UTF-8 that NetWorkTools uses to encode
 * every body.
 */
package com.evlato.sdk.utils;

public class Constants {
    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
}
