import groovy.lang.Closure;
import groovy.lang.GString;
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
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.vmplugin.v8.IndyInterface;

public final class precompiled_DevHybridlabsFabric$_run_closure7$_closure17 extends Closure implements GeneratedClosure {
    private Reference localMods;
    private Reference modDependencies;
    private Reference remap;

    public precompiled_DevHybridlabsFabric$_run_closure7$_closure17(Object owner, Object thisObject, Reference localMods, Reference modDependencies, Reference remap){
        super(owner, thisObject);
        this.localMods = localMods;
        this.modDependencies = modDependencies;
        this.remap = remap;
    }
    // A dependency whose "group:name" is a local mod is moved to the remap's target configuration
    public Object doCall(Object it) throws Throwable {
        Reference itR = new Reference(it);

        if (!ScriptBytecodeAdapter.isCase(invokeToString(new GStringImpl(new Object[] { getGroup(itR.get()), getName(itR.get()) }, new String[] { "",":","" })), localMods.get())){
            return null;
        } else {
            removeFrom(modDependencies.get(),itR.get());
            invokeCapabilities(itR.get(),new precompiled_DevHybridlabsFabric$_run_closure7$_closure17$_closure18(this,this.getThisObject(),itR));
            return invokeAdd(getDependencies(this), invokeGet(getTargetConfigurationName(remap.get())), itR.get());
        }
    }
    @Generated
    public Object getLocalMods(){
        return localMods.get();
    }
    @Generated
    public Object getModDependencies(){
        return modDependencies.get();
    }
    @Generated
    public Object getRemap(){
        return remap.get();
    }
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    protected MetaClass $getStaticMetaClass() {
        if(this.getClass() != precompiled_DevHybridlabsFabric$_run_closure7$_closure17.class){
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo cInfo = $staticClassInfo;
        if(cInfo == null){
            $staticClassInfo = cInfo = ClassInfo.getClassInfo(this.getClass());
        }
        return cInfo.getMetaClass();
    }

    public MethodHandles.Lookup $getLookup() {
        return MethodHandles.lookup();
    }

    private static Object invokeToString(GString gString) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    0,
                    CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "invoke",
                        gStringToObjectType(),
                        "toString",
                        0
                    ),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(gString);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IndyInterface.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class });
    }

    private static MethodType gStringToObjectType() {
        return MethodType.methodType(Object.class, new Class[] { GString.class });
    }

    private static MethodType objectToObjectType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class });
    }

    private static Object getGroup(Object dependency) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    2,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "getProperty", objectToObjectType(), "group", 0),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(dependency);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static Object getName(Object dependency) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    3,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "getProperty", objectToObjectType(), "name", 0),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(dependency);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static Object removeFrom(Object dependencies, Object dependency) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    4,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "invoke", twoObjectsType(), "remove", 0),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(dependencies, dependency);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType twoObjectsType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class, Object.class });
    }

    private static Object invokeCapabilities(Object dependency, Closure closure) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    5,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "invoke", objectClosureType(), "capabilities", 0),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(dependency, closure);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType objectClosureType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class, Closure.class });
    }

    private static Object invokeAdd(Object dependencies, Object configurationName, Object dependency) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    6,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "invoke", threeObjectsType(), "add", 0),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(dependencies, configurationName, dependency);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType threeObjectsType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class, Object.class, Object.class });
    }

    private static Object getDependencies(precompiled_DevHybridlabsFabric$_run_closure7$_closure17 closure) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    7,
                    CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "getProperty",
                        closureToObjectType(),
                        "dependencies",
                        8
                    ),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(closure);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType closureToObjectType() {
        return MethodType.methodType(Object.class, new Class[] { precompiled_DevHybridlabsFabric$_run_closure7$_closure17.class });
    }

    private static Object invokeGet(Object provider) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    8,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "invoke", objectToObjectType(), "get", 0),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(provider);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static Object getTargetConfigurationName(Object remap) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    9,
                    CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "getProperty",
                        objectToObjectType(),
                        "targetConfigurationName",
                        0
                    ),
                    null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(remap);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrapMethod, Object ... bootstrapArguments) {
            try {
                Object registered = bootstrapMethod.invokeWithArguments(bootstrapArguments);
                if (!(registered instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) registered).getTarget().type().equals(bootstrapArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return registered;
            } catch (Error linkError) {
                throw linkError;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object ... bootstrapArguments) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) bootstrapArguments[2]).invoke(bootstrapMethod.invokeWithArguments(bootstrapArguments));
            } catch (Error linkError) {
                throw linkError;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
