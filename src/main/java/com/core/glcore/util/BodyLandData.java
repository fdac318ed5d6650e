package com.core.glcore.util;

/**
 * Body landmarks of a frame as handed to the renders.
 */
public class BodyLandData {
}
