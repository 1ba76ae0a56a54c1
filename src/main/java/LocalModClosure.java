/*
 * Handles one mod entry: doCall reads the entry's dir property and calls includeBuild with that
 * value and a DependencySubstitutionClosure that shares the entry through a Reference. Both calls
 * are dynamic. Each private helper has CallLinkage link its cell on first use, then calls the
 * cell's CallSite target with invokeExact. CallLinkage keeps one static cell per call site plus
 * one for the IndyInterface bootstrap handle, all shared by every instance, and it stores a failed
 * link so later calls rethrow the same error.
 */
import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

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

public final class LocalModClosure extends Closure implements GeneratedClosure {
    /**
     * Filled on the first $getStaticMetaClass call. The field is not synchronized, so concurrent
     * first calls may each do the lookup before one write lands.
     */
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    public LocalModClosure(Object owner, Object thisObject) {
        super(owner, thisObject);
    }

    public Object doCall(Object mod) {
        // Wrapping the entry lets the closures built below, and the ones they build in turn, read
        // the same object through modRef.
        Reference<Object> modRef = new Reference<>(mod);
        // Arguments evaluate left to right, so dir (cell 1) is read before the substitution
        // closure is built, and includeBuild (cell 0) runs last with this closure as its receiver.
        return invokeIncludeBuild(this, getDir(modRef.get()), new DependencySubstitutionClosure(this, this.getThisObject(),
                modRef));
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != LocalModClosure.class) {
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

    private static Object invokeIncludeBuild(LocalModClosure $this, Object path, Closure<?> dependencySubstitution) {
        // Linking comes first because getCallSiteTarget dereferences cell 0 without a null check.
        // The static types (LocalModClosure, Object, Closure) returning Object must equal
        // localModCallType, or invokeExact throws WrongMethodTypeException.
        CallLinkage.checkCallSite(0, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(0).invokeExact($this, path, dependencySubstitution);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Object getDir(Object mod) {
        CallLinkage.checkCallSite(1, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(1).invokeExact(mod);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cells 0 and 1 hold the two call sites and cell 2 holds the bootstrap handle, hence the
     * length of 3. A new call site needs a longer array and a moved bootstrap index.
     */
    private static final class CallLinkage {
        // One cell per call site, plus a last cell for the IndyInterface bootstrap handle.
        private static final AtomicReferenceArray<CallLinkage> callLinkages;
        private final Object callSiteTarget;
        private final LinkageError linkageError;

        static {
            callLinkages = new AtomicReferenceArray<CallLinkage>(3);
        }

        private CallLinkage(Object callSiteTarget, LinkageError linkageError) {
            this.callSiteTarget = callSiteTarget;
            this.linkageError = linkageError;
        }

        private static void checkCallSite(int index, MethodHandles.Lookup lookup) {
            var ref = callLinkages.get(index);
            if (ref == null) {
                try {
                    // An index outside the switch throws ClassFormatError, which is a
                    // LinkageError, so it is caught and stored like any other link failure.
                    ref = setCallSiteTarget(index, switch (index) {
                        case 0 -> CallLinkage.bootstrapCallSite(lookup, localModCallType(), "invoke", "includeBuild", 2);
                        case 1 -> CallLinkage.bootstrapCallSite(lookup, objectCallType(), "getProperty", "dir", 0);
                        default -> throw new ClassFormatError();
                    });
                } catch (LinkageError linkageError) {
                    // Once stored, the failure is never retried: every later call for this cell
                    // rethrows this same error object.
                    ref = setCallSiteTarget(index, linkageError);
                }
            }
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
        }

        private static CallLinkage setCallSiteTarget(int index, Object callSiteTarget) {
            // compareAndSet stores only into an empty cell. When two threads link the same site at
            // once, the first store wins, both threads return that entry, and the other CallSite
            // is dropped.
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
                // arguments are lookup, callKind, callType, name and flags, so arguments[2] is the
                // requested MethodType. This check ensures that a later invokeExact with that type
                // matches.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Non-Error throwables are wrapped in BootstrapMethodError, which is itself a
                // LinkageError, so checkCallSite caches them like other link failures.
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
            var ref = callLinkages.get(2);
            if (ref == null) {
                try {
                    MethodHandles.Lookup lookup = MethodHandles.lookup();
                    Class<?> ownerClass = IndyInterface.class;
                    String name = "bootstrap";
                    MethodType mt = MethodType.methodType(CallSite.class,
                            new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class});
                    bootstrapMethod = lookup.findStatic(ownerClass, name, mt);
                    ref = setCallSiteTarget(2, bootstrapMethod);
                } catch (ReflectiveOperationException reflectiveOperationException) {
                    ref = setCallSiteTarget(2, CallLinkage.mapReflectiveOperationException(reflectiveOperationException));
                } catch (LinkageError linkageError) {
                    ref = setCallSiteTarget(2, linkageError);
                }
            }
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
            return (MethodHandle) ref.callSiteTarget;
        }

        private static LinkageError mapReflectiveOperationException(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is. Otherwise the exception type picks the
            // error: a NoSuchMethodException without a cause becomes a NoSuchMethodError with the
            // same message and the exception itself as cause, and unlisted types become
            // IncompatibleClassChangeError.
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
            return ((CallSite) callLinkages.get(index).callSiteTarget).getTarget();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased, so the original throwable is thrown unchanged, checked or
            // not. The RuntimeException return type only lets callers write throw pass(t), and the
            // method never returns.
            throw (T) throwable;
        }

        private static MethodType objectCallType() {
            return MethodType.methodType(Object.class, Object.class);
        }

        private static MethodType localModCallType() {
            return MethodType.methodType(Object.class, LocalModClosure.class, Object.class, Closure.class);
        }

    }
}
