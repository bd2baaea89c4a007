// Stand-in of the host bot's Pet (a pet ship): only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

public class Pet extends Ship {}
