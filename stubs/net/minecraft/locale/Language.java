// Stand-in for Minecraft's Language (the host): the English texts of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Language {
    private static Language instance;

    private final Map<String, String> texts = new HashMap<>();

    /**
     * The game's getInstance only returns the instance set when languages load; this stub builds
     * it on the first call from each namespace's en_us.json and keeps it, and a failed read throws
     * here where the game logs the error.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            try {
                for (String namespace : namespaces()) {
                    URL url = Language.class.getResource("/assets/" + namespace + "/lang/en_us.json");
                    if (url != null) {
                        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                    .forEach(entry -> instance.texts.put(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Could not read the language files", e);
            }
        }
        return instance;
    }

    // The text of the key, or the key itself when no language file has it
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    // The folders under assets/ in each class path root, folder or jar
    private static List<String> namespaces() throws IOException, URISyntaxException {
        List<String> namespaces = new ArrayList<>();
        for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
            if (root.getProtocol().equals("jar")) {
                ((JarURLConnection) root.openConnection()).getJarFile().stream()
                        .map(entry -> entry.getName().split("/"))
                        .filter(parts -> parts.length > 2 && parts[0].equals("assets"))
                        .forEach(parts -> namespaces.add(parts[1]));
            } else {
                try (Stream<Path> folders = Files.list(Path.of(root.toURI()))) {
                    folders.forEach(folder -> namespaces.add(folder.getFileName().toString()));
                }
            }
        }
        return namespaces.stream().distinct().toList();
    }
}
