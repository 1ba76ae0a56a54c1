/*
 * Stand-in for mod-publish-plugin (id me.modmuss50.mod-publish-plugin), which no registry here
 * serves: only the publishMods extension's file, and nothing is uploaded anywhere. Test scope only.
 */
package stubs.modpublish;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.file.RegularFileProperty;

public class ModPublishPlugin implements Plugin<Project> {
    @Override
    public void apply(Project project) {
        project.getExtensions().create("publishMods", Extension.class);
    }

    public abstract static class Extension {
        public abstract RegularFileProperty getFile();
    }
}
