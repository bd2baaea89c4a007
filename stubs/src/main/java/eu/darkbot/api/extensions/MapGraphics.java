// Stand-in of the host API's MapGraphics: only what the plugin calls.
package eu.darkbot.api.extensions;

import eu.darkbot.api.config.types.DisplayFlag;
import eu.darkbot.api.game.other.Locatable;

import java.awt.Color;

public interface MapGraphics {
    void setColor(Color color);

    /** A named color of the host's theme, e.g. "text_dark". */
    void setColor(String name);

    boolean hasDisplayFlag(DisplayFlag flag);

    void drawOvalCentered(Locatable pos, double size, boolean fill);

    /** Text at a map position, offsetY pixels below it. */
    void drawString(Locatable pos, String text, double offsetY, StringAlign align);

    /** Text at screen pixels x,y. */
    void drawString(double x, double y, String text, StringAlign align);

    enum StringAlign { LEFT, MID, RIGHT }
}
