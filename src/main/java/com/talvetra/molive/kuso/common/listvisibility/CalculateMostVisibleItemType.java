package com.talvetra.molive.kuso.common.listvisibility;

/**
 * Where the search for the most visible list item starts: from the top, from the bottom, or
 * chosen by the last scroll direction.
 */
public enum CalculateMostVisibleItemType {
    TOP, BOTTOM, TOP_TOP, TOP_BOTTOM
}
