// Stand-in of the host bot's Option: only what the plugin uses.
package com.github.manolo8.darkbot.config.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a setting (field) or names the key column of a table entry class (type). */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Option {
    String value() default "";
    String description() default "";
}
