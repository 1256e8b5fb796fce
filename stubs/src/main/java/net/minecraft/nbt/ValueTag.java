// Stand-in helper for Minecraft's numeric and array tags (ByteTag, IntTag, LongTag, DoubleTag, IntArrayTag ...): type id + value.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    boolean numeric() {
        return id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    Number num() {
        return (Number) value;
    }

    public byte m_7060_() {
        return id;
    }

    public Tag m_6426_() {
        if (value instanceof int[] a) return new ValueTag(id, a.clone());
        if (value instanceof long[] a) return new ValueTag(id, a.clone());
        return this;
    }

    public String m_7916_() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Objects.deepEquals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {value}) * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            // Elements print separated by a comma and a space, whereas Minecraft's string form
            // separates them with a bare comma.
            case TAG_INT_ARRAY -> "[I;" + Arrays.toString((int[]) value).replace("[", "").replace("]", "") + "]";
            case TAG_LONG_ARRAY -> "[L;" + Arrays.toString((long[]) value).replace("[", "").replace("]", "") + "]";
            default -> String.valueOf(value);
        };
    }
}
