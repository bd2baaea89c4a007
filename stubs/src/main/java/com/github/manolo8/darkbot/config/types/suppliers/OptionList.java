// Stand-in of the host bot's OptionList: only what the plugin uses.
package com.github.manolo8.darkbot.config.types.suppliers;

import java.util.List;

/** The choices of a list setting: texts shown, and the value each text stands for. */
public abstract class OptionList<T> {
    public abstract T getValue(String text);

    public abstract String getText(T value);

    public abstract List<String> getOptions();

    public String getTooltipFromVal(T value) {
        return null;
    }

    public String getShortText(T value) {
        return getText(value);
    }
}
