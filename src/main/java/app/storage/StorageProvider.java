/*
 * Acts as a no-argument lambda whose result is chosen by kind, using owner and arg fixed at
 * construction. Kind 0 opens SharedPreferences under the given name, kind 1 builds the file path
 * for a preferences datastore under the application's files directory, and every other kind
 * unregisters a Consumer from a LayoutTracker's backend and returns Unit.
 */
package app.storage;

import android.content.Context;

import kotlin.Unit;

import java.io.File;

import java.util.function.Consumer;

import kotlin.jvm.internal.Lambda;

public final class StorageProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public StorageProvider(int kind, Object owner, Object arg) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        // kind picks the value invoke() builds; any kind other than 0 or 1 runs the default branch.
        switch (kind) {
            case 0: {
                Context context = (Context) owner;
                String name = (String) arg;
                // MODE_PRIVATE keeps the preferences file readable only by this app or apps
                // sharing its user ID.
                return context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
            case 1: {
                Context context = (Context) owner;
                app.prefs.PreferenceHolder store = (app.prefs.PreferenceHolder) arg;
                String fileName = store.name.concat(".preferences_pb");
                // For store.name "settings" this gives filesDir/datastore/settings.preferences_pb.
                return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
            }
            default:
                ((app.window.LayoutTracker) owner).backend.unregister((Consumer) arg);
                return Unit.INSTANCE;
        }
    }
}
