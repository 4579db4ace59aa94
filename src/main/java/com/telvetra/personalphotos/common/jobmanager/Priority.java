/*
 * Maps priority names to ints through ordinal, VERY_LOW 0 through VERY_HIGH 4, so reordering the
 * constants changes job priorities.
 */
package com.telvetra.personalphotos.common.jobmanager;

public enum Priority {VERY_LOW, LOW, MEDIUM, HIGH, VERY_HIGH}
