// Stand-in of the host bot's FacadeManager: only what the plugin calls.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.core.objects.facades.EternalBlacklightProxy;
import com.github.manolo8.darkbot.core.objects.facades.SettingsProxy;
import com.github.manolo8.darkbot.core.objects.facades.SlotBarsProxy;

public class FacadeManager {
    public final SettingsProxy settings = new SettingsProxy();
    public final SlotBarsProxy slotBars = new SlotBarsProxy();
    public final EternalBlacklightProxy blacklightGate = new EternalBlacklightProxy();
}
