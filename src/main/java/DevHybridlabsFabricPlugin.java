import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.groovy.scripts.TextResourceScriptSource;
import org.gradle.internal.resource.StringTextResource;

/**
 * The project plugin dev.hybridlabs.fabric: applies the plugins whose extensions the script reads
 * (loom, publishMods), then runs precompiled_DevHybridlabsFabric on the project the way Gradle runs
 * a precompiled script plugin.
 */
public class DevHybridlabsFabricPlugin implements Plugin<Project> {
    @Override
    public void apply(Project target) {
        // Both plugins are applied before the script runs, because the script reads the loom and
        // publishMods extensions they add.
        target.getPluginManager().apply("fabric-loom");
        target.getPluginManager().apply("me.modmuss50.mod-publish-plugin");
        precompiled_DevHybridlabsFabric script = new precompiled_DevHybridlabsFabric();
        script.setScriptSource(new TextResourceScriptSource(
                new StringTextResource(precompiled_DevHybridlabsFabric.class.getName(), "")));
        // init must come before run; it binds the script to the project and its services.
        script.init(target, ((ProjectInternal) target).getServices());
        script.run();
    }
}
