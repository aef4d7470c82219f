package com.alsania.utils.helper;

/**
 * Posted on EventBus about a payment: a confirmed payment, a pay page that closed, or a page to
 * show in the room's poster dialog.
 */
public class PayEvent {

    public enum PayStatus {
        /** The payment service confirmed the payment. */
        PAY_SUCCESS,
        /** A pay page closed; the server alone knows whether money moved. */
        PAY_FINISHED,
        /** getUrl is a page for the room's poster dialog. */
        SHOW_DIALOG
    }

    private final PayStatus status;
    private final String url;

    public PayEvent() {
        this(PayStatus.PAY_FINISHED, null);
    }

    public PayEvent(PayStatus status, String url) {
        this.status = status;
        this.url = url;
    }

    public PayStatus getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
