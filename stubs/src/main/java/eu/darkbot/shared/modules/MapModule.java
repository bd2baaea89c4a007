// Stand-in of the host API's shared MapModule: the host's MapModule.
package eu.darkbot.shared.modules;

public class MapModule extends com.github.manolo8.darkbot.modules.MapModule {}
