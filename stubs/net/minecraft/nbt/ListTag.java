// Stand-in for Minecraft's ListTag (the host): a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Only add is overridden, so set and remove throw UnsupportedOperationException from AbstractList,
 * while Minecraft's ListTag supports both.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    // The type of the elements, 0 while empty
    public byte getElementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
        }
        list.add(index, tag);
    }

    // getCompound
    public CompoundTag m_128728_(int index) {
        return index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    // getString
    public String m_128778_(int index) {
        return index < list.size() && list.get(index) instanceof StringTag tag ? tag.getAsString() : "";
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(getElementType());
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.list.add(tag.copy()));
        return copy;
    }
}
