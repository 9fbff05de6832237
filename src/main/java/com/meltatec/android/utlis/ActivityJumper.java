/*
 * Builds and fires an explicit Intent for a target activity class. Every public overload forwards
 * to startActivityWithBundle, passing null when it takes no Bundle.
 */
package com.meltatec.android.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen by its activity class, with an optional Bundle of extras. From a context that is
 * not an activity the screen starts in a new task. The screens call this under several names
 * (start, startActivity, jump...); all of them do the same.
 */
public class ActivityJumper {

    /**
     * A null bundle adds no extras, while a non-null one has its entries put into the intent. The
     * target class must be declared in the manifest, or startActivity throws.
     */
    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // An activity starts the screen inside its own task. An application or service context has
        // no task of its own, so the platform requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(context, cls, bundle);
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivityWithBundle(context, cls, null);
    }

    public static void start(Context context, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(context, cls, bundle);
    }

    public static void start(Context context, Class<?> cls) {
        startActivityWithBundle(context, cls, null);
    }

    public static void startWithBundle(Context context, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(context, cls, bundle);
    }

    public static void jump(Context context, Class<?> cls) {
        startActivityWithBundle(context, cls, null);
    }

    public static void jumpWithBundle(Context context, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(context, cls, bundle);
    }

    public static void jumpTo(Context context, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(context, cls, bundle);
    }
}
