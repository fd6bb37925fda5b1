/*
 * Holds one ad impression's revenue report and builds it from a string-keyed map by calling
 * toString on text entries and casting the numeric ones.
 */
package com.meldaro.ads.common;

import java.util.Map;

public class AdImpressionData {
    public String AdsType;
    public String Mediation;
    public int MediationId;
    public String AdUnit;
    public double Value;
    public String Precision;
    public String Placement;
    public String CurrencyCode;

    /**
     * Every key must be present, because a missing key gives null and toString or the cast then
     * throws NullPointerException. Value must be a boxed Double and MediationId a boxed Integer,
     * or the casts throw ClassCastException.
     */
    public static AdImpressionData Parse(Map<String, Object> data){
        AdImpressionData adImpressionData = new AdImpressionData();
        adImpressionData.AdsType = data.get("AdsType").toString();
        adImpressionData.Mediation = data.get("Mediation").toString();
        adImpressionData.AdUnit = data.get("AdUnit").toString();
        adImpressionData.Value =  (double)data.get("Value");
        adImpressionData.Precision = data.get("Precision").toString();
        adImpressionData.Placement = data.get("Placement").toString();
        adImpressionData.CurrencyCode = data.get("CurrencyCode").toString();
        adImpressionData.MediationId = (int)data.get("MediationId");
        return adImpressionData;
    }

}
