package dev.hybridlabs.gradle;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A checkout of another multiloader mod, named in the local_mods property, that is built together
 * with this one.
 */
public final class LocalMod {
    /**
     * Group 1 is a quoted name with one leading colon dropped, so ':fabric' and 'fabric' both give
     * fabric.
     */
    private static final Pattern QUOTED = Pattern.compile("[\"']:?([^\"']+)[\"']");

    private final File dir;

    private LocalMod(File dir) {
        this.dir = dir;
    }

    /**
     * The mods named in localMods (commas and/or whitespace between names), resolved against
     * rootDir, in the listed order. A named directory without a settings.gradle is skipped; null
     * or a blank value gives no mods.
     */
    public static List<LocalMod> listedIn(String localMods, File rootDir) {
        List<LocalMod> mods = new ArrayList<>();
        if (localMods == null) {
            return mods;
        }
        // Trimming first keeps a leading separator from making an empty first name. For example,
        // "a, b  c" gives a, b and c. A blank value splits to one empty name, which the next check
        // drops.
        for (String name : localMods.trim().split("[,\\s]+")) {
            File dir = new File(rootDir, name);
            if (!name.isEmpty() && new File(dir, "settings.gradle").isFile()) {
                mods.add(new LocalMod(dir));
            }
        }
        return mods;
    }

    public File getDir() {
        return dir;
    }

    /**
     * Whether the checkout's settings.gradle includes a project of that name. An include whose line
     * ends with a comma or an open parenthesis goes on to the next line.
     */
    public boolean has(String loader) {
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(dir, "settings.gradle").toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean continued = false;
        for (String line : lines) {
            String statement = line.trim();
            // A line is read only if it starts an include statement or continues the previous one.
            if (!continued && !statement.matches("include\\b.*")) {
                continue;
            }
            // Whether the next line continues depends only on how this line ends.
            continued = statement.matches(".*[,(]");
            Matcher quoted = QUOTED.matcher(statement);
            while (quoted.find()) {
                // An exact match against any quoted name on the line counts.
                if (quoted.group(1).equals(loader)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The group:name that the loader's jar is published under: group:mod_id-loader-minecraft_version. */
    public String module(String loader) {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(dir, "gradle.properties").toPath())) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Example: group com.example, mod_id foo, loader fabric and minecraft_version 1.20.1 give
        // com.example:foo-fabric-1.20.1. A missing key appears as "null".
        return properties.getProperty("group") + ":" + properties.getProperty("mod_id") + "-" + loader + "-"
                + properties.getProperty("minecraft_version");
    }
}
