package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import i5.h_2;

import java.io.File;

import l4.m_2;

import t5.i_2;

public final class StorageProvider extends i_2 implements s5.a_2 {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public StorageProvider(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        super(0);
    }

    @Override
    public final Object a() {
        // kind picks the value a() builds; any kind other than 0 or 1 runs the default branch.
        switch (kind) {
            case 0: {
                Context context = (Context) owner;
                String name = (String) arg;
                // Mode 0 is MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
                return sharedPreferences;
            }
            case 1: {
                Context context = (Context) owner;
                f0.b_2 store = (f0.b_2) arg;
                String fileName = store.a.concat(".preferences_pb");
                // For store.a "settings" this gives filesDir/datastore/settings.preferences_pb.
                return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
            }
            default:
                ((z0.a_2) ((y0.b_2) owner).h).b((m_2) arg);
                return h_2.a;
        }
    }
}
