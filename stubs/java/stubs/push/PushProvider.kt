/*
 * Stand-in for the push provider (a cloud messaging service), which is not rebuilt here (see
 * README). It hands out this device's token, tells the app when a token is issued, and lets a test
 * or the start deliver a message as the provider would. Nothing is sent over a network.
 */
package stubs.push

import java.util.UUID

object PushProvider {
    interface Listener {
        fun onNewToken(token: String)
        fun onMessage(data: Map<String, String>)
    }

    @Volatile private var listener: Listener? = null
    private var token: String? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** This device's token; the first call issues it and reports it to the listener. */
    fun token(): String = synchronized(this) {
        token ?: UUID.randomUUID().toString().also { token = it }.also { listener?.onNewToken(it) }
    }

    /** Delivers a message to the app, as a push from the shop would arrive. */
    fun deliver(data: Map<String, String>) {
        listener?.onMessage(data)
    }
}
