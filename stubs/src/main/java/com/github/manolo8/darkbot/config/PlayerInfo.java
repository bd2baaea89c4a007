// Stand-in of the host bot's PlayerInfo (a known player in the config): only what the plugin calls.
package com.github.manolo8.darkbot.config;

public class PlayerInfo {
    public int userId;
    public String username;
}
