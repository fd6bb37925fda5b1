/*
 * Stand-in for Amazon APS's AdError (not the real SDK): why a bid request failed.
 */
package com.amazon.device.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{message='" + message + "'}";
    }
}
