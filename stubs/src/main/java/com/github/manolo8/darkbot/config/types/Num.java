// Stand-in of the host bot's Num: only what the plugin uses.
package com.github.manolo8.darkbot.config.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Bounds and step of a number setting's spinner. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Num {
    int min() default 0;
    int max() default Integer.MAX_VALUE;
    int step() default 1;
}
