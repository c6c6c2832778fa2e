package com.synozo.nfctool

import android.app.Activity
import android.os.Looper
import android.widget.TextView

import com.devspark.appmsg.AppMsg
import com.sun.net.httpserver.HttpServer
import com.synozo.nfctool.utils.Constants

import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A test rule: an HTTP server on 127.0.0.1 that Constants.URL points at, which keeps each request's
 * path and body and answers every one with [reply]. After the test it stops and clears the
 * messages still shown or queued, so that none reaches the next test.
 */
class TestServer : ExternalResource() {
    var reply = """{"status":"1"}"""
    val requests = CopyOnWriteArrayList<Pair<String, String>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.path to String(exchange.requestBody.readBytes()))
            val bytes = reply.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    init {
        Constants.URL = "http://127.0.0.1:${server.address.port}"
    }

    fun close() = server.stop(0)

    override fun after() {
        AppMsg.cancelAll()
        close()
    }
}

/** Runs the main looper until [done] holds, for ten seconds at most. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(done())
}

/** The text of the AppMsg message that the activity shows. */
fun message(activity: Activity): String {
    waitFor { activity.findViewById<TextView>(android.R.id.message) != null }
    return activity.findViewById<TextView>(android.R.id.message).text.toString()
}
