// Stand-in of the host bot's Mine: only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

public class Mine extends Entity {}
