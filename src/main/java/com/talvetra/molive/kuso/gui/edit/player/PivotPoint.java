/*
 * Nine anchor positions: three horizontal by three vertical alignments.
 */
package com.talvetra.molive.kuso.gui.edit.player;

public enum
PivotPoint {
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM,
    CENTER_TOP, CENTER, CENTER_BOTTOM,
    RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
}
