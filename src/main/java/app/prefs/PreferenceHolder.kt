package app.prefs

import android.content.Context
import app.keys.PreferenceKey
import app.share.ShareFlowLambda
import app.share.ShareFlowLambda.Companion.KIND_STORE_EDIT
import app.share.StorageProvider
import java.io.File

/** The app's preferences [name]: a store on files/datastore/<name>.preferences_pb, made on first use. */
class PreferenceHolder(@JvmField val name: String, private val context: Context) {
    /**
     * lazy, so the store and its file provider are made only on first access; every later call
     * shares that one store.
     */
    @Suppress("UNCHECKED_CAST")
    val store by lazy { StorageProvider(app.storage.StorageProvider(1, context, this) as () -> File) }

    /** Sets [key] to [value], or removes it when [value] is null. */
    suspend fun setLong(key: PreferenceKey, value: Long?) {
        (ShareFlowLambda(this, key, value, null, KIND_STORE_EDIT) as suspend (Any?) -> Any?)(null)
    }
}
