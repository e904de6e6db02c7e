/*
 * Runs the build step against a mock web server that plays Jira, in a temporary workspace that
 * holds a results folder. The tests check which requests arrive and what result the build gets.
 * The server answers queued responses in order, so each test queues exactly the answers its calls
 * use.
 */
package com.beldarix.testflo.jenkins.plugin

import com.beldarix.testflo.testsender.MissingTestPlanKeyStrategy
import com.beldarix.testflo.testsender.TargetIteration
import com.beldarix.testflo.testsender.TestCaseCreationStrategy
import com.beldarix.testflo.testsender.TestResultsType
import hudson.EnvVars
import hudson.FilePath
import hudson.Launcher
import hudson.model.Result
import hudson.model.Run
import hudson.model.TaskListener
import hudson.util.FormValidation
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.io.PrintStream

class TestResultSenderBuildStepTest {
    /**
     * Started when the object is built, so each test instance gets its own server, which stop
     * closes.
     */
    private val server = MockWebServer().apply { start() }
    private val listener = object : TaskListener {
        override val logger: PrintStream = System.out
    }

    @TempDir
    lateinit var workspace: File

    @AfterEach
    fun stop() = server.close()

    /**
     * Points the step at the server's /jira path, so request paths start with /jira. The default
     * strategy is FAIL_TASK.
     */
    private fun step(missingTestPlanKeyStrategy: MissingTestPlanKeyStrategy = MissingTestPlanKeyStrategy.FAIL_TASK) =
        TestResultSenderBuildStep(
            server.url("/jira").toString(), "jenkins", "secret", "results", TargetIteration.CURRENT_ITERATION,
            TestCaseCreationStrategy.CREATE_AND_UPDATE, missingTestPlanKeyStrategy, TestResultsType.JUNIT, ""
        )

    /** Runs the step in a build with these environment variables and two JUnit files. */
    private fun build(step: TestResultSenderBuildStep, vararg env: Pair<String, String>): Run<Any, Any> {
        // Every call writes the two files again, so several builds in one test all see the same
        // two files.
        File(workspace, "results").mkdirs()
        File(workspace, "results/a.xml").writeText("<testsuite/>")
        File(workspace, "results/b.xml").writeText("<testsuite/>")
        // perform runs to completion before the Run is returned, so its result can be asserted at
        // once.
        return Run<Any, Any>(EnvVars(mapOf(*env))).also { step.perform(it, FilePath(workspace), Launcher(), listener) }
    }

    @Test
    fun `a build with a test plan key uploads its results for that key`() {
        // The first answer is for the upload. The second answers the status check with an inactive
        // import.
        server.enqueue(MockResponse(200))
        server.enqueue(MockResponse(200, body = "{\"isActive\":false}"))

        // A null result means no step marked the build, so it succeeded.
        assertNull(build(step(), "testPlanKey" to "TP-7", "BUILD_URL" to "http://ci/job/7/").result)
        val upload = server.takeRequest()
        assertEquals("/jira/rest/tms/1.0/automation/import-test-results", upload.url.encodedPath)
        val body = upload.body!!.utf8()
        // The checks are plain substring tests on the multipart body. File names show up there
        // because zip entry names are stored uncompressed.
        listOf("TP-7", "http://ci/job/7/", "a.xml", "b.xml").forEach { assertTrue(it in body, it) }
        // Exactly two requests arrive: the upload and one status check.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun `without a test plan key nothing is sent and the strategy decides the result`() {
        // Neither build has environment variables, so both take the missing-key path.
        assertEquals(Result.FAILURE, build(step(MissingTestPlanKeyStrategy.FAIL_TASK)).result)
        assertNull(build(step(MissingTestPlanKeyStrategy.SKIP_TASK)).result)
        // Neither strategy sends anything to the server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun `an upload error fails the build`() {
        // Only the upload is answered, with an error. No status answer is queued.
        server.enqueue(MockResponse(500))

        assertEquals(Result.FAILURE, build(step(), "testPlanKey" to "TP-7").result)
    }

    @Test
    fun `test connection is ok for the same user and an error for a 401`() {
        // The first check gets back the same name it sent, so it is OK.
        server.enqueue(MockResponse(200, body = "{\"name\":\"jenkins\"}"))
        server.enqueue(MockResponse(401))
        val descriptor = TestResultSenderBuildStep.DescriptorImpl()
        val url = server.url("/jira").toString()

        assertEquals(FormValidation.Kind.OK, descriptor.doTestConnection(url, "jenkins", "secret").kind)
        // The mock server does not look at the password. This call is an error only because the
        // second queued answer is a 401.
        assertEquals(FormValidation.Kind.ERROR, descriptor.doTestConnection(url, "jenkins", "wrong").kind)
    }
}
