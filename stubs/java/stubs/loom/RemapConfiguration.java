/*
 * Stand-in for one of Fabric Loom's remap configurations: a mod configuration (its name) and the
 * configuration its remapped jars go to. Test scope only.
 */
package stubs.loom;

import javax.inject.Inject;

import org.gradle.api.Named;
import org.gradle.api.provider.Property;

public abstract class RemapConfiguration implements Named {
    private final String name;

    @Inject
    public RemapConfiguration(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public abstract Property<String> getTargetConfigurationName();
}
