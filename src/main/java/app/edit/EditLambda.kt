package app.edit

import app.keys.PreferenceKey
import kotlin.coroutines.Continuation

/** Kind 1: puts the long [value] under [key] in the preferences, or removes [key] when null. */
class EditLambda(private val key: PreferenceKey, private val value: Long?, completion: Continuation<Any?>?, kind: Int) :
    suspend (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(p1: Any?): Any? {
        // p1 must be a mutable map; it is changed in place, and the lambda returns Unit, not the
        // map.
        val prefs = p1 as MutableMap<PreferenceKey, Any>
        if (value == null) prefs.remove(key) else prefs[key] = value
        return Unit
    }
}
