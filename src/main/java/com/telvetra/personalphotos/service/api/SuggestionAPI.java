/*
 * Declares an empty class with no fields or methods.
 */
package com.telvetra.personalphotos.service.api;

public class SuggestionAPI  {
}
