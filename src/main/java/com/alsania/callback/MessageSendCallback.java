package com.alsania.callback;

/**
 * The store of private messages as the resend scheduler sees it. States: 2 sending, 3 sent,
 * 4 failed.
 */
public interface MessageSendCallback {

    /**
     * The stored state of the message, or -1 when it is not stored.
     */
    int getMessageState(String msgId);

    /**
     * Moves the message from fromState to toState. Returns true when it had already left
     * fromState, so nothing changed; false when it was moved.
     */
    boolean updateMessageState(String msgId, int fromState, int toState);
}
