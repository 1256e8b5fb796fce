// Stand-in for Minecraft's SharedSuggestionProvider (host, not rebuilt): suggestion helpers for command arguments.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            for (int i = 0; i >= 0; i = lower.indexOf('_', i) + 1) {
                if (lower.startsWith(typed, i)) {
                    builder.suggest(candidate);
                    break;
                }
                if (lower.indexOf('_', i) < 0) break;
            }
        }
        return builder.buildFuture();
    }
}
