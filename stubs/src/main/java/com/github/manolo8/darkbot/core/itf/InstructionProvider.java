// Stand-in of the host bot's InstructionProvider: only what the plugin calls.
package com.github.manolo8.darkbot.core.itf;

public interface InstructionProvider {
    String instructions();
}
