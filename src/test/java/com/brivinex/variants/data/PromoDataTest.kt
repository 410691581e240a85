/*
 * Tests PromoConfigLoader and InstallReporter against PromoServer processes. Both keep their
 * target URL in a shared mutable property, so each test points it at a server or an unused port.
 * The @After step restores the values read when the test instance was built. Reports are checked
 * as the lines the server prints.
 */
package com.brivinex.variants.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivinex.variants.StubServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PromoDataTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val configUrl = PromoConfigLoader.configUrl
    private val reportUrl = InstallReporter.reportUrl
    private val report = """{"packageName":"com.brivinex.variants","versionName":"1.0"}"""

    @After
    fun restoreUrls() {
        PromoConfigLoader.configUrl = configUrl
        InstallReporter.reportUrl = reportUrl
    }

    private fun load(url: String): PromoConfig? {
        PromoConfigLoader.configUrl = url
        val result = CompletableFuture<PromoConfig?>()
        PromoConfigLoader.load { result.complete(it) }
        // Turns the callback into a blocking call. No callback within 20 s makes get throw
        // TimeoutException.
        return result.get(20, TimeUnit.SECONDS)
    }

    // The report is posted on a thread of its own; the next start must come after it is done.
    private fun awaitReportThread() {
        Thread.getAllStackTraces().keys.filter { it.name == "install-report" }.forEach { it.join(20_000) }
    }

    @Test
    fun loaderReadsTheStubsConfig() {
        StubServer.start().use { server ->
            assertEquals(PromoConfig("http://127.0.0.1:8765/promo.png"), load(server.url("promo.json")))
        }
    }

    @Test
    fun loaderGivesNullWhenServerIsDownOrImageUrlIsMissing() {
        assertNull(load("http://127.0.0.1:${StubServer.freePort()}/promo.json"))

        val folder = Files.createTempDirectory("promo").toFile()
        File(folder, "promo.json").writeText("""{"title": "No image"}""")
        StubServer.start(folder.path).use { server -> assertNull(load(server.url("promo.json"))) }
    }

    @Test
    fun reporterPostsOnceAndNotAgain() {
        StubServer.start().use { server ->
            InstallReporter.reportUrl = server.url("install")
            InstallReporter.reportIfNeeded(context)
            assertEquals(report, server.nextLine())
            awaitReportThread()

            InstallReporter.reportIfNeeded(context)
            // No line within one second shows that the second call posted nothing once a report
            // had succeeded.
            assertNull(server.nextLine(1000))
        }
    }

    @Test
    fun failedReportIsSentAtTheNextStart() {
        val port = StubServer.freePort()
        InstallReporter.reportUrl = "http://127.0.0.1:$port/install"
        InstallReporter.reportIfNeeded(context)
        awaitReportThread()

        // The same port now answers and the report goes out, so the failed post was not counted as
        // sent.
        StubServer.start(port = port).use { server ->
            InstallReporter.reportIfNeeded(context)
            assertEquals(report, server.nextLine())
        }
    }
}
