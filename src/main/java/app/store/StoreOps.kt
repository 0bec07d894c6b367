package app.store

import app.keys.PreferenceKey
import app.share.StorageProvider

/**
 * edit hands transform a HashMap copy, so the store's current map is never changed in place.
 */
object StoreOps {
    /** Updates [store] by letting [transform] change a mutable copy of its preferences. */
    suspend fun edit(store: StorageProvider, transform: suspend (Any?) -> Any?): Map<PreferenceKey, Any> =
        store.updateData { HashMap(it).also { copy -> transform(copy) } }
}
