package com.talvetra.im.client;

/**
 * A blocked wait that a disconnect can release.
 */
public interface IInterruptable {

    void interrupt();
}
