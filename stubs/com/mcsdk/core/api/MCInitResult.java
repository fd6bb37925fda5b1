/*
 * Stand-in for HyperBid MCSDK's MCInitResult (not the real SDK): the outcome of MCSDK.init. A
 * success lists the stand-in's mediation id and has no error message; a failure has the error's
 * message, no successful mediation, and maps the stand-in's mediation id to the error.
 */
package com.mcsdk.core.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MCInitResult {

    private final String errorMsg;
    private final List<Integer> successMediationIdList;
    private final Map<Integer, MCError> failedMediationIdMap;

    private MCInitResult(String errorMsg, List<Integer> successMediationIdList, Map<Integer, MCError> failedMediationIdMap) {
        this.errorMsg = errorMsg;
        this.successMediationIdList = successMediationIdList;
        this.failedMediationIdMap = failedMediationIdMap;
    }

    static MCInitResult succeeded() {
        return new MCInitResult(null, Collections.singletonList(MCAdInfo.MEDIATION_ID), Collections.emptyMap());
    }

    static MCInitResult failed(String errorMsg) {
        MCError error = new MCError(MCError.INIT_FAILED, errorMsg);
        return new MCInitResult(errorMsg, Collections.emptyList(), Collections.singletonMap(MCAdInfo.MEDIATION_ID, error));
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<Integer> getSuccessMediationIdList() {
        return successMediationIdList;
    }

    public Map<Integer, MCError> getFailedMediationIdMap() {
        return failedMediationIdMap;
    }
}
