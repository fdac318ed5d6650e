/*
 * Single-method sink that receives one log message as a string to show.
 */
package com.talvetra.referee.configs;

public interface IConsoleLogger {
    void showLog(String log);
}
