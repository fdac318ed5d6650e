package com.dorviria.live.editer;

/**
 * Failure kinds: no usable encoder or decoder, or the demuxer, muxer or watermark image could not
 * be opened.
 */
public enum OverlayExType {
    OVERLAY_NO_SUPPROT_ENCODE_CODEC,
    OVERLAY_NO_SUPPROT_DECODE_CODEC,
    OVERLAYEX_OPEN_DEMUX_ERROR,
    OVERLAYEX_OPEN_MUX_ERROR,
    OVERLAYEX_OPEN_IMAGE_ERROR;
}
