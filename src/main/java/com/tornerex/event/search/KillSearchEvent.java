package com.tornerex.event.search;

/**
 * Event that is meant to prevent a pending search from being performed.
 */

public class KillSearchEvent {
}
