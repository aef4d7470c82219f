package com.alsania.event;

/**
 * Posted when the stored notices have changed, so the room shows the next one due.
 */
public class NewsHandleEvent {
}
