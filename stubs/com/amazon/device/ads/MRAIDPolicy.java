/*
 * Stand-in for Amazon APS's MRAIDPolicy (not the real SDK): the MRAID policy given to
 * AdRegistration.
 */
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
