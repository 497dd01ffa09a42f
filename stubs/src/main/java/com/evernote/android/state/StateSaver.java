// Stands for the state-saving library's StateSaver (not usable here): saves the @State fields of an
// object into a Bundle and restores them. For each class of the object it uses the class's
// Target$$StateSaver when there is one, else it reads the class's @State fields by reflection.
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StateSaver {

    private static final Map<Class<?>, List<Injector.Object<java.lang.Object>>> INJECTORS = new HashMap<>();
    private static volatile boolean enabledForAll;
    private static boolean callbacksRegistered;

    private StateSaver() {
    }

    public static void saveInstanceState(@NonNull java.lang.Object target, @Nullable Bundle state) {
        if (state == null) {
            return;
        }
        for (Injector.Object<java.lang.Object> injector : injectorsFor(target.getClass())) {
            injector.save(target, state);
        }
    }

    public static void restoreInstanceState(@NonNull java.lang.Object target, @Nullable Bundle state) {
        if (state == null) {
            return;
        }
        for (Injector.Object<java.lang.Object> injector : injectorsFor(target.getClass())) {
            injector.restore(target, state);
        }
    }

    /**
     * Saves and restores the @State fields of every activity and of every fragment of a
     * FragmentActivity, without calls in their own lifecycle methods.
     */
    public static void setEnabledForAllActivitiesAndSupportFragments(@NonNull Application application, boolean enabled) {
        enabledForAll = enabled;
        synchronized (StateSaver.class) {
            if (!enabled || callbacksRegistered) {
                return;
            }
            callbacksRegistered = true;
        }
        final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                if (enabledForAll) {
                    restoreInstanceState(f, savedInstanceState);
                }
            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                if (enabledForAll) {
                    saveInstanceState(f, outState);
                }
            }
        };
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
                }
                if (enabledForAll) {
                    restoreInstanceState(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                if (enabledForAll) {
                    saveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /** The savers of cls and its superclasses, superclass first; library classes have none. */
    @SuppressWarnings("unchecked")
    private static synchronized List<Injector.Object<java.lang.Object>> injectorsFor(Class<?> cls) {
        List<Injector.Object<java.lang.Object>> injectors = INJECTORS.get(cls);
        if (injectors != null) {
            return injectors;
        }
        injectors = new ArrayList<>();
        Class<?> superclass = cls.getSuperclass();
        if (superclass != null && !isFrameworkClass(superclass)) {
            injectors.addAll(injectorsFor(superclass));
        }
        Injector.Object<java.lang.Object> own = null;
        try {
            Class<?> saverClass = Class.forName(cls.getName() + "$$StateSaver", true, cls.getClassLoader());
            own = (Injector.Object<java.lang.Object>) saverClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            List<Field> fields = new ArrayList<>();
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(State.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            if (!fields.isEmpty()) {
                own = new FieldInjector(cls, fields);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create the state saver of " + cls.getName(), e);
        }
        if (own != null) {
            injectors.add(own);
        }
        INJECTORS.put(cls, injectors);
        return injectors;
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
                || name.startsWith("javax.") || name.startsWith("kotlin.");
    }

    /** Saves the @State fields of one class by reflection, keyed by field name. */
    private static final class FieldInjector extends Injector.Object<java.lang.Object> {

        private final List<Field> fields;
        private final InjectionHelper helper;

        FieldInjector(Class<?> cls, List<Field> fields) {
            this.fields = fields;
            Map<String, Bundler<?>> bundlers = new HashMap<>();
            for (Field field : fields) {
                Class<? extends Bundler> bundlerClass = field.getAnnotation(State.class).value();
                if (bundlerClass != Bundler.class) {
                    try {
                        bundlers.put(field.getName(), bundlerClass.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("can't create " + bundlerClass.getName(), e);
                    }
                }
            }
            this.helper = new InjectionHelper(cls.getName() + "$$StateSaver", bundlers);
        }

        @Override
        public void save(@NonNull java.lang.Object target, @NonNull Bundle state) {
            try {
                for (Field field : fields) {
                    java.lang.Object value = field.get(target);
                    if (field.getAnnotation(State.class).value() != Bundler.class) {
                        helper.putWithBundler(state, field.getName(), value);
                    } else {
                        helper.put(state, field.getName(), value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void restore(@NonNull java.lang.Object target, @NonNull Bundle state) {
            try {
                for (Field field : fields) {
                    java.lang.Object value = field.getAnnotation(State.class).value() != Bundler.class
                            ? helper.getWithBundler(state, field.getName())
                            : helper.get(state, field.getName());
                    // A value that was not saved leaves the field as it is.
                    if (value != null) {
                        field.set(target, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
