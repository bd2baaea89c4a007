// Stand-in of the host bot's Editor: only what the plugin uses.
package com.github.manolo8.darkbot.config.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The component class that edits a setting; shared editors are built once per config object. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Editor {
    Class<?> value();
    boolean shared() default false;
}
