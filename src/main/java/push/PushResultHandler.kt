/*
 * Sends each alias request to the matching JPush call and keeps the request under its id until a
 * result with that sequence number comes back. The alias is recorded only when that result reports
 * success. Tag, tag-check and mobile-number results are only logged. getInstance() returns one
 * instance, created eagerly, that holds this shared state, so handle() and the result callbacks
 * must all go through it.
 */
package push

import android.content.Context
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import com.igexin.sdk.PushManager

/**
 * Runs the JPush alias operations the app asks for and takes their results back from
 * MyJPushMessageReceiver. The last alias the push service confirmed is kept in [alias].
 */
class PushResultHandler {

    /** type: [ACTION_SET] / [ACTION_DELETE] / [ACTION_GET]; value: the alias; enabled: an alias (not tag) action. */
    class PushParams {
        var type = 0
        var value: String? = null
        var enabled = false
    }

    var alias: String? = null
    /**
     * Requests still waiting for a result, keyed by the request id that returns as the message's
     * sequence.
     */
    private val pending = HashMap<Int, PushParams>()

    fun handle(context: Context, requestId: Int, params: PushParams) {
        if (!params.enabled) return
        pending[requestId] = params
        when (params.type) {
            // A set with a null or empty value becomes a delete, so clearing the alias needs no
            // separate action.
            ACTION_SET -> if (TextUtils.isEmpty(params.value)) JPushInterface.deleteAlias(context, requestId) else {
                JPushInterface.setAlias(context, requestId, params.value)
                // The same alias is also bound through PushManager, and that call takes no request
                // id.
                PushManager.getInstance().bindAlias(context, params.value)
            }
            ACTION_DELETE -> JPushInterface.deleteAlias(context, requestId)
            else -> JPushInterface.getAlias(context, requestId)
        }
    }

    fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {
        if (message == null) return
        // The entry is removed before the error check, so a failed request also leaves no entry
        // behind.
        pending.remove(message.sequence)
        if (message.errorCode == 0) alias = message.alias
        else Log.e("PushResultHandler", "alias failed: $message")
    }

    fun onTagOperatorResult(context: Context?, message: JPushMessage?) = log(message)

    fun onCheckTagOperatorResult(context: Context?, message: JPushMessage?) = log(message)

    fun onMobileNumberOperatorResult(context: Context?, message: JPushMessage?) = log(message)

    private fun log(message: JPushMessage?) {
        Log.i("PushResultHandler", message.toString())
    }

    companion object {
        const val ACTION_SET = 2
        const val ACTION_DELETE = 3
        const val ACTION_GET = 5
        private val instance = PushResultHandler()

        @JvmStatic
        fun getInstance(): PushResultHandler = instance
    }
}
