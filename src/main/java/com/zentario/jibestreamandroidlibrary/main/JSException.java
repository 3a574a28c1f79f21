/*
 * A checked exception carrying only a message, with two ready-made messages for failed CMS data
 * retrieval.
 */
package com.zentario.jibestreamandroidlibrary.main;

public class JSException extends Exception {
    public static final String REST_ERROR = "Error getting Data from CMS";
    public static final String DEVICE_ERROR = "Error getting Data from CMS ";

    public JSException(String message) {
        super(message);
    }
}
