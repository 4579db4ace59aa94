/*
 * Empty type that stands for a reply with no fields this code reads.
 */
package com.telvetra.personalphotos.service.v3.model.responses;

@SuppressWarnings("unused")
public class AddContactResponse {
}
