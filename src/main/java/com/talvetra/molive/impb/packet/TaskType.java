package com.talvetra.molive.impb.packet;

/**
 * The send channel a task is queued on.
 */
public enum TaskType {
    AsyncExpress, Succession, SuccessionLongtime, FinesseExpress
}
