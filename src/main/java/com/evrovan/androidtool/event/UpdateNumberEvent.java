package com.evrovan.androidtool.event;

/** Carries the number of available app updates. */
public class UpdateNumberEvent {
    public int updateNumber;

    public UpdateNumberEvent(int updateNumber) {
        this.updateNumber = updateNumber;
    }
}
