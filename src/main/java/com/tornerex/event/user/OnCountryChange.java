package com.tornerex.event.user;

/**
 * Event posted whenever user changes Country
 */

public class OnCountryChange {
}
