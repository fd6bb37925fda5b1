/*
 * Stand-in for AppsFlyer ad revenue's MediationNetwork: the mediation platforms this game reports.
 */
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax,
    Topon
}
