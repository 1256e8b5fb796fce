// Stand-in for Minecraft's FriendlyByteBuf (host, not rebuilt): a real growable byte buffer (big-endian, VarInts, UTF-8 strings).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void put(long v, int bytes) {
        if (writerIndex + bytes > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes));
        for (int i = bytes - 1; i >= 0; i--) data[writerIndex++] = (byte) (v >>> (i * 8));
    }

    private long take(int bytes) {
        if (readableBytes() < bytes)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + bytes + ") exceeds writerIndex(" + writerIndex + ")");
        long v = 0;
        for (int i = 0; i < bytes; i++) v = v << 8 | (data[readerIndex++] & 0xFF);
        return v;
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        put(v ? 1 : 0, 1);
        return this;
    }

    public boolean readBoolean() {
        return take(1) != 0;
    }

    public FriendlyByteBuf writeByte(int v) {
        put(v, 1);
        return this;
    }

    public byte readByte() {
        return (byte) take(1);
    }

    public FriendlyByteBuf writeInt(int v) {
        put(v, 4);
        return this;
    }

    public int readInt() {
        return (int) take(4);
    }

    public FriendlyByteBuf writeLong(long v) {
        put(v, 8);
        return this;
    }

    public long readLong() {
        return take(8);
    }

    public FriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double v) {
        return writeLong(Double.doubleToLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf m_130103_(long v) {
        while ((v & ~0x7FL) != 0) {
            put((v & 0x7F) | 0x80, 1);
            v >>>= 7;
        }
        put(v, 1);
        return this;
    }

    public long m_130258_() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf m_130130_(int v) {
        return m_130103_(v & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeVarInt(int v) {
        return m_130130_(v);
    }

    public int m_130242_() {
        // Decoding as a VarLong accepts an int padded out to ten bytes with zero high bits,
        // whereas Minecraft's readVarInt throws once it reads more than five bytes.
        long v = m_130258_();
        if (v >>> 32 != 0) throw new IllegalStateException("VarInt too big");
        return (int) v;
    }

    public int readVarInt() {
        return m_130242_();
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Minecraft throws Netty's EncoderException for a string that is too long, while this stub
        // throws IllegalArgumentException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        for (byte b : bytes) put(b, 1);
        return this;
    }

    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, 32767);
    }

    public FriendlyByteBuf writeUtf(String s) {
        return m_130070_(s);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        return m_130072_(s, maxLength);
    }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // For these length checks Minecraft throws Netty's DecoderException, while this stub
        // throws IllegalStateException, so code that catches one type will not catch the other.
        if (len > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (readableBytes() < len) throw new IndexOutOfBoundsException("string of " + len + " bytes exceeds readable bytes " + readableBytes());
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public String m_130277_() {
        return m_130136_(32767);
    }

    public String readUtf() {
        return m_130277_();
    }

    public String readUtf(int maxLength) {
        return m_130136_(maxLength);
    }
}
