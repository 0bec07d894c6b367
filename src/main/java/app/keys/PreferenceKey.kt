package app.keys

import java.io.Serializable

/** Key of a preference in the store. */
data class PreferenceKey(val name: String) : Serializable
