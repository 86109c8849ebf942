// Stand-in for Minecraft's DimensionDataStorage (the host): saved data by name, in the world folder's data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    // computeIfAbsent: the same data for a name; the first time loaded from its file when there is one, else created
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            File file = getDataFile(key);
            if (!file.exists()) {
                return create.get();
            }
            try {
                return load.apply(NbtIo.readCompressed(file).m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load saved data " + key, e);
            }
        });
    }

    // Saves each data whose setDirty was called
    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
                dataFolder.mkdirs();
                NbtIo.writeCompressed(root, getDataFile(entry.getKey()));
                entry.getValue().setDirty(false);
            }
        }
    }

    private File getDataFile(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
