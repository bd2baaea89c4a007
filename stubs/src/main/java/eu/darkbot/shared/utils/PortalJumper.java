// Stand-in of the host API's shared PortalJumper: the host's PortalJumper.
package eu.darkbot.shared.utils;

import com.github.manolo8.darkbot.core.manager.HeroManager;
import eu.darkbot.api.managers.HeroAPI;

public class PortalJumper extends com.github.manolo8.darkbot.modules.utils.PortalJumper {
    public PortalJumper(HeroAPI hero) {
        super((HeroManager) hero);
    }
}
