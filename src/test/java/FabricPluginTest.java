/*
 * Tests that applying the plugin by id to a project from Example.fabricProject, built in the
 * temporary mod directory from the properties map, sets up dependencies, the loom access widener,
 * a devElements variant, local-mod handling and the publishMods file. Every test calls apply(),
 * which builds a fresh project from the properties as they are at that moment, so a test that
 * changes properties must do it first. The helpers flatten dependencies and capabilities to
 * group:name:version strings, so the assertions compare plain strings.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ModuleDependency;
import org.gradle.api.attributes.Bundling;
import org.gradle.api.attributes.Category;
import org.gradle.api.attributes.LibraryElements;
import org.gradle.api.attributes.Usage;
import org.gradle.api.capabilities.Capability;
import org.gradle.api.tasks.bundling.AbstractArchiveTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** dev.hybridlabs.fabric applied by id to a fabric project that holds the mod's Gradle properties. */
class FabricPluginTest {
    @TempDir
    File mod;

    /**
     * Copied into a HashMap because the map from Map.of cannot be changed, and
     * localModSkipsRemappingAndAsksForItsDevJar puts local_mods into it; JUnit makes a new test
     * instance for each test, so that change never reaches another test.
     */
    private final Map<String, String> properties = new HashMap<>(Map.of(
            "group", "dev.sample", "version", "1.0.0", "mod_id", "samplemod", "minecraft_version", "1.21.1",
            "loader_version", "0.16.9", "fabric_version", "0.110.0+1.21.1", "fabric_kotlin_version", "1.12.3"));

    @Test
    void fabricDependenciesTakeThePropertiesVersions() {
        Project fabric = apply();

        assertEquals(List.of("com.mojang:minecraft:1.21.1"), dependencies(fabric, "minecraft"));
        assertEquals(List.of("net.minecraft:official-mojang-mappings:1.21.1"), dependencies(fabric, "mappings"));
        assertEquals(List.of("net.fabricmc:fabric-loader:0.16.9", "net.fabricmc.fabric-api:fabric-api:0.110.0+1.21.1"),
                dependencies(fabric, "modImplementation"));
    }

    @Test
    void kotlinPluginAddsFabricLanguageKotlin() {
        Project fabric = apply();
        assertFalse(dependencies(fabric, "modImplementation").contains("net.fabricmc:fabric-language-kotlin:1.12.3"));

        // The Kotlin plugin is applied after the fabric plugin, so the dependency has to be added
        // in response to that later plugin.
        fabric.getPluginManager().apply(Example.KOTLIN);
        assertTrue(dependencies(fabric, "modImplementation").contains("net.fabricmc:fabric-language-kotlin:1.12.3"));
    }

    @Test
    void accessWidenerIsLoomsWhenPresent() throws IOException {
        assertFalse(Example.fileProperty(apply(), "loom", "accessWidenerPath").isPresent());

        // The path is the fabric module's resources folder with mod_id as the file name, here
        // samplemod.accesswidener.
        File accessWidener = new File(mod, "fabric/src/main/resources/samplemod.accesswidener");
        accessWidener.getParentFile().mkdirs();
        // Only the file's path is compared, so a minimal header is enough content.
        Files.writeString(accessWidener.toPath(), "accessWidener v2 named\n");
        assertEquals(accessWidener, Example.fileProperty(apply(), "loom", "accessWidenerPath").get().getAsFile());
    }

    @Test
    void devElementsOffersTheJarWithTheDevCapability() {
        Project fabric = apply();
        Configuration devElements = fabric.getConfigurations().getByName("devElements");

        // Consumable but not resolvable: other builds can select it, and this project cannot
        // resolve it.
        assertTrue(devElements.isCanBeConsumed());
        assertFalse(devElements.isCanBeResolved());
        assertEquals(Usage.JAVA_RUNTIME, devElements.getAttributes().getAttribute(Usage.USAGE_ATTRIBUTE).getName());
        assertEquals(Category.LIBRARY, devElements.getAttributes().getAttribute(Category.CATEGORY_ATTRIBUTE).getName());
        assertEquals(LibraryElements.JAR,
                devElements.getAttributes().getAttribute(LibraryElements.LIBRARY_ELEMENTS_ATTRIBUTE).getName());
        assertEquals(Bundling.EXTERNAL, devElements.getAttributes().getAttribute(Bundling.BUNDLING_ATTRIBUTE).getName());
        // The capability name is fabric-dev, with group dev.sample and version 1.0.0 taken from
        // the properties.
        assertEquals(Set.of("dev.sample:fabric-dev:1.0.0"), capabilities(devElements.getOutgoing().getCapabilities()));
        // The artifact is the jar task's archive, not remapJar's, so consumers of this variant get
        // the jar with development names.
        assertEquals(archive(fabric, "jar"), devElements.getOutgoing().getArtifacts().getFiles().getSingleFile());
    }

    @Test
    void localModSkipsRemappingAndAsksForItsDevJar() throws IOException {
        // A second mod checkout inside the mod directory; its settings include common and fabric,
        // and its properties give no version.
        File othermod = new File(mod, "othermod");
        othermod.mkdirs();
        Files.writeString(new File(othermod, "settings.gradle").toPath(), "include 'common', 'fabric'\n");
        Files.writeString(new File(othermod, "gradle.properties").toPath(),
                "group=dev.other\nmod_id=othermod\nminecraft_version=1.21.1\n");
        // Set before apply(), since apply() reads the properties when it builds the project.
        properties.put("local_mods", "othermod");
        Project fabric = apply();

        // Both dependencies are added after the plugin is applied, so the plugin has to handle
        // dependencies declared later.
        fabric.getDependencies().add("modImplementation", "dev.other:othermod-fabric-1.21.1:2.0.0");
        fabric.getDependencies().add("modImplementation", "dev.other:othermod-forge-1.21.1:2.0.0");

        assertEquals(List.of("dev.other:othermod-fabric-1.21.1:2.0.0"), dependencies(fabric, "implementation"));
        ModuleDependency moved = (ModuleDependency) fabric.getConfigurations().getByName("implementation")
                .getDependencies().iterator().next();
        assertEquals(Set.of("dev.other:othermod-fabric-1.21.1-dev:null"), capabilities(moved.getRequestedCapabilities()));
        assertTrue(dependencies(fabric, "modImplementation").contains("dev.other:othermod-forge-1.21.1:2.0.0"));
        assertFalse(dependencies(fabric, "modImplementation").contains("dev.other:othermod-fabric-1.21.1:2.0.0"));
    }

    @Test
    void publishModsFileIsTheRemapJar() {
        Project fabric = apply();

        // The publishMods file must be remapJar's archive rather than the jar task's.
        assertEquals(archive(fabric, "remapJar"), Example.fileProperty(fabric, "publishMods", "file").get().getAsFile());
    }

    private Project apply() {
        Project fabric = Example.fabricProject(mod, properties);
        fabric.getPluginManager().apply("dev.hybridlabs.fabric");
        return fabric;
    }

    private static List<String> dependencies(Project project, String configuration) {
        // A missing group or version prints as the word null through string concatenation; the
        // list keeps declaration order.
        return project.getConfigurations().getByName(configuration).getDependencies().stream()
                .map(each -> each.getGroup() + ":" + each.getName() + ":" + each.getVersion()).collect(Collectors.toList());
    }

    private static Set<String> capabilities(Collection<? extends Capability> capabilities) {
        // Collected to a Set, so assertions ignore order and duplicates.
        return capabilities.stream().map(each -> each.getGroup() + ":" + each.getName() + ":" + each.getVersion())
                .collect(Collectors.toSet());
    }

    private static File archive(Project project, String task) {
        // getByName creates the task if it has not been created yet; the cast fails for a task
        // that is not an archive task.
        return ((AbstractArchiveTask) project.getTasks().getByName(task)).getArchiveFile().get().getAsFile();
    }
}
