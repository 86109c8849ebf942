// Stand-in for Minecraft's ByteTag, IntTag, LongTag, DoubleTag and IntArrayTag (the host), in one class.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    Number number() {
        return value instanceof Number number ? number : 0;
    }

    int[] ints() {
        return value instanceof int[] ints ? ints : new int[0];
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case 1 -> output.writeByte(number().byteValue());
            case 3 -> output.writeInt(number().intValue());
            case 4 -> output.writeLong(number().longValue());
            case 6 -> output.writeDouble(number().doubleValue());
            default -> {
                output.writeInt(ints().length);
                for (int i : ints()) {
                    output.writeInt(i);
                }
            }
        }
    }

    static ValueTag read(byte id, DataInput input) throws IOException {
        return switch (id) {
            case 1 -> new ValueTag(id, input.readByte());
            case 3 -> new ValueTag(id, input.readInt());
            case 4 -> new ValueTag(id, input.readLong());
            case 6 -> new ValueTag(id, input.readDouble());
            case 11 -> {
                // The game's reader charges each array against an NbtAccounter size limit; this
                // one allocates whatever length the stream gives.
                int[] ints = new int[input.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = input.readInt();
                }
                yield new ValueTag(id, ints);
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueTag tag && id == tag.id && Objects.deepEquals(value, tag.value);
    }

    /**
     * All tags of one type share a hash here; the game's tags hash their value.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public Tag copy() {
        return new ValueTag(id, value instanceof int[] ints ? ints.clone() : value);
    }
}
