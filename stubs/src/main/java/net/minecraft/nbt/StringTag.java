// Stand-in for Minecraft's StringTag (host, not rebuilt): a string value, type id 8.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    public static StringTag valueOf(String data) {
        return m_129297_(data);
    }

    public byte m_7060_() {
        return TAG_STRING;
    }

    public StringTag m_6426_() {
        return this;
    }

    public String m_7916_() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag t && t.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        // Always uses double quotes, whereas Minecraft switches to single quotes when the first
        // quote character in the text is a double quote.
        return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
