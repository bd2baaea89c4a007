// Stand-in of the host API's DisplayFlag: only what the plugin calls.
package eu.darkbot.api.config.types;

public enum DisplayFlag { RESOURCE_NAMES }
