package com.alsania.data;

/**
 * Play state of the room's stream on this screen.
 */
public enum PlayState {
    NONE,
    PLAYING
}
