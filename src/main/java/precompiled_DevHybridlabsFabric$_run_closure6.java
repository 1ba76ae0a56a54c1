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

public final class precompiled_DevHybridlabsFabric$_run_closure6
extends Closure
implements GeneratedClosure {
    private static ClassInfo staticClassInfo;
    public static transient boolean __$stMC;

    public precompiled_DevHybridlabsFabric$_run_closure6(Object owner, Object thisObject) {
        super(owner, thisObject);
    }

    public Object doCall(Object it) {
        return precompiled_DevHybridlabsFabric$_run_closure6.callModule(it, "fabric");
    }

    @Generated
    public Object doCall() {
        return this.doCall(null);
    }

    protected MetaClass $getStaticMetaClass() {
        if (this.getClass() != precompiled_DevHybridlabsFabric$_run_closure6.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo classInfo = staticClassInfo;
        if (classInfo == null) {
            staticClassInfo = classInfo = ClassInfo.getClassInfo(this.getClass());
        }
        return classInfo.getMetaClass();
    }

    public MethodHandles.Lookup $getLookup() {
        return MethodHandles.lookup();
    }

   private static Object callModule(Object mod, String loader) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "invoke", invokeType(), "module", 0), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }
      try {
         return ((CallSite)linked.get()).getTarget().invokeExact(mod, loader);
      } catch (Throwable th) {
         throw CallLinkage.pass(th);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(IndyInterface.class, "bootstrap", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE);
   }

   private static MethodType invokeType() {
      return MethodType.methodType(Object.class, Object.class, String.class);
   }

   private static final class CallLinkage {
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(2);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(final int id, Object value, LinkageError error) {
         cells.compareAndSet(id, null, new CallLinkage(value, error));
         return cells.get(id);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else return this.value;
      }

      static Object site(MethodHandle bsm, final Object... args) {
         try {
            Object result = bsm.invokeWithArguments(args);
            if (result instanceof CallSite) {
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    pass(new WrongMethodTypeException());
                }
                return result;
            }
            pass(new ClassCastException());
         } catch (Error error) {
            pass(error);
         } catch (Throwable th) {
            pass(new BootstrapMethodError(th));
         }
         return null;
      }

      static Object constant(MethodHandle bsm, final Object... args) {
         try {
            MethodHandle m = bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class ? null : bsm;
            if (null == m) {
               pass(new BootstrapMethodError());
            }
            Object result = m.invokeWithArguments(args);
            MethodType type = MethodHandles.identity((Class<?>) args[2]).type();
            return MethodHandles.identity(Object.class).asType(type).invoke(result);
         } catch (Error error) {
            pass(error);
         } catch (Throwable th) {
            pass(new BootstrapMethodError(th));
         }
         return null;
      }

      static LinkageError failure(ReflectiveOperationException error) {
         LinkageError failure;
         if (error.getCause() instanceof LinkageError) {
            failure = (LinkageError) error.getCause();
         } else {
            failure = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
               failure = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
               failure = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
               failure = new NoSuchFieldError(error.getMessage());
            }
            Throwable cause = error.getCause();
            if (cause == null) {
               cause = error;
            }
            failure.initCause(cause);
         }
         return failure;
      }

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }


}
