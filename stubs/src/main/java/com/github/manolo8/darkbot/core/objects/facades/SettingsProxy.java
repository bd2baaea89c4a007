// Stand-in of the host bot's SettingsProxy (the game's key binds): only what the plugin calls.
package com.github.manolo8.darkbot.core.objects.facades;

import java.util.EnumMap;

public class SettingsProxy {
    public final java.util.Map<KeyBind, Character> keys = new EnumMap<>(KeyBind.class);

    public SettingsProxy() {
        for (int i = 0; i < 10; i++) keys.put(KeyBind.valueOf("SLOTBAR_" + i), (char) ('0' + i));
    }

    public Character getCharCode(KeyBind bind) {
        return bind == null ? null : keys.get(bind);
    }

    public KeyBind getKeyBind(Character key) {
        return keys.entrySet().stream().filter(e -> e.getValue().equals(key)).map(java.util.Map.Entry::getKey).findFirst().orElse(null);
    }

    public enum KeyBind {
        SLOTBAR_1, SLOTBAR_2, SLOTBAR_3, SLOTBAR_4, SLOTBAR_5, SLOTBAR_6, SLOTBAR_7, SLOTBAR_8, SLOTBAR_9, SLOTBAR_0,
        PREMIUM_1, PREMIUM_2, PREMIUM_3, PREMIUM_4, PREMIUM_5, PREMIUM_6, PREMIUM_7, PREMIUM_8, PREMIUM_9, PREMIUM_0,
        ATTACK_LASER
    }
}
