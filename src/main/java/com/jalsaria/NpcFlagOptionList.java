/*
 * Option list over an enum that implements NpcExtraFlag. The constructor caches the enum constants
 * and their names, and the text, tooltip, short-text and value lookups delegate to each flag's own
 * name, description and short name.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.config.NpcExtraFlag;
import com.github.manolo8.darkbot.config.types.suppliers.OptionList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public abstract class NpcFlagOptionList<T extends Enum<T> & NpcExtraFlag> extends OptionList<T> {

    private final T[] constants;
    /**
     * Built once, in enum declaration order, and the same list instance is returned by every
     * getOptions call.
     */
    private final List<String> options;

    public NpcFlagOptionList(Class<T> clazz) {
        this.constants = clazz.getEnumConstants();
        this.options = Arrays.stream(constants)
                .map(NpcExtraFlag::getName)
                .collect(Collectors.toList());
    }

    /**
     * Linear scan that returns the first constant whose name matches, or null if none does.
     * Duplicate names therefore resolve to the constant declared earlier.
     */
    public T findByName(String name) {
        for(T constant : constants) {
            if (constant.getName().equals(name)) {
                return constant;
            }
        }

        return null;
    }

    public String nameOf(T constant) {
        return constant.getName();
    }

    @Override
    public List<String> getOptions() {
        return options;
    }

    public String descriptionOf(T constant) {
        return constant.getDescription();
    }

    public String shortNameOf(T constant) {
        return constant.getShortName();
    }

    @Override
    public String getShortText(T val) {
        return shortNameOf(val);
    }

    @Override
    public String getTooltipFromVal(T val) {
        return descriptionOf(val);
    }

    @Override
    public String getText(T val) {
        return nameOf(val);
    }

    @Override
    public T getValue(String text) {
        // Unknown text gives null.
        return findByName(text);
    }

}
