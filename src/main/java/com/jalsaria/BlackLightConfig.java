package com.jalsaria;

/**
 * The B-L Farmer's config; it holds no options yet.
 */
public class BlackLightConfig {
}
