package com.telvetra.personalphotos.ui;

/**
 * A view holder that lets go of its images and listeners when MemoryUtils cleans a view tree.
 */
public interface Cleanable {
    void cleanupReferences();
}
