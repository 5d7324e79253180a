package com.veldaro.doros;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Launches an activity by class name relative to the app package, or
 * invokes a "runIntent" entry point via reflection.
 */
public final class ActivityLauncher {

    /**
     * Resolves {@code simpleName} relative to the activity's package and
     * starts it as an activity if possible, otherwise instantiates the
     * class and invokes its "runIntent" method with the current activity
     * as the parameter.
     */
    public static void launchActivity(Activity context, String simpleName, String requestedName) {
        // simpleName is resolved against the package name, so package a.b with "Main" gives
        // a.b.Main.
        String full = context.getPackageName() + "." + simpleName;
        try {
            Class<?> type = Class.forName(full);
            // Activity subclasses start with CLEAR_TOP, which brings an existing instance forward
            // and finishes the activities above it.
            if (Activity.class.isAssignableFrom(type)) {
                Intent intent = new Intent(context, type);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // beforeLaunch always runs before the launch request is handed over.
                LifecycleHooks.beforeLaunch();
                LifecycleHooks.launch(context, new LaunchRequest(context, intent));
                return;
            }
            // Other classes need an accessible no-arg constructor. Otherwise the call ends with
            // nothing run.
            Object instance = type.newInstance();

            for (Method m : type.getDeclaredMethods()) {
                // Each declared method named runIntent is called with the activity as its
                // argument. Exceptions thrown inside it are swallowed.
                if (m.getName().equals("runIntent")) {
                    try {
                        m.invoke(instance, context);
                    } catch (InvocationTargetException ite) {
                        // The "runIntent" method threw an exception
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + full + "' for '" + requestedName + "' activity.";
            Log.e("ActivityLauncher", message, e);
        } catch (InstantiationException | IllegalAccessException ie) {
        }
    }
}
