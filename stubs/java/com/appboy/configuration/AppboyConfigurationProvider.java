// Stand-in for Appboy's (Braze) AppboyConfigurationProvider, which is not served by any registry.
// The app only passes it along (THAppboyNotificationFactory.kt), so it holds nothing.
package com.appboy.configuration;

/**
 * Empty, whereas the real provider reads the app's configuration.
 */
public class AppboyConfigurationProvider {
}
