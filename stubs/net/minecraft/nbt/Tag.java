// Stand-in for Minecraft's Tag (the host): a value of saved data, written in the game's binary form.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    // The type id: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array
    byte getId();

    void write(DataOutput output) throws IOException;

    Tag copy();
}
