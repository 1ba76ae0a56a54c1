/*
 * Builds a Gradle settings object and a fabric project in-process with ProjectBuilder, applies
 * plugins to them by id, and prints what ends up configured. main runs the steps in order.
 * gradleProperties reads the mod's properties once, and that one map feeds settings (through a
 * ProviderFactory proxy and MapGradleProperties), the substitution probe for each included build,
 * and fabricProject's project and extra properties. The fabric project's plugins come from id
 * lines in fabric/build.gradle, and its modImplementation lines become dependencies; both are
 * found by regular expressions rather than by running the script.
 */
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.Dependency;
import org.gradle.api.artifacts.DependencySubstitutions;
import org.gradle.api.artifacts.ModuleDependency;
import org.gradle.api.artifacts.PublishArtifact;
import org.gradle.api.attributes.Attribute;
import org.gradle.api.file.RegularFileProperty;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.artifacts.DefaultModuleIdentifier;
import org.gradle.api.internal.artifacts.ivyservice.dependencysubstitution.DefaultDependencySubstitution;
import org.gradle.api.internal.artifacts.ivyservice.dependencysubstitution.DependencySubstitutionsInternal;
import org.gradle.api.internal.artifacts.ivyservice.resolveengine.result.ComponentSelectionDescriptorFactory;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.api.internal.StartParameterInternal;
import org.gradle.api.internal.initialization.ScriptHandlerFactory;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.internal.properties.GradleProperties;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.groovy.scripts.TextResourceScriptSource;
import org.gradle.initialization.IncludedBuildSpec;
import org.gradle.initialization.SettingsFactory;
import org.gradle.internal.component.external.model.DefaultModuleComponentSelector;
import org.gradle.internal.instantiation.InstantiatorFactory;
import org.gradle.internal.reflect.Instantiator;
import org.gradle.internal.resource.StringTextResource;
import org.gradle.internal.service.DefaultServiceRegistry;
import org.gradle.plugin.management.internal.DefaultPluginRequest;
import org.gradle.plugin.management.internal.PluginRequestInternal;
import org.gradle.plugin.management.internal.PluginResolutionStrategyInternal;
import org.gradle.plugin.use.internal.DefaultPluginId;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Plays Gradle's part for a multiloader mod directory, with Gradle's own runtime (no Gradle command
 * line is installed here): reads the mod's gradle.properties into the settings and the fabric
 * project, applies dev.hybridlabs.multiloader to the settings and, as fabric/build.gradle names
 * them, dev.hybridlabs.fabric and the Kotlin plugin to the fabric project by id, adds the
 * modImplementation dependencies that build script names, and prints what the plugins configured.
 */
public final class Example {
    /**
     * Matches a line such as  id 'fabric-loom'  and captures fabric-loom; MULTILINE lets ^ anchor
     * at every line. The form id("x") does not match because whitespace must follow id, and a
     * trailing version clause is ignored because the capture stops at the first quote.
     */
    private static final Pattern PLUGIN_ID = Pattern.compile("^\\s*id\\s+['\"]([^'\"]+)['\"]", Pattern.MULTILINE);
    /**
     * Same shape for modImplementation 'group:name:version' lines: only the string form without
     * parentheses is picked up, and the captured notation goes to Gradle unchanged.
     */
    private static final Pattern MOD_DEPENDENCY = Pattern.compile("^\\s*modImplementation\\s+['\"]([^'\"]+)['\"]", Pattern.MULTILINE);
    public static final String KOTLIN = "org.jetbrains.kotlin.jvm";
    /**
     * Loader names used both as the child projects of the probe build and as the middle part of
     * each probed module name.
     */
    private static final List<String> LOADERS = List.of("common", "fabric", "forge", "neoforge");

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        // The canonical form resolves the relative default against the working directory, so every
        // File and project dir built from it is absolute.
        File mod = new File(args.length > 0 ? args[0] : "example/sample-mod").getCanonicalFile();
        Map<String, String> properties = gradleProperties(mod);

        SettingsInternal settings = settings(mod, properties);
        // A null requested version leaves it to the resolution strategy to supply one; the 1.9.0
        // request shows whether an explicit version is kept.
        System.out.println("Kotlin plugin request without a version gets: " + pluginVersion(settings, KOTLIN, null));
        System.out.println("Kotlin plugin request for 1.9.0 gets: " + pluginVersion(settings, KOTLIN, "1.9.0"));
        for (IncludedBuildSpec build : settings.getIncludedBuilds()) {
            System.out.println("Included build: " + build.rootDir);
            substitutions(build, settings).forEach((requested, selected) ->
                    System.out.println("  " + requested + " -> " + selected));
        }

        Project fabric = fabricProject(mod, properties);
        String buildScript = Files.readString(new File(fabric.getProjectDir(), "build.gradle").toPath());
        Matcher plugin = PLUGIN_ID.matcher(buildScript);
        while (plugin.find()) {
            // Plugins are applied in the order their id lines appear, and only after fabricProject
            // has set the properties, so plugin code that reads them during apply finds them.
            fabric.getPluginManager().apply(plugin.group(1));
        }
        Matcher dependency = MOD_DEPENDENCY.matcher(buildScript);
        while (dependency.find()) {
            fabric.getDependencies().add("modImplementation", dependency.group(1));
        }
        // getByName throws when a configuration does not exist, so the applied plugins must have
        // created all four names.
        for (String name : List.of("minecraft", "mappings", "modImplementation", "implementation")) {
            System.out.println(name + ":");
            for (Dependency each : fabric.getConfigurations().getByName(name).getDependencies()) {
                // A dependency without a group or version prints null for it; the capability
                // suffix appears only for a ModuleDependency that requests at least one
                // capability.
                System.out.println("  " + each.getGroup() + ":" + each.getName() + ":" + each.getVersion()
                        + (each instanceof ModuleDependency && !((ModuleDependency) each).getRequestedCapabilities().isEmpty()
                                ? " requiring " + ((ModuleDependency) each).getRequestedCapabilities() : ""));
            }
        }
        Configuration devElements = fabric.getConfigurations().getByName("devElements");
        System.out.println("devElements: consumable " + devElements.isCanBeConsumed() + ", resolvable " + devElements.isCanBeResolved());
        for (Attribute<?> attribute : devElements.getAttributes().keySet()) {
            System.out.println("  " + attribute.getName() + " = " + devElements.getAttributes().getAttribute(attribute));
        }
        System.out.println("  capabilities " + devElements.getOutgoing().getCapabilities());
        for (PublishArtifact artifact : devElements.getOutgoing().getArtifacts()) {
            System.out.println("  artifact " + artifact.getFile());
        }
        // getOrNull prints null for an unset path, while get on the next line throws if
        // publishMods.file has no value.
        System.out.println("loom.accessWidenerPath: " + fileProperty(fabric, "loom", "accessWidenerPath").getOrNull());
        System.out.println("publishMods.file: " + fileProperty(fabric, "publishMods", "file").get());
        // Ends the JVM with status 0 even if other non-daemon threads are still running.
        System.exit(0);
    }

    /** The mod's gradle.properties, as Gradle reads them. */
    public static Map<String, String> gradleProperties(File mod) throws IOException {
        // Properties.load applies the .properties escape and continuation rules, and a repeated
        // key keeps its last value; a missing file raises NoSuchFileException.
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(mod, "gradle.properties").toPath())) {
            properties.load(reader);
        }
        // Properties is a hash table, so this map follows the name set's iteration order, not the
        // file's line order.
        Map<String, String> values = new LinkedHashMap<>();
        properties.stringPropertyNames().forEach(name -> values.put(name, properties.getProperty(name)));
        return values;
    }

    /**
     * The settings of the build in dir, made by Gradle's SettingsFactory, with the given Gradle
     * properties, and dev.hybridlabs.multiloader applied by id.
     */
    public static SettingsInternal settings(File dir, Map<String, String> properties) {
        ProjectInternal host = (ProjectInternal) ProjectBuilder.builder().withProjectDir(dir)
                .withGradleUserHomeDir(tempDir("gradle-home")).build();
        GradleInternal gradle = host.getGradle();
        // A child registry over the host's services, so the ProviderFactory added below is the one
        // found when services are looked up here.
        DefaultServiceRegistry services = new DefaultServiceRegistry(host.getServices());
        ProviderFactory providers = host.getProviders();
        // The proxy answers gradleProperty(String) from the mod's map, so a lookup such as
        // kotlin_version sees gradle.properties values, and a key missing from the map yields a
        // provider with no value. Every other call, including gradleProperty with a Provider
        // argument, goes to the host's real ProviderFactory.
        services.add(ProviderFactory.class, (ProviderFactory) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {ProviderFactory.class}, (proxy, method, args) ->
                        method.getName().equals("gradleProperty") && args[0] instanceof String
                                ? providers.provider(() -> properties.get((String) args[0]))
                                : method.invoke(providers, args)));
        // A lenient instantiator over the new registry, so the objects it creates get their
        // injected services, the proxied ProviderFactory included, from there.
        Instantiator instantiator = host.getServices().get(InstantiatorFactory.class).decorateLenient(services);
        SettingsFactory factory = new SettingsFactory(instantiator, services, host.getServices().get(ScriptHandlerFactory.class));
        // The settings script is empty, so only the plugin applied below configures these
        // settings; the same property map also backs the GradleProperties.
        SettingsInternal settings = factory.createSettings(gradle, dir,
                new TextResourceScriptSource(new StringTextResource("settings.gradle", "")),
                new MapGradleProperties(properties), gradle.getStartParameter(), gradle.getClassLoaderScope()).getSettings();
        settings.getPluginManager().apply("dev.hybridlabs.multiloader");
        return settings;
    }

    /** The version that the settings' plugin resolution gives a request for the plugin id. */
    public static String pluginVersion(SettingsInternal settings, String id, String requested) {
        PluginResolutionStrategyInternal strategy = (PluginResolutionStrategyInternal) settings.getPluginManagement().getResolutionStrategy();
        return strategy.applyTo(new DefaultPluginRequest(DefaultPluginId.of(id), true,
                PluginRequestInternal.Origin.OTHER, "settings.gradle", 1, requested, null, null, null)).getVersion();
    }

    /**
     * What the included build's substitutions make of each loader module of its mod, run on a real
     * DependencySubstitutions in a build with a project for each of the four loaders.
     */
    public static Map<String, String> substitutions(IncludedBuildSpec build, SettingsInternal settings) throws IOException {
        Instantiator instantiator = settings.getServices().get(Instantiator.class);
        // Turns the include spec into a build definition only to take the substitution action it
        // carries; the action is not run until execute below.
        Action<? super DependencySubstitutions> substitutions = build.toBuildDefinition(
                (StartParameterInternal) settings.getStartParameter(), null, instantiator).getDependencySubstitutions();
        Map<String, String> mod = gradleProperties(build.rootDir);
        // The probe build is a fresh root in a temp dir, named after the included checkout's
        // directory and kept apart from the mod's own build.
        ProjectInternal root = (ProjectInternal) ProjectBuilder.builder().withProjectDir(tempDir("included"))
                .withName(build.rootDir.getName()).withGradleUserHomeDir(tempDir("gradle-home")).build();
        // A throwaway configuration that exists only to hand out a real DependencySubstitutions
        // that records the rules.
        DependencySubstitutionsInternal real = (DependencySubstitutionsInternal) root.getConfigurations().create("probe")
                .getResolutionStrategy().getDependencySubstitution();
        // The loader projects are created before the action runs, so it runs in a build that
        // already has each of them.
        LOADERS.forEach(loader -> ProjectBuilder.builder().withParent(root).withName(loader).build());
        substitutions.execute(real);
        Map<String, String> results = new LinkedHashMap<>();
        for (String loader : LOADERS) {
            // Probes group:mod_id-loader-minecraft_version at the mod's version; for example group
            // com.example, mod_id demo, minecraft_version 1.20.1, version 2.0 and loader forge
            // give com.example:demo-forge-1.20.1:2.0.
            DefaultDependencySubstitution requested = new DefaultDependencySubstitution(
                    root.getServices().get(ComponentSelectionDescriptorFactory.class),
                    DefaultModuleComponentSelector.newSelector(DefaultModuleIdentifier.newId(mod.get("group"),
                            mod.get("mod_id") + "-" + loader + "-" + mod.get("minecraft_version")), mod.get("version")),
                    List.of());
            // Runs every recorded rule on this one request; isUpdated then tells whether any rule
            // chose a target.
            real.getRuleAction().execute(requested);
            results.put(requested.getRequested().getDisplayName(),
                    requested.isUpdated() ? requested.getTarget().getDisplayName() : "not substituted");
        }
        return results;
    }

    /** The fabric project of the mod in dir, holding the mod's Gradle properties. */
    public static Project fabricProject(File mod, Map<String, String> properties) {
        // A root project at the mod dir with its own temporary Gradle home; fabric is its child at
        // mod/fabric, as in a multi-project build.
        Project root = ProjectBuilder.builder().withProjectDir(mod).withName(mod.getName())
                .withGradleUserHomeDir(tempDir("gradle-home")).build();
        Project fabric = ProjectBuilder.builder().withParent(root).withName("fabric")
                .withProjectDir(new File(mod, "fabric")).build();
        properties.forEach((name, value) -> {
            // group and version are real Project properties and are set directly; every other key
            // becomes an extra property, which Gradle also exposes as a project property
            // (minecraft_version, for example). Only the fabric project gets them, not the root.
            if (name.equals("group") || name.equals("version")) {
                fabric.setProperty(name, value);
            } else {
                fabric.getExtensions().getExtraProperties().set(name, value);
            }
        });
        return fabric;
    }

    /** A file property of one of the project's extensions, read the way a Groovy build script reads it. */
    public static RegularFileProperty fileProperty(Project project, String extension, String name) {
        // Groovy property access finds the extension's getter the way a build script does; an
        // unknown extension name throws, and a value that is not a RegularFileProperty fails the
        // cast.
        return (RegularFileProperty) InvokerHelper.getProperty(project.getExtensions().getByName(extension), name);
    }

    private static File tempDir(String prefix) {
        try {
            // Each call makes a new directory, so no two builders share a Gradle user home;
            // nothing here deletes them.
            return Files.createTempDirectory(prefix).toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Gradle properties read from a mod's gradle.properties. */
    private static final class MapGradleProperties implements GradleProperties {
        /**
         * A copy typed as Object values to match GradleProperties, so later changes to the
         * caller's map do not show here.
         */
        private final Map<String, Object> properties;

        MapGradleProperties(Map<String, String> properties) {
            this.properties = new LinkedHashMap<>(properties);
        }

        @Override
        public Object find(String name) {
            // Returns null when the name is absent.
            return properties.get(name);
        }

        @Override
        public Map<String, Object> mergeProperties(Map<String, Object> properties) {
            // Entries of the given map override this one's; for example {a=1} merged with {a=2,
            // b=3} gives {a=2, b=3}.
            Map<String, Object> merged = new LinkedHashMap<>(this.properties);
            merged.putAll(properties);
            return merged;
        }

        @Override
        public Map<String, Object> getProperties() {
            // Returns the held map itself, so changes made through it are seen by find.
            return properties;
        }
    }
}
