// Stand-in for Minecraft's NbtIo (the host): reads and writes a compound tag as a gzipped file, in the game's binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            output.writeByte(tag.getId());
            output.writeUTF("");
            tag.write(output);
        }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        try (DataInputStream input = new DataInputStream(new GZIPInputStream(new FileInputStream(file)))) {
            if (input.readByte() != 10) {
                throw new IOException("Root tag must be a named compound tag");
            }
            input.readUTF();
            return (CompoundTag) read((byte) 10, input);
        }
    }

    private static Tag read(byte id, DataInput input) throws IOException {
        switch (id) {
            case 8:
                return StringTag.m_129297_(input.readUTF());
            case 9: {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(read(elementType, input));
                }
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                // Nested lists and compounds recurse here with no depth limit; Minecraft rejects
                // NBT nested deeper than 512 levels.
                for (byte type = input.readByte(); type != 0; type = input.readByte()) {
                    String key = input.readUTF();
                    compound.m_128365_(key, read(type, input));
                }
                return compound;
            }
            default:
                return ValueTag.read(id, input);
        }
    }
}
