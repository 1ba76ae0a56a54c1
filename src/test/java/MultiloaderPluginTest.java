/*
 * Tests the multiloader settings plugin on settings from Example.settings, plus how LocalMod reads
 * the local_mods list and a checkout's settings. checkout() writes a mod directory whose
 * settings.gradle holds the given text and whose gradle.properties fixes group dev.other, version
 * 2.0.0 and Minecraft 1.21.1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.gradle.api.internal.SettingsInternal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.hybridlabs.gradle.LocalMod;

/** dev.hybridlabs.multiloader applied by id to settings made by Gradle's SettingsFactory. */
class MultiloaderPluginTest {
    @TempDir
    File root;

    @Test
    void kotlinRequestWithoutVersionTakesKotlinVersion() {
        // kotlin_version supplies the version only for a Kotlin plugin request that gives none.
        SettingsInternal settings = Example.settings(root, Map.of("kotlin_version", "2.0.21"));

        assertEquals("2.0.21", Example.pluginVersion(settings, Example.KOTLIN, null));
        assertEquals("1.9.0", Example.pluginVersion(settings, Example.KOTLIN, "1.9.0"));
        // A different plugin id gets no version.
        assertNull(Example.pluginVersion(settings, "org.jetbrains.kotlin.android", null));
    }

    @Test
    void listedCheckoutsAreIncludedBuilds() throws IOException {
        checkout("othermod", "include 'common', 'fabric'");
        // A directory without settings.gradle is listed but not included, so only othermod
        // appears.
        new File(root, "submodule").mkdirs();

        assertEquals(List.of(new File(root, "othermod")), includedBuilds(Map.of("local_mods", "othermod, submodule")));
        assertEquals(List.of(), includedBuilds(Map.of()));
    }

    @Test
    void includedBuildSubstitutesTheLoadersItIncludes() throws IOException {
        checkout("othermod", "include 'common', 'fabric'");
        SettingsInternal settings = Example.settings(root, Map.of("local_mods", "othermod"));

        // Only the loaders that othermod's settings include, common and fabric, are substituted by
        // its projects; forge and neoforge keep their published modules.
        assertEquals(Map.of(
                "dev.other:othermod-common-1.21.1:2.0.0", "project :common",
                "dev.other:othermod-fabric-1.21.1:2.0.0", "project :fabric",
                "dev.other:othermod-forge-1.21.1:2.0.0", "not substituted",
                "dev.other:othermod-neoforge-1.21.1:2.0.0", "not substituted"),
                Example.substitutions(settings.getIncludedBuilds().get(0), settings));
    }

    @Test
    void localModsAreSplitOnCommasAndWhitespaceInOrder() throws IOException {
        checkout("a", "");
        checkout("b", "");
        checkout("c", "");

        // Entries are trimmed, empty ones dropped, and listed order is kept rather than sorted, as
        // "c a" gives c then a.
        assertEquals(List.of("a", "b", "c"), names(LocalMod.listedIn(" a,b ,\n c ", root)));
        assertEquals(List.of("c", "a"), names(LocalMod.listedIn("c a", root)));
        assertEquals(List.of(), LocalMod.listedIn("   ", root));
        assertEquals(List.of(), LocalMod.listedIn(null, root));
    }

    @Test
    void loaderCountsOnlyWhenSettingsIncludeIt() throws IOException {
        // includeBuild 'forge', an existing forge directory and a commented-out include do not
        // count; include(":common") does.
        checkout("othermod", "includeBuild 'forge'\ninclude(\":common\")\n// include 'neoforge'\ninclude 'fabric'");
        new File(root, "othermod/forge").mkdirs();
        LocalMod mod = LocalMod.listedIn("othermod", root).get(0);

        assertTrue(mod.has("common"));
        assertTrue(mod.has("fabric"));
        assertFalse(mod.has("forge"));
        assertFalse(mod.has("neoforge"));
        // module() still builds the coordinate for a loader that is not included: group, then
        // mod_id-loader-minecraft_version.
        assertEquals("dev.other:othermod-forge-1.21.1", mod.module("forge"));

        // A name on a continuation line of include counts, and rootProject.name 'forge' does not.
        checkout("wrapped", "include 'common',\n        'fabric'\nrootProject.name = 'forge'");
        LocalMod wrapped = LocalMod.listedIn("wrapped", root).get(0);
        assertTrue(wrapped.has("fabric"));
        assertFalse(wrapped.has("forge"));
    }

    private List<File> includedBuilds(Map<String, String> properties) {
        return Example.settings(root, properties).getIncludedBuilds().stream()
                .map(spec -> spec.rootDir).collect(Collectors.toList());
    }

    private static List<String> names(List<LocalMod> mods) {
        return mods.stream().map(mod -> mod.getDir().getName()).collect(Collectors.toList());
    }

    private void checkout(String name, String settings) throws IOException {
        File dir = new File(root, name);
        dir.mkdirs();
        Files.writeString(new File(dir, "settings.gradle").toPath(), settings);
        Files.writeString(new File(dir, "gradle.properties").toPath(),
                "group=dev.other\nversion=2.0.0\nmod_id=" + name + "\nminecraft_version=1.21.1\n");
    }
}
