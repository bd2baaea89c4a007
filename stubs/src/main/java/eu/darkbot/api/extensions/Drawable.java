// Stand-in of the host API's Drawable: only what the plugin calls.
package eu.darkbot.api.extensions;

public interface Drawable {
    void onDraw(MapGraphics graphics);
}
