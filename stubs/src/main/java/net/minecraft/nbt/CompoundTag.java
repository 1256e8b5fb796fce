// Stand-in for Minecraft's CompoundTag (host, not rebuilt): a typed map, type id 10, as the mod uses it.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public CompoundTag copy() {
        return m_6426_();
    }

    public String m_7916_() {
        return toString();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /**
     * Stores a null tag as given, whereas Minecraft's CompoundTag throws IllegalArgumentException
     * for a null value.
     */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag put(String key, Tag tag) {
        return m_128365_(key, tag);
    }

    public void m_128405_(String key, int v) {
        tags.put(key, new ValueTag(TAG_INT, v));
    }

    public void putInt(String key, int v) {
        m_128405_(key, v);
    }

    public void m_128356_(String key, long v) {
        tags.put(key, new ValueTag(TAG_LONG, v));
    }

    public void putLong(String key, long v) {
        m_128356_(key, v);
    }

    public void m_128350_(String key, float v) {
        tags.put(key, new ValueTag(TAG_FLOAT, v));
    }

    public void m_128347_(String key, double v) {
        tags.put(key, new ValueTag(TAG_DOUBLE, v));
    }

    public void m_128379_(String key, boolean v) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (v ? 1 : 0)));
    }

    public void putBoolean(String key, boolean v) {
        m_128379_(key, v);
    }

    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.m_129297_(v));
    }

    public void putString(String key, String v) {
        m_128359_(key, v);
    }

    public void m_128385_(String key, int[] v) {
        tags.put(key, new ValueTag(TAG_INT_ARRAY, v));
    }

    public void m_128388_(String key, long[] v) {
        tags.put(key, new ValueTag(TAG_LONG_ARRAY, v));
    }

    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof int[] a && a.length == 4;
    }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        int[] a = (int[]) ((ValueTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key) {
        return m_128441_(key);
    }

    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.m_7060_() == type || (type == TAG_ANY_NUMERIC && t instanceof ValueTag v && v.numeric());
    }

    public boolean contains(String key, int type) {
        return m_128425_(key, type);
    }

    private Number number(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? ((ValueTag) tags.get(key)).num() : 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public int getInt(String key) {
        return m_128451_(key);
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public long getLong(String key) {
        return m_128454_(key);
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }

    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : "";
    }

    public String getString(String key) {
        return m_128461_(key);
    }

    public int[] m_128465_(String key) {
        return m_128425_(key, TAG_INT_ARRAY) ? (int[]) ((ValueTag) tags.get(key)).value : new int[0];
    }

    public long[] m_128467_(String key) {
        return m_128425_(key, TAG_LONG_ARRAY) ? (long[]) ((ValueTag) tags.get(key)).value : new long[0];
    }

    public CompoundTag m_128469_(String key) {
        return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public CompoundTag getCompound(String key) {
        return m_128469_(key);
    }

    public ListTag m_128437_(String key, int type) {
        if (m_128425_(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.elementType() == type) return list;
        }
        return new ListTag();
    }

    public ListTag getList(String key, int type) {
        return m_128437_(key, type);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public void remove(String key) {
        m_128473_(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys print in insertion order and are never quoted, whereas Minecraft's string form
        // quotes any key that is not a plain word.
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add(k + ":" + v));
        return j.toString();
    }
}
