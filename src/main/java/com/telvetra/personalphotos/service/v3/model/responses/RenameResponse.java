/*
 * Empty type for a rename reply. No fields are read from the body.
 */
package com.telvetra.personalphotos.service.v3.model.responses;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RenameResponse {
}
