import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.transform.Generated;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.vmplugin.v8.IndyInterface;

/**
 * Called for each plugin request. A request for the Kotlin JVM plugin that names no version gets
 * the kotlin_version Gradle property; any other request is left as it is.
 */
public final class PluginClosure extends Closure implements GeneratedClosure {
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    public PluginClosure(Object owner, Object thisObject) {
        super(owner, thisObject);
    }

    public Object doCall(Object it) {
        if (ScriptBytecodeAdapter.compareEqual(getId(getId(getRequested(this))), "org.jetbrains.kotlin.jvm")
                && ScriptBytecodeAdapter.compareEqual(getVersion(getRequested(this)), null)) {
            return invokeUseVersion(this, invokeGet(invokeGradleProperty(getProviders(this), "kotlin_version")));
        }
        return null;
    }

    @Generated
    public Object doCall() {
        return doCall(null);
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != PluginClosure.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info = $staticClassInfo;
        if (info == null) {
            $staticClassInfo = info = ClassInfo.getClassInfo(getClass());
        }
        return info.getMetaClass();
    }

    public MethodHandles.Lookup $getLookup() {
        return MethodHandles.lookup();
    }

    private static Object getRequested(PluginClosure $this) {
        CallLinkage.checkCallSite(0, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(0).invokeExact($this);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object getId(Object requested) {
        CallLinkage.checkCallSite(1, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(1).invokeExact(requested);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object getVersion(Object requested) {
        CallLinkage.checkCallSite(2, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(2).invokeExact(requested);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object invokeUseVersion(PluginClosure $this, Object version) {
        CallLinkage.checkCallSite(3, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(3).invokeExact($this, version);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object invokeGet(Object provider) {
        CallLinkage.checkCallSite(4, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(4).invokeExact(provider);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object invokeGradleProperty(Object providers, String name) {
        CallLinkage.checkCallSite(5, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(5).invokeExact(providers, name);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object getProviders(PluginClosure $this) {
        CallLinkage.checkCallSite(6, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(6).invokeExact($this);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static final class CallLinkage {
        // One cell per call site, plus a last cell for the IndyInterface bootstrap handle.
        private static final AtomicReferenceArray<CallLinkage> callLinkages;
        private final Object callSiteTarget;
        private final LinkageError linkageError;

        static {
            // Cells 0 to 6 are the sites in checkCallSite, and cell 7 is the bootstrap handle.
            callLinkages = new AtomicReferenceArray<CallLinkage>(8);
        }

        private CallLinkage(Object callSiteTarget, LinkageError linkageError) {
            this.callSiteTarget = callSiteTarget;
            this.linkageError = linkageError;
        }

        /**
         * Each caller passes MethodHandles.lookup() taken inside PluginClosure, so sites link
         * with this class's access.
         */
        private static void checkCallSite(int index, MethodHandles.Lookup lookup) {
            var ref = callLinkages.get(index);
            if (ref == null) {
                try {
                    ref = setCallSiteTarget(index, switch (index) {
                        case 0 -> CallLinkage.bootstrapCallSite(lookup, pluginCallType(), "getProperty", "requested", 8);
                        case 1 -> CallLinkage.bootstrapCallSite(lookup, objectCallType(), "getProperty", "id", 0);
                        case 2 -> CallLinkage.bootstrapCallSite(lookup, objectCallType(), "getProperty", "version", 0);
                        case 3 -> CallLinkage.bootstrapCallSite(lookup, pluginObjectCallType(), "invoke", "useVersion", 2);
                        case 4 -> CallLinkage.bootstrapCallSite(lookup, objectCallType(), "invoke", "get", 0);
                        case 5 -> CallLinkage.bootstrapCallSite(lookup, objectStringCallType(), "invoke", "gradleProperty", 0);
                        case 6 -> CallLinkage.bootstrapCallSite(lookup, pluginCallType(), "getProperty", "providers", 8);
                        default -> throw new ClassFormatError();
                    });
                } catch (LinkageError linkageError) {
                    ref = setCallSiteTarget(index, linkageError);
                }
            }
            // Failed links are cached too, so later calls rethrow the same error without
            // bootstrapping again.
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
        }

        private static CallLinkage setCallSiteTarget(int index, Object callSiteTarget) {
            // compareAndSet keeps the first stored link for an index. A racing thread returns the
            // winner's, so all callers see one call site or one error.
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
                // arguments[2] is the call type. An exact match is required because the helpers
                // use invokeExact.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) site;
            } catch (Error error) {
                // Errors pass through unchanged. Other throwables become a BootstrapMethodError,
                // which is then cached.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static Object linkConstant(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                MethodType mt = bootstrapMethod.type();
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

        private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, MethodType callType, String callKind,
                String name, int flags) {
            MethodHandle bootstrapMethod = CallLinkage.methodHandleBootstrap();
            return CallLinkage.linkCallSite(bootstrapMethod, lookup, callKind, callType, name, flags);
        }

        private static MethodHandle methodHandleBootstrap() {
            MethodHandle bootstrapMethod;
            // Cell 7 caches the bootstrap handle or the error from finding it, so the lookup
            // happens once.
            var ref = callLinkages.get(7);
            if (ref == null) {
                try {
                    MethodHandles.Lookup lookup = MethodHandles.lookup();
                    Class<?> ownerClass = IndyInterface.class;
                    String name = "bootstrap";
                    MethodType mt = MethodType.methodType(CallSite.class,
                            new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class});
                    bootstrapMethod = lookup.findStatic(ownerClass, name, mt);
                    ref = setCallSiteTarget(7, bootstrapMethod);
                } catch (ReflectiveOperationException reflectiveOperationException) {
                    ref = setCallSiteTarget(7, CallLinkage.mapReflectiveOperationException(reflectiveOperationException));
                } catch (LinkageError linkageError) {
                    ref = setCallSiteTarget(7, linkageError);
                }
            }
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
            return (MethodHandle) ref.callSiteTarget;
        }

        private static LinkageError mapReflectiveOperationException(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is. Other exceptions map by type, with
            // IncompatibleClassChangeError as the fallback.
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
            // Valid only after checkCallSite(index) has returned normally, because the cell is
            // null until then.
            return ((CallSite) callLinkages.get(index).callSiteTarget).getTarget();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Rethrows checked throwables unwrapped. The return type only lets callers write throw
            // pass(...).
            throw (T) throwable;
        }

        private static MethodType objectCallType() {
            return MethodType.methodType(Object.class, Object.class);
        }

        private static MethodType pluginCallType() {
            return MethodType.methodType(Object.class, PluginClosure.class);
        }

        private static MethodType pluginObjectCallType() {
            return MethodType.methodType(Object.class, PluginClosure.class, Object.class);
        }

        private static MethodType objectStringCallType() {
            return MethodType.methodType(Object.class, Object.class, String.class);
        }

    }
}
