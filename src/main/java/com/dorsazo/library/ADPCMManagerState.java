package com.dorsazo.library;

/**
 * States of an ADPCMManager: checking packets for gaps, or waiting for a codec reset answer.
 */
public enum ADPCMManagerState {
    NORMAL,
    CODEC_RESET_REQUESTED
}
