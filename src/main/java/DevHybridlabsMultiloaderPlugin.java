import org.gradle.api.Plugin;
import org.gradle.api.initialization.Settings;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.groovy.scripts.TextResourceScriptSource;
import org.gradle.internal.resource.StringTextResource;

/**
 * The settings plugin dev.hybridlabs.multiloader: runs precompiled_DevHybridlabsMultiloader on the
 * settings the way Gradle runs a precompiled script plugin.
 */
public class DevHybridlabsMultiloaderPlugin implements Plugin<Settings> {
    @Override
    public void apply(Settings target) {
        precompiled_DevHybridlabsMultiloader script = new precompiled_DevHybridlabsMultiloader();
        // The source has empty text and carries only the script class name.
        script.setScriptSource(new TextResourceScriptSource(
                new StringTextResource(precompiled_DevHybridlabsMultiloader.class.getName(), "")));
        // init must come before run; it binds the script to the settings and their services.
        script.init(target, ((SettingsInternal) target).getServices());
        script.run();
    }
}
