package com.evrovan.androidtool.event;

/** Posted when the booking state of a game changes. */
public class StatusUpdateEvent {
    public String bookId;

    public StatusUpdateEvent(String bookId) {
        this.bookId = bookId;
    }
}
