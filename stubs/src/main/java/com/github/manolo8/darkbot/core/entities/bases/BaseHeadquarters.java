// Stand-in of the host bot's BaseHeadquarters: only what the plugin calls.
package com.github.manolo8.darkbot.core.entities.bases;

import com.github.manolo8.darkbot.core.entities.Entity;

public class BaseHeadquarters extends Entity {}
