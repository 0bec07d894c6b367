package app.sharing

import android.app.Activity
import android.content.Intent
import app.plugin.ShareCall
import app.share.ShareFlowLambda
import app.share.ShareFlowLambda.Companion.KIND_SHARE_INTENT
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Shares text from [activity] through the system chooser; the intent is built on [dispatcher]. */
class Sharer(private val activity: Activity, val dispatcher: CoroutineDispatcher = Dispatchers.Default) {
    /** Shares [arguments] "text" and optional "subject"; a failure is replied to [call]'s result. */
    suspend fun share(call: ShareCall, arguments: Map<String, Any?>) {
        (ShareFlowLambda(this, call, arguments, null, KIND_SHARE_INTENT) as suspend (Any?) -> Any?)(null)
    }

    companion object {
        /**
         * A null title leaves the chooser's heading to the system.
         */
        fun start(sharer: Sharer, intent: Intent) = sharer.activity.startActivity(Intent.createChooser(intent, null))
    }
}
