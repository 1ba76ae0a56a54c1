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
import org.gradle.api.attributes.Bundling;
import org.gradle.api.attributes.Category;
import org.gradle.api.attributes.LibraryElements;
import org.gradle.api.attributes.Usage;

public final class precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 extends Closure implements GeneratedClosure {
    private static ClassInfo staticClassInfo;
    public static transient boolean __$stMC;

    public precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16(Object owner, Object thisObject) {
        super(owner, thisObject);
    }

    public Object doCall(Object it) {
        setUsageAttribute(this, getUsageAttributeKey(Usage.class), callNamedUsage(getObjects(this), Usage.class, getJavaRuntimeUsage(Usage.class)));
        setCategoryAttribute(this, getCategoryAttributeKey(Category.class), callNamedCategory(getCategoryObjects(this), Category.class, getLibraryCategory(Category.class)));
        setLibraryElementsAttribute(this, getLibraryElementsAttributeKey(LibraryElements.class), callNamedLibraryElements(getLibraryElementsObjects(this), LibraryElements.class, getJarLibraryElements(LibraryElements.class)));
        return setBundlingAttribute(this, getBundlingAttributeKey(Bundling.class), callNamedBundling(getBundlingObjects(this), Bundling.class, getExternalBundling(Bundling.class))); // type is Bundling
    }

    @Generated
    public Object doCall() {
        return doCall(null);
    }

    protected MetaClass $getStaticMetaClass() {
        if (this.getClass() != precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class) return ScriptBytecodeAdapter.initMetaClass(this);
        ClassInfo classInfo = staticClassInfo;
        if (classInfo == null) {
            classInfo = ClassInfo.getClassInfo(this.getClass());
            staticClassInfo = classInfo;
        }

        return classInfo.getMetaClass();
    }

    public MethodHandles.Lookup $getLookup() {
        return MethodHandles.lookup();
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(21);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            if (error != null) throw error;
            return value;
        }
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((java.lang.Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
    }

    private static Object setUsageAttribute(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this, Object key, Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class, Object.class, Object.class),
                    "attribute",
                    2
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(0, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this, key, value);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IndyInterface.class, "bootstrap", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class)), null);
        } catch (ReflectiveOperationException e) { linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e)); }
        catch (LinkageError le) { linkage = CallSiteLinkage.keep(1, null, le); }
        return (MethodHandle)linkage.get();
    }

    private static Object getUsageAttributeKey(java.lang.Class usage) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "USAGE_ATTRIBUTE",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(2, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(usage);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object callNamedUsage(Object objects, java.lang.Class type, Object name) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, Object.class, java.lang.Class.class, Object.class),
                    "named",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(3, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(objects, type, name);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getObjects(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class),
                    "objects",
                    8
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(4, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getJavaRuntimeUsage(java.lang.Class usage) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "JAVA_RUNTIME",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(5, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(usage);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object setCategoryAttribute(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this, Object key, Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class, Object.class, Object.class),
                    "attribute",
                    2
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(6, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this, key, value);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getCategoryAttributeKey(java.lang.Class category) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "CATEGORY_ATTRIBUTE",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(7, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(category);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object callNamedCategory(Object objects, java.lang.Class type, Object name) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, Object.class, java.lang.Class.class, Object.class),
                    "named",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(8, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(objects, type, name);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getCategoryObjects(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class),
                    "objects",
                    8
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(9, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getLibraryCategory(java.lang.Class category) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "LIBRARY",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(10, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(category);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object setLibraryElementsAttribute(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this, Object key, Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class, Object.class, Object.class),
                    "attribute",
                    2
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(11, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this, key, value);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getLibraryElementsAttributeKey(java.lang.Class libraryElements) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "LIBRARY_ELEMENTS_ATTRIBUTE",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(12, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(libraryElements);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object callNamedLibraryElements(Object objects, java.lang.Class type, Object name) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, Object.class, java.lang.Class.class, Object.class),
                    "named",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(13, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(objects, type, name);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getLibraryElementsObjects(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class),
                    "objects",
                    8
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(14, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getJarLibraryElements(java.lang.Class libraryElements) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "JAR",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(15, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(libraryElements);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object setBundlingAttribute(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this, Object key, Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class, Object.class, Object.class),
                    "attribute",
                    2
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(16, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this, key, value);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getBundlingAttributeKey(java.lang.Class bundling) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "BUNDLING_ATTRIBUTE",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(17, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(bundling);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object callNamedBundling(Object objects, java.lang.Class type, Object name) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "invoke",
                    MethodType.methodType(Object.class, Object.class, java.lang.Class.class, Object.class),
                    "named",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(18, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(objects, type, name);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getBundlingObjects(precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16 _this) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure4$_closure15$_closure16.class),
                    "objects",
                    8
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(19, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }

    private static Object getExternalBundling(java.lang.Class bundling) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) try {
            linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "getProperty",
                    MethodType.methodType(Object.class, java.lang.Class.class),
                    "EXTERNAL",
                    0
            ), null);
        } catch (LinkageError le) { linkage = CallSiteLinkage.keep(20, null, le); }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(bundling);
        } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
    }
}
