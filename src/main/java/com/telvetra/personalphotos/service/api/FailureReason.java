/*
 * Reasons an API task failure is reported: cancelled, client error, server error.
 */
package com.telvetra.personalphotos.service.api;

public enum FailureReason {
	CANCELLED, CLIENT_ERROR, SERVER_ERROR;
}
