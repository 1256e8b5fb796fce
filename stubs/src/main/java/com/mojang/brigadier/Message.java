// Stand-in for Mojang's brigadier Message (host, not rebuilt): a text that can be shown.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
