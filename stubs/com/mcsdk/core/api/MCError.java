/*
 * Stand-in for HyperBid MCSDK's MCError (not the real SDK): an error code and message. The
 * stand-in uses code 1 for a failed init, 2 for a failed load and 3 for showing an ad that is not
 * loaded.
 */
package com.mcsdk.core.api;

public class MCError {

    static final int INIT_FAILED = 1;
    static final int LOAD_FAILED = 2;
    static final int NOT_READY = 3;

    private final int code;
    private final String message;

    MCError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "MCError{code=" + code + ", message='" + message + "'}";
    }
}
