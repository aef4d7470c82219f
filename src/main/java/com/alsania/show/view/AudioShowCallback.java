package com.alsania.show.view;

/**
 * Receives the results AudioShowController fetches for the room's more panel.
 */
public interface AudioShowCallback {

    enum EventType {
        LIVE_REMIND,
        ANONYMOUS,
        BEAUTY_NUMBER,
        GAME_TICKET,
        CLOTH
    }

    /**
     * data is the list or map the request returned, or null for LIVE_REMIND and ANONYMOUS.
     */
    void onEvent(EventType eventType, Object data);
}
