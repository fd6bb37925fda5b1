/*
 * Stand-in for HyperBid MCSDK's MCAdInfo (not the real SDK): describes one ad. It hands back the
 * ad unit id as the mediation placement id and the scenario given to showAd (null outside a show),
 * together with the stand-in's own network firm name, mediation id (1, a TopOn-type mediation)
 * and fixed per-impression revenue and precision.
 */
package com.mcsdk.core.api;

public class MCAdInfo {

    static final int MEDIATION_ID = 1;
    private static final String NETWORK_FIRM_NAME = "stand-in";
    private static final double REVENUE = 0.01;
    private static final String REVENUE_PRECISION = "estimated";

    private final String mediationPlacementId;
    private final String scenarioId;

    MCAdInfo(String mediationPlacementId, String scenarioId) {
        this.mediationPlacementId = mediationPlacementId;
        this.scenarioId = scenarioId;
    }

    public String getMediationPlacementId() {
        return mediationPlacementId;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public String getNetworkFirmName() {
        return NETWORK_FIRM_NAME;
    }

    public int getMediationId() {
        return MEDIATION_ID;
    }

    public Double getRevenue() {
        return REVENUE;
    }

    public String getRevenuePrecision() {
        return REVENUE_PRECISION;
    }
}
