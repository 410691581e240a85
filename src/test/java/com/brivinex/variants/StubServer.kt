/*
 * Launches stubs/PromoServer.java in a child JVM on a given port and turns its standard output
 * into a queue of lines, filled by a daemon thread. start returns only after the first line
 * announces that the server listens, so requests can follow at once. Tests then read each POSTed
 * report with nextLine and end the process with close, usually through use.
 */
package com.brivinex.variants

import java.io.Closeable
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Runs stubs/PromoServer.java as a process, so tests talk to the same stand-in the app uses.
 * [nextLine] hands over what it prints, one line at a time, such as each install report.
 */
class StubServer private constructor(private val process: Process, val port: Int) : Closeable {
    private val lines = LinkedBlockingQueue<String>()

    init {
        // A daemon thread, so a reader still waiting on output does not keep the test JVM from
        // exiting.
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine(lines::add) }
    }

    fun url(name: String) = "http://127.0.0.1:$port/$name"

    /** The next printed line, or null if none comes within [timeoutMs]. */
    fun nextLine(timeoutMs: Long = 10_000): String? = lines.poll(timeoutMs, TimeUnit.MILLISECONDS)

    override fun close() {
        // Unlike Process.destroy, this leaves the output open, so the reader stops at its end.
        process.toHandle().destroy()
        process.waitFor()
    }

    companion object {
        /** A port nothing listens on now: for a server of its own, or for one that is down. */
        fun freePort() = ServerSocket(0).use { it.localPort }

        /** Starts serving [folder] and returns once the server says it listens. */
        fun start(folder: String = "stubs/promo", port: Int = freePort()): StubServer {
            val java = File(System.getProperty("java.home"), "bin/java").path
            // Error output joins the same stream, so a compile or bind error arrives as the first
            // line and shows up in start's error message.
            val process = ProcessBuilder(java, "stubs/PromoServer.java", folder, port.toString())
                .redirectErrorStream(true)
                .start()
            val server = StubServer(process, port)
            // The launcher compiles the file first, which takes a few seconds on a busy machine.
            val first = server.nextLine(60_000)
            // The `!= true` test also rejects null, which nextLine returns when no line comes in
            // time.
            if (first?.startsWith("PromoServer listening") != true) {
                server.close()
                error("PromoServer did not start: $first")
            }
            return server
        }
    }
}
