/*
 * Finds initializer classes listed in a metadata bundle and creates each one once, with its
 * dependencies created first. Results are cached per class in mInitialized, and the per-run
 * initializing set catches dependency cycles. A single shared instance is handed out through
 * double-checked locking on sLock with the volatile sInstance.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import app.trace.TraceSupport;

import com.privilia.android.myglocations.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Discovers and initializes {@link Initializer} components for this app.
 */
public final class AppInitializer {

  /**
   * Checks once without the lock for speed and again inside it so two racing threads cannot both
   * construct an instance.
   */
  public static AppInitializer getInstance(Context context) {
    if (sInstance == null) {
      synchronized (sLock) {
        if (sInstance == null) {
          sInstance = new AppInitializer(context);
        }
      }
    }
    return sInstance;
  }

  public AppInitializer(Context context) {
    // Keeps the application context, so the singleton outlives no activity.
    mContext = context.getApplicationContext();
    mDiscovered = new HashSet<>();
    mInitialized = new HashMap<>();
  }

  public void discoverAndInitialize(Bundle metadata) {
    String startupOptions = mContext.getString(R.string.androidx_startup);
    if (metadata != null) {
      try {
        HashSet<Class<?>> initializing = new HashSet<>();
        // Collect the initializer classes registered in the metadata.
        for (String key : metadata.keySet()) {

          String value = metadata.getString(key, null);
          // Only keys whose value equals the androidx_startup string resource are taken; a missing
          // value comes back as null and never matches.
          if (startupOptions.equals(value)) {
            Class<?> clazz = Class.forName(key);
            if (Initializer.class.isAssignableFrom(clazz)) {
              mDiscovered.add(clazz);
            }
          }
        }
        for (Class<?> component : mDiscovered) {
          doInitialize(component, initializing);
        }
      } catch (ClassNotFoundException exception) {
        throw new StartupException(exception);
      }
    }
  }

  public Object doInitialize(
      Class<?> component,
      HashSet<Class<?>> initializing) {
    boolean traceEnabled = TraceSupport.isEnabled();
    try {
      if (traceEnabled) {
        Trace.beginSection(component.getSimpleName());
      }
      // Cycle example: A depends on B and B on A, so A and B are both in the set when B asks for
      // A, and this throws.
      if (initializing.contains(component)) {
        String message = String.format("Cannot initialize %s. Cycle detected.", component.getName()
        );
        throw new IllegalStateException(message);
      }
      Object result;
      if (!mInitialized.containsKey(component)) {
        initializing.add(component);
        try {
          Object instance = component.getDeclaredConstructor().newInstance();
          Initializer<?> initializer = (Initializer<?>) instance;
          List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
          // Initialize this component's dependencies first.
          if (!dependencies.isEmpty()) {
            for (Class<? extends Initializer<?>> dependency : dependencies) {
              if (!mInitialized.containsKey(dependency)) {
                // A failure in a nested call is caught by this call's catch and wrapped in
                // StartupException, including the cycle error.
                doInitialize(dependency, initializing);
              }
            }
          }

          // Runs only after every dependency has a cached result.
          result = initializer.create(mContext);
          // This component is removed from the `initializing` for the cycle detection graph.
          initializing.remove(component);
          mInitialized.put(component, result);
        } catch (Throwable throwable) {
          throw new StartupException(throwable);
        }
      } else {
        // Repeat requests return the cached object without creating the component again.
        result = mInitialized.get(component);
      }
      return result;
    } finally {
      Trace.endSection();
    }
  }

  public final Context mContext;

  public final HashSet<Class<?>> mDiscovered;

  public final HashMap<Class<?>, Object> mInitialized;

  public static final Object sLock = new Object();

  public static volatile AppInitializer sInstance;

}
