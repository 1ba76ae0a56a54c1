/*
 * Stand-in for Fabric Loom's loom extension: only the members the dev.hybridlabs.fabric plugin
 * calls. Test scope only.
 */
package stubs.loom;

import javax.inject.Inject;

import org.gradle.api.NamedDomainObjectList;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Dependency;
import org.gradle.api.file.RegularFileProperty;

public abstract class LoomExtension {
    private final Project project;
    private final NamedDomainObjectList<RemapConfiguration> remapConfigurations;

    @Inject
    public LoomExtension(Project project) {
        this.project = project;
        this.remapConfigurations = project.getObjects().namedDomainObjectList(RemapConfiguration.class);
    }

    public NamedDomainObjectList<RemapConfiguration> getRemapConfigurations() {
        return remapConfigurations;
    }

    public abstract RegularFileProperty getAccessWidenerPath();

    /** The official Mojang mappings, for the Minecraft version in the minecraft configuration. */
    public Dependency officialMojangMappings() {
        String minecraftVersion = project.getConfigurations().getByName("minecraft").getDependencies().stream()
                .map(Dependency::getVersion).findFirst().orElse("unspecified");
        return project.getDependencies().create("net.minecraft:official-mojang-mappings:" + minecraftVersion);
    }
}
