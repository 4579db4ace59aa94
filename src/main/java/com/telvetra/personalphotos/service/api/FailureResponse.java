/*
 * Failure report carrying a reason, plus an optional pId and request id.
 */
package com.telvetra.personalphotos.service.api;

public class FailureResponse {

    /**
     * Stays 0 until setRequstId is called; pId is null unless given to the two-argument
     * constructor.
     */
    int requstId;
    String pId;
    private FailureReason failureReason;

	public FailureResponse(FailureReason failureReason) {
		this.failureReason = failureReason;
	}

	public FailureResponse(FailureReason failureReason, String pId) {
		this.failureReason = failureReason;
		this.pId = pId;
	}

    public FailureReason getFailureReason() {
        return failureReason;
    }

    public int getRequstId() {
        return requstId;
    }

    public String getpId() {
        return pId;
    }

    public void setRequstId(int requstId) {
        this.requstId = requstId;
    }

}
