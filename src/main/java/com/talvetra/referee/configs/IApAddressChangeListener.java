/*
 * Callback that receives an updated IP string and port together as one pair.
 */
package com.talvetra.referee.configs;

public interface IApAddressChangeListener {
    void onApAddressChanged(String ip, int port);
}
