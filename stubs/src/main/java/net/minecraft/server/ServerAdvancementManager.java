// Stand-in for Minecraft's ServerAdvancementManager (host, not rebuilt): loads data/<ns>/advancements/**/*.json from the classpath (criteria and requirements only) and notes the data/<ns>/dimension/*.json ids.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();
    private final Set<Path> scanned = new HashSet<>();
    public final List<ResourceLocation> dimensions = new ArrayList<>();

    public ServerAdvancementManager() {
        try {
            Enumeration<URL> urls = ServerAdvancementManager.class.getClassLoader().getResources("data");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) scanDirectory(Path.of(url.toURI()));
                else if (url.getProtocol().equals("jar")) scanJar(Path.of(new URI(url.getPath().substring(0, url.getPath().indexOf("!/")))));
            }
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path path = Path.of(entry);
                if (Files.isDirectory(path)) scanDirectory(path.resolve("data"));
                else if (entry.endsWith(".jar") && Files.isRegularFile(path)) scanJar(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    public Advancement getAdvancement(ResourceLocation id) {
        return m_136041_(id);
    }

    private void scanDirectory(Path data) throws IOException {
        if (!Files.isDirectory(data) || !scanned.add(data.toAbsolutePath().normalize())) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator)
                add(data.relativize(file).toString().replace(File.separatorChar, '/'), Files.readString(file));
        }
    }

    private void scanJar(Path jar) throws IOException {
        if (!scanned.add(jar.toAbsolutePath().normalize())) return;
        try (JarFile file = new JarFile(jar.toFile())) {
            for (JarEntry entry : (Iterable<JarEntry>) file.stream()::iterator)
                if (entry.getName().startsWith("data/") && entry.getName().endsWith(".json"))
                    add(entry.getName().substring(5), new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void add(String relative, String json) {
        int slash = relative.indexOf('/');
        if (slash > 0 && relative.startsWith("dimension/", slash + 1))
            dimensions.add(new ResourceLocation(relative.substring(0, slash), relative.substring(slash + 11, relative.length() - 5)));
        if (slash < 0 || !relative.startsWith("advancements/", slash + 1)) return;
        try {
            ResourceLocation id = new ResourceLocation(relative.substring(0, slash), relative.substring(slash + 14, relative.length() - 5));
            Object root = new Json(json).value();
            // Looser than the game: an empty "criteria" object passes here, and the game rejects
            // it.
            if (!(root instanceof Map<?, ?> object) || !(object.get("criteria") instanceof Map<?, ?> criteria))
                throw new IllegalArgumentException("Advancement criteria cannot be empty");
            List<String> names = new ArrayList<>();
            for (Object name : criteria.keySet()) names.add((String) name);
            String[][] requirements = new String[names.size()][];
            // Unlike the game, this stub does not check that every requirement names a known
            // criterion or that every criterion appears in some requirement. An empty
            // "requirements" array gives zero groups rather than the default of one group per
            // criterion.
            if (object.get("requirements") instanceof List<?> groups) {
                requirements = new String[groups.size()][];
                for (int i = 0; i < groups.size(); i++) requirements[i] = ((List<?>) groups.get(i)).toArray(new String[0]);
            } else {
                for (int i = 0; i < names.size(); i++) requirements[i] = new String[] {names.get(i)};
            }
            advancements.put(id, new Advancement(id, List.copyOf(names), requirements));
        } catch (RuntimeException e) {
            // The game reports this through its logger. This stub prints to standard error and
            // skips the file.
            System.err.println("Parsing error loading custom advancement data/" + relative + ": " + e.getMessage());
        }
    }

    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        private char next() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= s.length()) throw new IllegalArgumentException("Unexpected end of JSON");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("Expected '" + c + "' at " + i);
            i++;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                if (next() == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    if (next() != ',') break;
                    i++;
                }
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (next() == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    if (next() != ',') break;
                    i++;
                }
                expect(']');
                return list;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return switch (word) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> Double.parseDouble(word);
            };
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(e);
                }
            }
            return b.toString();
        }
    }
}
