/*
 * A plain event object with two longs, set once in the constructor and read through getters. The
 * fields are package-private, so code in the same package can still change them.
 */
package com.tornerex.event.slot;

/**
 * Event posted (sticky) when a slot shows the user won its lot. value is the won lot's product
 * parent id.
 */
public class OnYouWon {

    long lotId;

    long value;

    public OnYouWon(long lotId, long value) {
        this.lotId = lotId;
        this.value = value;
    }

    public long getLotId() {
        return lotId;
    }

    public long getValue() {
        return value;
    }
}
