import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;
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

public final class DependencySubstitutionClosure extends Closure implements GeneratedClosure {
    private Reference<Object> mod;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    public DependencySubstitutionClosure(Object owner, Object thisObject, Reference<Object> mod) {
        super(owner, thisObject);
        this.mod = mod;
    }

    public Object doCall(Object it) {
        return invokeDependencySubstitution(this, new LoaderListClosure(this, this.getThisObject(), mod));
    }

    @Generated
    public Object getMod() {
        return mod.get();
    }

    @Generated
    public Object doCall() {
        return doCall(null);
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != DependencySubstitutionClosure.class) {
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

    private static Object invokeDependencySubstitution(DependencySubstitutionClosure $this, Closure<?> closure) {
        CallLinkage.checkCallSite(0, MethodHandles.lookup());
        try {
            return CallLinkage.getCallSiteTarget(0).invokeExact($this, closure);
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
            callLinkages = new AtomicReferenceArray<CallLinkage>(2);
        }

        private CallLinkage(Object callSiteTarget, LinkageError linkageError) {
            this.callSiteTarget = callSiteTarget;
            this.linkageError = linkageError;
        }

        private static void checkCallSite(int index, MethodHandles.Lookup lookup) {
            var ref = callLinkages.get(index);
            if (ref == null) {
                try {
                    ref = setCallSiteTarget(index, switch (index) {
                        case 0 -> CallLinkage.bootstrapCallSite(lookup, closureClosureCallType(), "invoke",
                                "dependencySubstitution", 2);
                        default -> throw new ClassFormatError();
                    });
                } catch (LinkageError linkageError) {
                    ref = setCallSiteTarget(index, linkageError);
                }
            }
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
        }

        private static CallLinkage setCallSiteTarget(int index, Object callSiteTarget) {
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
            var ref = callLinkages.get(1);
            if (ref == null) {
                try {
                    MethodHandles.Lookup lookup = MethodHandles.lookup();
                    Class<?> ownerClass = IndyInterface.class;
                    String name = "bootstrap";
                    MethodType mt = MethodType.methodType(CallSite.class,
                            new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class});
                    bootstrapMethod = lookup.findStatic(ownerClass, name, mt);
                    ref = setCallSiteTarget(1, bootstrapMethod);
                } catch (ReflectiveOperationException reflectiveOperationException) {
                    ref = setCallSiteTarget(1, CallLinkage.mapReflectiveOperationException(reflectiveOperationException));
                } catch (LinkageError linkageError) {
                    ref = setCallSiteTarget(1, linkageError);
                }
            }
            if (ref.linkageError != null) {
                throw ref.linkageError;
            }
            return (MethodHandle) ref.callSiteTarget;
        }

        private static LinkageError mapReflectiveOperationException(ReflectiveOperationException exception) {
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
            throw (T) throwable;
        }

        private static MethodType closureClosureCallType() {
            return MethodType.methodType(Object.class, DependencySubstitutionClosure.class, Closure.class);
        }

    }
}
