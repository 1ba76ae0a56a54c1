/*
 * Runs a script in two steps. First it passes a PluginClosure to eachPlugin on
 * pluginManagement.resolutionStrategy. Then it passes the local_mods Gradle property and
 * settingsDir to LocalMod's listedIn and calls each on the result with a LocalModClosure. Every
 * property read and method call goes through a private helper, which links one CallLinkage cell on
 * first use and invokes that cell's CallSite target with invokeExact. Cells 0 to 8 are the nine
 * call sites and cell 9 is the IndyInterface bootstrap handle, all static and shared by every
 * script instance.
 */
import dev.hybridlabs.gradle.LocalMod;

import groovy.lang.Closure;
import groovy.lang.MetaClass;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.vmplugin.v8.IndyInterface;
import org.gradle.groovy.scripts.DefaultScript;

public class precompiled_DevHybridlabsMultiloader extends DefaultScript {
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    @Override
    public Object run() {
        // This step runs first, so the plugin step completes before any local mod is handled.
        // Innermost calls evaluate first: pluginManagement (cell 2), then resolutionStrategy (cell
        // 1), then eachPlugin (cell 0).
        invokeEachPlugin(getResolutionStrategy(getPluginManagement(this)),
                new PluginClosure(this, this));
        // Evaluation order is providers (cell 7), gradleProperty("local_mods") (cell 6), orNull
        // (cell 5) and settingsDir (cell 8), then listedIn (cell 4), then each (cell 3). orNull
        // reads the property value in its nullable form. The script returns whatever each returns.
        return invokeEachLocalMod(invokeListedIn(LocalMod.class,
                invokeOrNull(invokeGradleProperty(getProviders(this), "local_mods")),
                getSettingsDir(this)), new LocalModClosure(this, this));
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != precompiled_DevHybridlabsMultiloader.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info = $staticClassInfo;
        if (info == null) {
            $staticClassInfo = info = ClassInfo.getClassInfo(getClass());
        }
        return info.getMetaClass();
    }

    /**
     * Static here, unlike the closures' instance method, because CallLinkage.bootstrapCallSite
     * calls it without an instance. It yields a lookup whose lookup class is this script class,
     * and every call site is linked with that lookup.
     */
    public static MethodHandles.Lookup $getLookup() {
        return MethodHandles.lookup();
    }

    private static Object invokeEachPlugin(Object resolutionStrategy, Closure<?> closure) {
        // There is no lookup argument because bootstrapCallSite obtains it from $getLookup.
        CallLinkage.checkCallSite(0);
        try {
            // invokeExact requires (Object, Closure) returning Object, which matches
            // objectClosureCallType for cell 0.
            return CallLinkage.getCallSiteTarget(0).invokeExact(resolutionStrategy, closure);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object getResolutionStrategy(Object pluginManagement) {
        CallLinkage.checkCallSite(1);
        try {
            return CallLinkage.getCallSiteTarget(1).invokeExact(pluginManagement);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Reads on the script itself (cells 2, 7 and 8) type the receiver as this script class,
     * matching scriptCallType, and are linked with flags 12 instead of 0.
     */
    private static Object getPluginManagement(precompiled_DevHybridlabsMultiloader devHybridlabsMultiloader) {
        CallLinkage.checkCallSite(2);
        try {
            return CallLinkage.getCallSiteTarget(2).invokeExact(devHybridlabsMultiloader);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object invokeEachLocalMod(Object mods, Closure<?> closure) {
        CallLinkage.checkCallSite(3);
        try {
            return CallLinkage.getCallSiteTarget(3).invokeExact(mods, closure);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * The receiver is the Class object LocalMod, and the property value and settingsDir are the
     * two arguments. The Class parameter type must stay, since classObjectObjectCallType starts
     * with Class.
     */
    private static Object invokeListedIn(Class localMod, Object localMods, Object settingsDir) {
        CallLinkage.checkCallSite(4);
        try {
            return CallLinkage.getCallSiteTarget(4).invokeExact(localMod, localMods, settingsDir);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object invokeOrNull(Object provider) {
        CallLinkage.checkCallSite(5);
        try {
            return CallLinkage.getCallSiteTarget(5).invokeExact(provider);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 6 is typed (Object, String) returning Object. If only this name parameter were changed
     * to Object and objectStringCallType stayed as it is, every call would throw
     * WrongMethodTypeException from invokeExact.
     */
    private static Object invokeGradleProperty(Object providers, String name) {
        CallLinkage.checkCallSite(6);
        try {
            return CallLinkage.getCallSiteTarget(6).invokeExact(providers, name);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object getProviders(precompiled_DevHybridlabsMultiloader devHybridlabsMultiloader) {
        CallLinkage.checkCallSite(7);
        try {
            return CallLinkage.getCallSiteTarget(7).invokeExact(devHybridlabsMultiloader);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object getSettingsDir(precompiled_DevHybridlabsMultiloader devHybridlabsMultiloader) {
        CallLinkage.checkCallSite(8);
        try {
            return CallLinkage.getCallSiteTarget(8).invokeExact(devHybridlabsMultiloader);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * The length of 10 covers nine call sites plus the bootstrap cell at index 9. The switch in
     * checkCallSite, the indices in the helpers and the index in methodHandleBootstrap must all
     * agree.
     */
    private static final class CallLinkage {
        // One cell per call site, plus a last cell for the IndyInterface bootstrap handle.
        private static final AtomicReferenceArray<CallLinkage> callLinkages;
        private final Object callSiteTarget;
        private final LinkageError linkageError;

        static {
            callLinkages = new AtomicReferenceArray<CallLinkage>(10);
        }

        private CallLinkage(Object callSiteTarget, LinkageError linkageError) {
            this.callSiteTarget = callSiteTarget;
            this.linkageError = linkageError;
        }

        private static void checkCallSite(int index) {
            var ref = callLinkages.get(index);
            if (ref == null) {
                try {
                    // Cases 1, 2, 5, 7 and 8 link property reads, which take only the receiver.
                    // Cases 0, 3, 4 and 6 link method calls, which take the receiver plus
                    // arguments.
                    ref = setCallSiteTarget(index, switch (index) {
                        case 0 -> CallLinkage.bootstrapCallSite(objectClosureCallType(), "invoke", "eachPlugin", 0);
                        case 1 -> CallLinkage.bootstrapCallSite(objectCallType(), "getProperty", "resolutionStrategy", 0);
                        case 2 -> CallLinkage.bootstrapCallSite(scriptCallType(), "getProperty", "pluginManagement", 12);
                        case 3 -> CallLinkage.bootstrapCallSite(objectClosureCallType(), "invoke", "each", 0);
                        case 4 -> CallLinkage.bootstrapCallSite(classObjectObjectCallType(), "invoke", "listedIn", 0);
                        case 5 -> CallLinkage.bootstrapCallSite(objectCallType(), "getProperty", "orNull", 0);
                        case 6 -> CallLinkage.bootstrapCallSite(objectStringCallType(), "invoke", "gradleProperty", 0);
                        case 7 -> CallLinkage.bootstrapCallSite(scriptCallType(), "getProperty", "providers", 12);
                        case 8 -> CallLinkage.bootstrapCallSite(scriptCallType(), "getProperty", "settingsDir", 12);
                        default -> throw new ClassFormatError();
                    });
                } catch (LinkageError linkageError) {
                    // The failure stays in the cell, so every later run that reaches this call
                    // site rethrows it without linking again.
                    ref = setCallSiteTarget(index, linkageError);
                }
            }
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
        }

        private static CallLinkage setCallSiteTarget(int index, Object callSiteTarget) {
            // The first store into an empty cell wins. A thread that loses the race gets the
            // winner's entry back and uses that one.
            callLinkages.compareAndSet(index, null, new CallLinkage(callSiteTarget, null));
            return callLinkages.get(index);
        }

        private static CallLinkage setCallSiteTarget(int index, LinkageError linkageError) {
            callLinkages.compareAndSet(index, null, new CallLinkage(null, linkageError));
            return callLinkages.get(index);
        }

        private static CallSite linkCallSite(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                Object site = bootstrapMethod.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is callType here as well, because bootstrapCallSite passes lookup,
                // callKind, callType, name and flags in that order.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static Object linkConstant(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                MethodType mt = bootstrapMethod.type();
                // Requires a bootstrap that takes at least two parameters with a Lookup first. The
                // result then passes through an identity handle for the class in arguments[2],
                // which converts it to that type or fails and is wrapped below.
                if (mt.parameterCount() < 2 || mt.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrapMethod.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static CallSite bootstrapCallSite(MethodType callType, String callKind, String name, int flags) {
            MethodHandle bootstrapMethod = CallLinkage.methodHandleBootstrap();
            // Member access for every call site is resolved with this script class's lookup.
            return CallLinkage.linkCallSite(bootstrapMethod, precompiled_DevHybridlabsMultiloader.$getLookup(), callKind,
                    callType, name, flags);
        }

        private static MethodHandle methodHandleBootstrap() {
            MethodHandle bootstrapMethod;
            // Cell 9 caches the handle to IndyInterface.bootstrap, with signature (Lookup, String,
            // MethodType, String, int) returning CallSite. A stored failure here makes every later
            // link attempt throw the same error.
            var ref = callLinkages.get(9);
            if (ref == null) {
                try {
                    MethodHandles.Lookup lookup = MethodHandles.lookup();
                    Class<?> ownerClass = IndyInterface.class;
                    String name = "bootstrap";
                    MethodType mt = MethodType.methodType(CallSite.class,
                            new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class});
                    bootstrapMethod = lookup.findStatic(ownerClass, name, mt);
                    ref = setCallSiteTarget(9, bootstrapMethod);
                } catch (ReflectiveOperationException reflectiveOperationException) {
                    ref = setCallSiteTarget(9, CallLinkage.mapReflectiveOperationException(reflectiveOperationException));
                } catch (LinkageError linkageError) {
                    ref = setCallSiteTarget(9, linkageError);
                }
            }
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
            return (MethodHandle) ref.callSiteTarget;
        }

        private static LinkageError mapReflectiveOperationException(ReflectiveOperationException exception) {
            // A LinkageError cause is reused directly; any other reflective failure becomes the
            // matching LinkageError subtype so it can be cached in cell 9.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError mappedError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                mappedError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                mappedError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                mappedError = new NoSuchFieldError(exception.getMessage());
            }
            if (exception.getCause() == null) {
                mappedError.initCause(exception);
            } else {
                mappedError.initCause(exception.getCause());
            }
            return mappedError;
        }

        private static MethodHandle getCallSiteTarget(int index) {
            // Reads the site's current target on every call, so if the call site is later switched
            // to another target, that target is used.
            return ((CallSite) callLinkages.get(index).callSiteTarget).getTarget();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Throws the original throwable unchanged despite the declared return type, so callers
            // keep the exact exception.
            throw (T) throwable;
        }

        private static MethodType scriptCallType() {
            return MethodType.methodType(Object.class, precompiled_DevHybridlabsMultiloader.class);
        }

        /**
         * Used for property reads whose receiver type is unknown statically (cells 1 and 5).
         */
        private static MethodType objectCallType() {
            return MethodType.methodType(Object.class, Object.class);
        }

        private static MethodType objectClosureCallType() {
            return MethodType.methodType(Object.class, Object.class, Closure.class);
        }

        private static MethodType classObjectObjectCallType() {
            return MethodType.methodType(Object.class, Class.class, Object.class, Object.class);
        }

        private static MethodType objectStringCallType() {
            return MethodType.methodType(Object.class, Object.class, String.class);
        }

    }
}
