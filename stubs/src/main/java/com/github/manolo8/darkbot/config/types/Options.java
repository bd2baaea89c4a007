// Stand-in of the host bot's Options: only what the plugin uses.
package com.github.manolo8.darkbot.config.types;

import com.github.manolo8.darkbot.config.types.suppliers.OptionList;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The option list a list or checkbox-list setting chooses from. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Options {
    @SuppressWarnings("rawtypes")
    Class<? extends OptionList> value();
}
