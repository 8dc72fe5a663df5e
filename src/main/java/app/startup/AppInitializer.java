/*
 * Runs startup components declared in a metadata bundle. discoverComponents keeps the bundle keys
 * whose value equals a string resource and whose class implements ComponentInitializer, then hands
 * each one to initializeComponent. initializeComponent builds components depth-first, creating
 * every dependency before calling the component's own create on the application context. Results
 * are cached per class in initializedComponents, so a component shared by several others is
 * created once. An in-progress set, passed down the recursion, detects cycles. One shared instance
 * comes from getInstance's double-checked lock.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import errors.AppInitializationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {
    /**
     * Volatile so the unlocked null check in getInstance sees only a fully constructed instance.
     */
    public static volatile AppInitializer instance;

    public static final Object lock;
    public final Context appContext;

    public final HashSet discoveredClasses;
    public final HashMap initializedComponents;

    static {
        lock = new Object();
    }

    public AppInitializer(Context context) {
        // Keeps the application context, so the shared singleton does not hold on to an activity
        // passed in.
        this.appContext = context.getApplicationContext();
        this.discoveredClasses = new HashSet();
        this.initializedComponents = new HashMap();
    }

    /**
     * The context is used only by the first call; later calls return the existing instance and
     * ignore it.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Collects every bundle key whose value matches the startup marker string and that names a
     * {@link ComponentInitializer} class, then initializes each of them.
     */
    public final void discoverComponents(Bundle bundle) {
        String string = this.appContext.getString(2131820572);
        if (bundle != null) {
            try {
                // In-progress set for this pass, shared by every top-level initialization and its
                // recursive calls.
                HashSet hashSet = new HashSet();
                Iterator it = bundle.keySet().iterator();
                while (true) {
                    boolean hasNext = it.hasNext();
                    HashSet hashSet2 = this.discoveredClasses;
                    if (!hasNext) {
                        break;
                    }
                    String str = (String) it.next();
                    // A key whose value is missing or null yields null, which never equals the
                    // marker, so that key is skipped.
                    Object obj = bundle.getString(str, null);
                    if (string.equals(obj)) {
                        // A key that matches the marker but names no class throws here, and the
                        // catch below turns that into AppInitializationException, ending the whole
                        // discovery.
                        Class<?> cls = Class.forName(str);
                        if (ComponentInitializer.class.isAssignableFrom(cls)) {
                            hashSet2.add(cls);
                        }
                    }
                }
                Iterator it2 = this.discoveredClasses.iterator();
                while (it2.hasNext()) {
                    initializeComponent((Class) it2.next(), hashSet);
                }
            } catch (ClassNotFoundException e) {
                throw new AppInitializationException(e);
            }
        }
    }

    /**
     * Creates the component after its dependencies and caches the result; a dependency cycle
     * throws.
     */
    public final Object initializeComponent(Class cls, HashSet hashSet) {
        if (Trace.isEnabled()) {
            Trace.beginSection(cls.getSimpleName());
        }
        try {
            // Finding the class already in progress means it was reached again through its own
            // dependencies. Example: A depends on B and B on A. Initializing A adds A and recurses
            // into B, which adds B and recurses into A, finds A in the set and throws.
            if (!hashSet.contains(cls)) {
                HashMap hashMap = this.initializedComponents;
                if (!hashMap.containsKey(cls)) {
                    hashSet.add(cls);
                    try {
                        ComponentInitializer componentInitializer = (ComponentInitializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                        List dependencies = componentInitializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            Iterator it = dependencies.iterator();
                            while (it.hasNext()) {
                                Class dependency = (Class) it.next();
                                if (!hashMap.containsKey(dependency)) {
                                    initializeComponent(dependency, hashSet);
                                }
                            }
                        }
                        Object b = componentInitializer.create(this.appContext);
                        // Removed before caching, so a later request for this class is served from
                        // the cache instead of failing the cycle check.
                        hashSet.remove(cls);
                        hashMap.put(cls, b);
                        return b;
                    } catch (Throwable th) {
                        // Everything thrown inside is wrapped, including a cycle error or wrapped
                        // failure from a nested dependency, so one failure can arrive nested
                        // several levels deep.
                        throw new AppInitializationException(th);
                    }
                }
                return hashMap.get(cls);
            }
            throw new IllegalStateException(
                    "Cannot initialize " + cls.getName() + ". Cycle detected.");
        } finally {
            // Runs on every exit, including both throws, to close the trace section.
            Trace.endSection();
        }
    }
}
