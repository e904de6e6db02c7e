/*
 * Tests the sender with a real client against a mock web server. They cover which files are kept,
 * the zip and multipart fields of the upload, the status check that follows, and the retry
 * behaviour when an import is still active. Each test queues its answers in the order the calls
 * will use them.
 */
package com.beldarix.testflo.testsender

import com.beldarix.testflo.jira.JiraRestClientImpl
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.Buffer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.zip.ZipInputStream

class TestResultSenderImplTest {
    private val server = MockWebServer().apply { start() }
    private val sender = TestResultSenderImpl(JiraRestClientImpl())

    @TempDir
    lateinit var dir: File

    @AfterEach
    fun stop() = server.close()

    private fun file(name: String, text: String) = File(dir, name).apply { writeText(text) }

    /**
     * A retry interval of zero keeps the retry test from waiting.
     */
    private fun configuration(files: List<File>, retryOnActiveProgress: Boolean = false) = Configuration(
        server.url("/jira").toString(), "jenkins", "secret", files, "http://ci/job/1/", "TP-1",
        TargetIteration.NEW_ITERATION, TestCaseCreationStrategy.UPDATE_EXISTING, TestResultsType.JUNIT,
        "{\"a\":1}", retryOnActiveProgress, retryIntervalInSeconds = 0
    )

    /** Form parts of a multipart request, by name. */
    private fun parts(request: RecordedRequest): Map<String, Buffer> {
        // The multipart boundary is read from the Content-Type header, because parsing the body
        // needs it.
        val boundary = request.headers["Content-Type"]!!.toMediaType().parameter("boundary")!!
        val reader = MultipartReader(Buffer().write(request.body!!), boundary)
        // Parts are keyed by the name in Content-Disposition. If two parts share a name, the later
        // one wins.
        return generateSequence { reader.nextPart() }.associate { part ->
            Regex("name=\"([^\"]+)\"").find(part.headers["Content-Disposition"]!!)!!.groupValues[1] to
                Buffer().apply { writeAll(part.body) }
        }
    }

    @Test
    fun `sends the valid files in one upload, then waits for the import`() {
        server.enqueue(MockResponse(200))
        server.enqueue(MockResponse(200, body = "{\"isActive\":false}"))
        // notes.txt is not JUnit XML, so it is left out of the upload.
        val files = listOf(file("a.xml", "<testsuite/>"), file("notes.txt", "no results"), file("b.xml", "<testsuites/>"))

        assertNull(sender.send(configuration(files)))

        val upload = server.takeRequest()
        assertEquals("POST /jira/rest/tms/1.0/automation/import-test-results", "${upload.method} ${upload.url.encodedPath}")
        assertEquals(Credentials.basic("jenkins", "secret"), upload.headers["Authorization"])
        val parts = parts(upload)
        val zip = ZipInputStream(parts.getValue("testResults").inputStream())
        // The index prefix counts only kept files. b.xml is third in the list but gets "1-"
        // because notes.txt was dropped.
        assertEquals(listOf("0-a.xml", "1-b.xml"), generateSequence { zip.nextEntry?.name }.toList())
        // Every field other than the zip is compared as text, and each enum is sent by its name.
        assertEquals(
            mapOf(
                "testPlanKey" to "TP-1", "testCaseCreationStrategy" to "UPDATE_EXISTING",
                "targetIteration" to "NEW_ITERATION", "buildUrl" to "http://ci/job/1/",
                "testResultsType" to "JUNIT", "testFloImportResultsParameters" to "{\"a\":1}"
            ),
            (parts - "testResults").mapValues { it.value.readUtf8() }
        )
        val status = server.takeRequest()
        assertEquals("GET /jira/rest/tms/1.0/testplan/is-import-test-results-active/TP-1", "${status.method} ${status.url.encodedPath}")
        // One status check follows the upload, for the same plan key.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun `sends nothing without a valid file`() {
        // With no valid file, send returns null without making a single request.
        assertNull(sender.send(configuration(listOf(file("notes.txt", "no results")))))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun `each validator accepts its own format only`() {
        // Each type gets one sample in its own format, and it must be accepted.
        mapOf(
            TestResultsType.JUNIT to "<testsuite name=\"a\"/>",
            TestResultsType.TESTNG to "<testng-results/>",
            TestResultsType.CUCUMBER to "[{\"id\":\"feature\"}]",
            TestResultsType.NUNIT to "<test-run/>"
        ).forEach { (type, text) ->
            assertTrue(TestResultFileValidator.isValid(file("match", text), type), "$type")
            // Text that matches none of the formats is rejected by every type.
            assertFalse(TestResultFileValidator.isValid(file("other", "no results {"), type), "$type")
            // Whitespace-only content is rejected too.
            assertFalse(TestResultFileValidator.isValid(file("blank", " \n"), type), "$type")
        }
    }

    @Test
    fun `with retry on, waits for the plan and sends again after a 409`() {
        // With retry on, two status checks come first: the plan is active, then it is not. The
        // upload then gets a 409, and the repeated upload gets a 500.
        server.enqueue(MockResponse(200, body = "{\"isActive\":true}"))
        server.enqueue(MockResponse(200, body = "{\"isActive\":false}"))
        server.enqueue(MockResponse(409, body = "Test plan TP-1 has active progress"))
        server.enqueue(MockResponse(500))

        // The 500 is returned as the error and is not retried.
        assertEquals(500, sender.send(configuration(listOf(file("a.xml", "<testsuite/>")), true))?.response?.statusCode)
        // No status check falls between the two uploads. The 409 is followed directly by a second
        // POST.
        assertEquals(listOf("GET", "GET", "POST", "POST"), List(4) { server.takeRequest().method })
    }

    @Test
    fun `without retry an upload error is returned at once`() {
        server.enqueue(MockResponse(409, body = "Test plan TP-1 has active progress"))

        // Without retry, no status check comes before the upload, and the 409 is returned after
        // one request.
        assertEquals(409, sender.send(configuration(listOf(file("a.xml", "<testsuite/>"))))?.response?.statusCode)
        assertEquals(1, server.requestCount)
    }
}
