// Stand-in for Minecraft's AdvancementProgress (host, not rebuilt): which criteria of one advancement a player has, and whether it is done.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    private final String[][] requirements;

    public AdvancementProgress(Advancement advancement) {
        for (String c : advancement.criteria()) criteria.put(c, false);
        this.requirements = advancement.requirements();
    }

    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] anyOf : requirements) {
            boolean met = false;
            for (String c : anyOf) met |= Boolean.TRUE.equals(criteria.get(c));
            if (!met) return false;
        }
        return true;
    }

    public boolean isDone() {
        return m_8193_();
    }

    public boolean m_8196_(String criterion) {
        return criteria.replace(criterion, false, true);
    }

    public boolean m_8209_(String criterion) {
        return criteria.replace(criterion, true, false);
    }

    private List<String> withState(boolean done) {
        List<String> list = new ArrayList<>();
        criteria.forEach((c, d) -> {
            if (d == done) list.add(c);
        });
        return list;
    }

    public Iterable<String> m_8219_() {
        return withState(false);
    }

    public Iterable<String> m_8220_() {
        return withState(true);
    }
}
