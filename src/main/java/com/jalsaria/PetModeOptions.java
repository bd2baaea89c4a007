package com.jalsaria;

import com.github.manolo8.darkbot.config.types.suppliers.OptionList;

import java.util.Arrays;
import java.util.List;

/**
 * Options of GalaxyConfig.Pet.MODE, which RoutineController reads through getPetMode. The value
 * is the option's index: 0 = the routine leaves the pet alone, 1 = pet always on, 2 = pet on only
 * while collecting boxes.
 */
public class PetModeOptions extends OptionList<Integer> {
    private static final List<String> optionNames = Arrays.asList("Off", "Always", "While collecting boxes");

    @Override
    public Integer getValue(String text) {
        // Unknown text gives -1, which RoutineController.tick treats like 0 and leaves the pet
        // alone.
        return optionNames.indexOf(text);
    }

    @Override
    public String getText(Integer value) {
        // Value must be 0 to 2; any other index throws from List.get.
        return optionNames.get(value);
    }

    @Override
    public List<String> getOptions() {
        return optionNames;
    }
}
