/*
 * Runs a Gradle build script body, sending every script-level call through Groovy's invokedynamic
 * bootstrap instead of plain Java calls. run() makes its calls in a fixed order: the dependencies
 * block, a withPlugin hook, then the loom, configurations and artifacts blocks. It then builds a
 * mod list from the local_mods property and the root directory, passes it in a closure to each
 * remap configuration, and finishes with publishMods. Each call* or get* helper links its call
 * site on first use and stores that site, or the linkage error, in its own slot of the shared
 * CallSiteLinkage.cells array, so later calls reuse that outcome. Slot 1 holds the bootstrap
 * handle that all other slots are linked with.
 */
import dev.hybridlabs.gradle.LocalMod;

import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.WrongMethodTypeException;

import org.codehaus.groovy.reflection.ClassInfo;
import org.gradle.groovy.scripts.DefaultScript;

/**
 * Instances of this class are the receiver passed to every script-level call site below, so names
 * like dependencies or rootDir are looked up against this script object.
 */
public class precompiled_DevHybridlabsFabric extends DefaultScript {
    /**
     * Filled on the first $getStaticMetaClass call made by an object of exactly this class, and
     * reused after that; subclass objects never read or write it.
     */
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    /**
     * The steps run in sequence with no checks between them, so an exception from any dynamic call
     * stops the rest. For example, if the loom block fails, configurations, artifacts, the mod
     * list and publishMods are all skipped.
     */
    public Object run() {
        // The closure is built with this object in both constructor arguments. Its body runs only
        // if and when the resolved dependencies method calls it.
        callDependencies(this, new precompiled_DevHybridlabsFabric$_run_closure1(this, this));
        // Java evaluates arguments left to right, so the pluginManager property is read before
        // withPlugin is dispatched on it with the id string and the closure.
        callWithPlugin(getPluginManager(this), "org.jetbrains.kotlin.jvm", new precompiled_DevHybridlabsFabric$_run_closure2(this, this));
        callLoom(this, new precompiled_DevHybridlabsFabric$_run_closure3(this, this));
        callConfigurations(this, new precompiled_DevHybridlabsFabric$_run_closure4(this, this));
        callArtifacts(this, new precompiled_DevHybridlabsFabric$_run_closure5(this, this));
        // Evaluation order is findProperty("local_mods"), then rootDir, then LocalMod.listedIn on
        // both, then collect with closure 6. The result is wrapped in a groovy.lang.Reference so
        // that closure 7 can share this local value.
        Reference mods = new Reference(callCollect(callListedIn(LocalMod.class, callFindProperty(this, "local_mods"), getRootDir(this)), new precompiled_DevHybridlabsFabric$_run_closure6(this, this)));
        // The loom property is read through its own call site (slot 13), separate from the loom
        // block call in slot 4. Its remapConfigurations are then passed to configureEach along
        // with the shared mods reference.
        callConfigureEach(getRemapConfigurations(getLoom(this)), new precompiled_DevHybridlabsFabric$_run_closure7(this, this, mods));
        // Whatever publishMods returns becomes the return value of run().
        return callPublishMods(this, new precompiled_DevHybridlabsFabric$_run_closure8(this, this));
    }

    /**
     * Picks the metaclass source by the runtime class. The cached ClassInfo is used only when the
     * object is exactly this class, because a subclass would need its own.
     */
    protected MetaClass $getStaticMetaClass() {
        if (this.getClass() != precompiled_DevHybridlabsFabric.class) {
            // For a subclass, the ClassInfo is neither read nor stored, so the static field stays
            // tied to this class alone.
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);

        } else {
            ClassInfo $staticClassInfo = precompiled_DevHybridlabsFabric.$staticClassInfo;

            // The null check and the assignment are not atomic. Two threads may both look up
            // ClassInfo here, and the last write stays in the field.
            if ($staticClassInfo == null) {
                $staticClassInfo = precompiled_DevHybridlabsFabric.$staticClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(this.getClass());
            }

            return $staticClassInfo.getMetaClass();
        }
    }

    /**
     * The Lookup is created inside this class, so it carries this class's full access rights to
     * whoever calls this method.
     */
    public static java.lang.invoke.MethodHandles.Lookup $getLookup() {
        return java.lang.invoke.MethodHandles.lookup();
    }

    /**
     * Every call site helper follows this pattern. It reads its slot, links on a miss, stores the
     * first result with keep, and invokes the stored CallSite's current target with exactly the
     * declared parameter types.
     */
    private static Object callDependencies(precompiled_DevHybridlabsFabric $scriptself, Closure closure) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(0);
        // A null slot means nothing is linked yet. A stored failure is not null, so it skips
        // relinking and is rethrown by get() below.
        if (slot == null) {
            try {
                // The bootstrap receives the lookup, the dispatch kind "invoke", the expected
                // MethodType, the method name and a flag value, in the order bootstrapType
                // declares.
                slot = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                scriptClosureType(),
                                "dependencies",
                                2
                        ),
                        null
                );

            } catch (LinkageError failure) {
                // Only a LinkageError is stored for good. Any other Error thrown during linking
                // propagates without filling the slot, so the next call tries linking again.
                slot = CallSiteLinkage.keep(0, null, failure);

            }
        }
        try {
            // invokeExact needs the target's type to match (precompiled_DevHybridlabsFabric,
            // Closure) -> Object exactly. site() has already checked this, so a mismatch fails at
            // link time, not here.
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself, closure);

        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not. The throw keyword
            // only tells the compiler that this path ends.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Returns the MethodHandle for IndyInterface.bootstrap and caches it in slot 1. The handle, or
     * the failure to find it, is kept for every later call site.
     */
    private static MethodHandle bootstrapHandle() {
        final CallSiteLinkage slot = CallSiteLinkage.cells.get(1);
        if (slot == null) {
            try {
                return (MethodHandle)CallSiteLinkage.keep(
                        1,
                        java.lang.invoke.MethodHandles.lookup().findStatic(
                                org.codehaus.groovy.vmplugin.v8.IndyInterface.class,
                                "bootstrap",
                                bootstrapType()
                        ),
                        null
                ).get();

            } catch (java.lang.ReflectiveOperationException failure) {
                // A ReflectiveOperationException from findStatic is turned into a LinkageError
                // first, because only that type can be stored in a slot.
                return (MethodHandle)CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure)).get();

            } catch (LinkageError failure) {
                return (MethodHandle)CallSiteLinkage.keep(1, null, failure).get();

            }
        } else {
            // If a lookup failure was stored earlier, get() rethrows it here. The calling helper
            // catches that LinkageError and stores it in its own slot too.
            return (MethodHandle)slot.get();

        }
    }

    /**
     * Describes (Lookup, String, MethodType, String, int) -> CallSite, the signature findStatic
     * needs for the bootstrap method.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, int.class);
    }

    /**
     * The call type shared by every block-style call whose receiver is the script and whose
     * argument is one closure.
     */
    private static java.lang.invoke.MethodType scriptClosureType() {
        return java.lang.invoke.MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric.class, Closure.class);
    }

    /**
     * Dispatches withPlugin on an untyped receiver, so the method is resolved against whatever
     * object getPluginManager returned.
     */
    private static Object callWithPlugin(Object pluginManager, String id, Closure action) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(2);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                withPluginType(),
                                "withPlugin",
                                0
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(2, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact(pluginManager, id, action);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType withPluginType() {
        return java.lang.invoke.MethodType.methodType(Object.class, Object.class, String.class, Closure.class);
    }

    /**
     * Linked with the kind "getProperty" instead of "invoke", so the site reads the pluginManager
     * property from the script.
     */
    private static Object getPluginManager(precompiled_DevHybridlabsFabric $scriptself) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(3);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        3,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "getProperty",
                                scriptType(),
                                "pluginManager",
                                12
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(3, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType scriptType() {
        return java.lang.invoke.MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric.class);
    }

    /**
     * Same script-and-closure pattern as callDependencies, but dispatching the name loom from slot
     * 4.
     */
    private static Object callLoom(precompiled_DevHybridlabsFabric $scriptself, Closure closure) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(4);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        4,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                scriptClosureType(),
                                "loom",
                                2
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(4, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself, closure);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Dispatches configurations with a closure from slot 5. The linking and failure handling match
     * the other script-and-closure helpers.
     */
    private static Object callConfigurations(precompiled_DevHybridlabsFabric $scriptself, Closure closure) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(5);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        5,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                scriptClosureType(),
                                "configurations",
                                2
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(5, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself, closure);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Dispatches artifacts with a closure from slot 6.
     */
    private static Object callArtifacts(precompiled_DevHybridlabsFabric $scriptself, Closure closure) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(6);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        6,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                scriptClosureType(),
                                "artifacts",
                                2
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(6, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself, closure);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The receiver is whatever listedIn returned, so collect is resolved on that object's runtime
     * type when the site links.
     */
    private static Object callCollect(Object mods, Closure transform) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(7);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        7,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                objectClosureType(),
                                "collect",
                                0
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(7, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact(mods, transform);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType objectClosureType() {
        return java.lang.invoke.MethodType.methodType(Object.class, Object.class, Closure.class);
    }

    /**
     * The receiver is the LocalMod class object itself. The call is resolved on that class with
     * the property value and the root directory as its two arguments.
     */
    private static Object callListedIn(Class localMod, Object localMods, Object rootDir) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(8);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        8,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                listedInType(),
                                "listedIn",
                                0
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(8, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact(localMod, localMods, rootDir);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType listedInType() {
        return java.lang.invoke.MethodType.methodType(Object.class, Class.class, Object.class, Object.class);
    }

    /**
     * Gradle's findProperty returns null for an undefined property. That null is passed to
     * listedIn unchanged; nothing here checks for it.
     */
    private static Object callFindProperty(precompiled_DevHybridlabsFabric $scriptself, String name) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(9);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        9,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                findPropertyType(),
                                "findProperty",
                                2
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(9, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself, name);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType findPropertyType() {
        return java.lang.invoke.MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric.class, String.class);
    }

    /**
     * Reads the rootDir property from the script through a getProperty site in slot 10.
     */
    private static Object getRootDir(precompiled_DevHybridlabsFabric $scriptself) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(10);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        10,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "getProperty",
                                scriptType(),
                                "rootDir",
                                12
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(10, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Hands the closure to configureEach on the remap configurations object, through slot 11.
     */
    private static Object callConfigureEach(Object configurations, Closure action) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(11);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        11,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                objectClosureType(),
                                "configureEach",
                                0
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(11, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact(configurations, action);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Unlike the other property reads, the receiver is typed as Object, so it uses objectType and
     * not scriptType.
     */
    private static Object getRemapConfigurations(Object loom) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(12);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        12,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "getProperty",
                                objectType(),
                                "remapConfigurations",
                                0
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(12, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact(loom);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType objectType() {
        return java.lang.invoke.MethodType.methodType(Object.class, Object.class);
    }

    /**
     * Reads loom as a property, returning the object. The loom call in slot 4 instead invokes it
     * as a block with a closure.
     */
    private static Object getLoom(precompiled_DevHybridlabsFabric $scriptself) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(13);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        13,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "getProperty",
                                scriptType(),
                                "loom",
                                12
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(13, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Last call site, slot 14; its result flows back out of run().
     */
    private static Object callPublishMods(precompiled_DevHybridlabsFabric $scriptself, Closure closure) {
        CallSiteLinkage slot = CallSiteLinkage.cells.get(14);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(
                        14,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                java.lang.invoke.MethodHandles.lookup(),
                                "invoke",
                                scriptClosureType(),
                                "publishMods",
                                2
                        ),
                        null
                );

            } catch (LinkageError failure) {
                slot = CallSiteLinkage.keep(14, null, failure);

            }
        }
        try {
            return ((CallSite)slot.get()).getTarget().invokeExact($scriptself, closure);

        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches each lazily linked call site; a linkage failure is kept and rethrown on every later use.
    private static final class CallSiteLinkage {
        /**
         * Fifteen slots cover the fourteen call sites plus the bootstrap handle in slot 1. Adding
         * a call site means adding a slot and raising this size.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(15);

        /**
         * Either a CallSite or a MethodHandle, depending on the slot; it is null when error is
         * set.
         */
        final Object value;

        /**
         * When this is not null, every get() on the entry throws it.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only if the slot is still empty. The stored entry is
         * then read back, so threads that link at the same moment all use whichever entry won,
         * even if their own result differed.
         */
        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        /**
         * Returns the linked value or rethrows the stored error. A failed slot therefore fails the
         * same way on every later call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with the given arguments, where arguments[2] must be the expected
         * MethodType. It returns the CallSite only if the site's target has exactly that type.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                final Object linked = bootstrap.invokeWithArguments(arguments);
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // For example, if dependencies is linked with scriptClosureType but the bootstrap
                // returns a target of type (Object, Closure) -> Object, the types differ and
                // linking fails here, not inside invokeExact.
                if (!((CallSite)linked).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return linked;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                // Checked exceptions, ClassCastException and WrongMethodTypeException are wrapped
                // in BootstrapMethodError, which is a LinkageError, so the callers can store them.
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return java.lang.invoke.MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError that a slot can store. A cause
         * that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(java.lang.ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError)failure.getCause();
            } else {
                // IncompatibleClassChangeError is the default. The instanceof checks below replace
                // it with a closer match, e.g. a NoSuchMethodException becomes a
                // NoSuchMethodError.
                LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
                if (failure instanceof java.lang.IllegalAccessException) {
                    error = new IllegalAccessError(failure.getMessage());
                }

                if (failure instanceof java.lang.NoSuchMethodException) {
                    error = new NoSuchMethodError(failure.getMessage());
                }

                if (failure instanceof java.lang.NoSuchFieldException) {
                    error = new NoSuchFieldError(failure.getMessage());
                }

                // The new error's cause is the inner cause when there is one, otherwise the
                // reflective exception itself, so the stack trace still leads back to the lookup.
                error.initCause((failure.getCause() != null) ? failure.getCause() : failure);
                return error;
            }
        }

        /**
         * The type parameter T is erased, so the cast does nothing at run time. The throwable is
         * thrown unchanged, checked exceptions included, and callers need no throws clause.
         */
        static <T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable failure) throws T {
            throw (T)failure;
        }
    }
}
