/* Stand-in for the Nest Android SDK's NestException (not served by any registry): why a call to
 * the Nest service failed. */
package com.nestlabs.sdk;

public class NestException extends Exception {

    public NestException(String message) {
        super(message);
    }

    public NestException(String message, Throwable cause) {
        super(message, cause);
    }
}
