package com.tornerex.event.pubnub;

/**
 * Event used to delay unsubscribing from all PubNub channels.
 */

public class DelayPubNubUnsubscribeAll {
}
