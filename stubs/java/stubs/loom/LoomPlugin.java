/*
 * Stand-in for the Fabric Loom Gradle plugin (id fabric-loom), which no registry here serves. It
 * holds only what the dev.hybridlabs.fabric plugin calls and does no remapping: each remap
 * configuration's target configuration extends its mod configuration, so mod jars are handed on
 * unchanged, and remapJar repacks the jar task's output. Test scope only.
 */
package stubs.loom;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.artifacts.ConfigurationContainer;
import org.gradle.api.plugins.JavaLibraryPlugin;
import org.gradle.api.tasks.TaskProvider;
import org.gradle.jvm.tasks.Jar;

public class LoomPlugin implements Plugin<Project> {
    @Override
    public void apply(Project project) {
        project.getPluginManager().apply(JavaLibraryPlugin.class);
        ConfigurationContainer configurations = project.getConfigurations();
        configurations.create("minecraft");
        configurations.create("mappings");
        configurations.create("modImplementation");

        LoomExtension loom = project.getExtensions().create("loom", LoomExtension.class, project);
        loom.getRemapConfigurations().configureEach(remap -> configurations
                .getByName(remap.getTargetConfigurationName().get())
                .extendsFrom(configurations.getByName(remap.getName())));
        RemapConfiguration modImplementation = project.getObjects().newInstance(RemapConfiguration.class, "modImplementation");
        modImplementation.getTargetConfigurationName().set("implementation");
        loom.getRemapConfigurations().add(modImplementation);

        // The jar keeps the development names (the "dev" jar); remapJar is the jar that is published.
        TaskProvider<Jar> jar = project.getTasks().named("jar", Jar.class);
        jar.configure(task -> task.getArchiveClassifier().set("dev"));
        project.getTasks().register("remapJar", Jar.class, task -> {
            task.dependsOn(jar);
            task.from(jar.flatMap(Jar::getArchiveFile).map(project::zipTree));
        });
    }
}
