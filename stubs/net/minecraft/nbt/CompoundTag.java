// Stand-in for Minecraft's CompoundTag (the host): named tags, as saved data and item tags hold them.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Insertion order here, so write emits keys in the order they were put; the game's CompoundTag
     * keeps a HashMap, whose order differs.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    // putInt
    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag((byte) 3, value));
    }

    // putDouble
    public void m_128347_(String key, double value) {
        tags.put(key, new ValueTag((byte) 6, value));
    }

    // putLong
    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag((byte) 4, value));
    }

    // putBoolean
    public void m_128379_(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putByte(String key, byte value) {
        tags.put(key, new ValueTag((byte) 1, value));
    }

    // putString
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    // putUUID, as four ints
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new ValueTag((byte) 11, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // put: the tag it replaced, or null
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag tag ? tag.number() : 0;
    }

    // getInt
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    // getDouble
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    // getLong
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    // getString
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    // getUUID
    public UUID m_128342_(String key) {
        // A wrong-typed tag is reported here as an array of length 0, whereas the game's getUUID
        // rejects it with a message naming the tag type.
        int[] ints = tags.get(key) instanceof ValueTag tag ? tag.ints() : new int[0];
        if (ints.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + ints.length + ".");
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    // getCompound: an empty tag when missing
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    // contains
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // contains, of a type; 99 is any number
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        byte id = tag.getId();
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    // getList: the list when its elements are of that type (or it is empty), else an empty list
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
