package com.telvetra.personalphotos.common.model;

/**
 * An immutable pair of two values, read through getFirst and getSecond.
 */
public class Tuple<F, S> {

    private final F first;
    private final S second;

    /**
     * Either value may be null. There is no equals or hashCode, so two tuples are equal only if
     * they are the same object.
     */
    public Tuple(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
