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

public final class precompiled_DevHybridlabsFabric$_run_closure5 extends Closure implements GeneratedClosure {
  private static ClassInfo staticClassInfo;
  public static transient boolean __$stMC;

  public precompiled_DevHybridlabsFabric$_run_closure5(Object owner, Object thisObject) {
    super(owner, thisObject);
  }

  public Object doCall(Object it) {
    return callDevElements(this, callNamed(getTasks(this), "jar"));
  }

  @Generated
  public Object doCall() {
    return this.doCall(null);
  }

  protected MetaClass $getStaticMetaClass() {
    if (this.getClass() != precompiled_DevHybridlabsFabric$_run_closure5.class) return ScriptBytecodeAdapter.initMetaClass(this);
    else {
      ClassInfo info;
      return ((info = staticClassInfo) == null ? (staticClassInfo = info = ClassInfo.getClassInfo(this.getClass())) : info).getMetaClass();
    }
  }

  public MethodHandles.Lookup $getLookup() {
    return MethodHandles.lookup();
  }

  private static Object callDevElements(precompiled_DevHybridlabsFabric$_run_closure5 target, Object artifact) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "invoke", devElementsType(), "devElements", 2), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }

    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(target, artifact);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(IndyInterface.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE);
  }

  private static MethodType devElementsType() {
    return MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure5.class, Object.class);
  }

  private static Object callNamed(Object target, String name) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "invoke", namedType(), "named", 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }

    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(target, name);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType namedType() {
    return MethodType.methodType(Object.class, Object.class, String.class);
  }

  private static Object getTasks(precompiled_DevHybridlabsFabric$_run_closure5 target) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getProperty", propertyType(), "tasks", 8), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }

    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType propertyType() {
    return MethodType.methodType(Object.class, precompiled_DevHybridlabsFabric$_run_closure5.class);
  }

  // Lazily linked call sites, one cell per dynamic call; a linkage failure is cached and rethrown.
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(4);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (this.error != null) throw this.error;
      else return this.value;
    }

    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite)) throw new ClassCastException();
        else if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
        else return site;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2) throw new BootstrapMethodError();
        else if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        else return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException cause) {
      LinkageError result;
      if (cause.getCause() instanceof LinkageError) result = (LinkageError) cause.getCause();
      else {
        LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());

        if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());

        if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());

        error.initCause(cause.getCause() == null ? cause : cause.getCause());
        result = error;
      }

      return result;
    }

    // Rethrows any throwable without declaring it as checked.
    static <ExType extends Throwable> RuntimeException pass(Throwable cause) throws ExType {
      throw (ExType) cause;
    }
  }
}
