// Stand-in of the host API's BotAPI: only what the plugin calls.
package eu.darkbot.api.managers;

import eu.darkbot.api.extensions.Module;

public interface BotAPI {
    <M extends Module> M setModule(M module);

    Module getModule();
}
