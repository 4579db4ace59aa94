package com.telvetra.personalphotos.service.v3.model.requests;

/**
 * Body of the contact sync call; no field is set by the callers, so Gson sends an empty object.
 */
@SuppressWarnings("unused")
public class AddContactRequest {
}
