/*
 * States a bid button can hold; Slot checks Confirm, Bidding, Waiting and Won.
 */
package com.tornerex.models.slot;

public enum State {
    Enabled,
    Disabled,
    Winning,
    Outbid,
    Bidding,
    Won,
    Waiting,
    Confirm,
}
