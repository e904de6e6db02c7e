/*
 * Uploads test result files to the target test plan through the injected Jira client. Files that
 * pass validation are zipped into one temp file and uploaded, then the plan is polled until its
 * import is no longer active. With retryOnActiveProgress set, it also polls before uploading and
 * repeats the upload while the server reports active progress. Any failure is returned as a
 * FuelError.
 */
package com.beldarix.testflo.testsender

import com.beldarix.testflo.jira.ImportTestResultsActive
import com.beldarix.testflo.jira.JiraRestClient
import com.github.kittinunf.fuel.core.FuelError
import java.io.File
import java.util.concurrent.TimeUnit

class TestResultSenderImpl(
        private val jiraRestClient: JiraRestClient
) : TestResultSender {

    override fun send(configuration: Configuration): FuelError? {
        // Files rejected for the configured results type are dropped silently; if none remain,
        // nothing is sent and null is returned.
        val validTestResultFiles = configuration.testResultFiles.filter { TestResultFileValidator.isValid(it, configuration.testResultsType) }
        if (validTestResultFiles.isNotEmpty()) {
            val resultZipFile = createZipFile(validTestResultFiles)
            try {
                configuration.logger?.log("Test results files to send: ${validTestResultFiles.joinToString(", ") { it.name }}")
                if (configuration.retryOnActiveProgress) {
                    // The status returned by this pre-upload wait, including any error it carries,
                    // is ignored.
                    waitForTestPlan(configuration, configuration.retryIntervalInSeconds)
                }
                val error = send(configuration, resultZipFile)
                return if (error != null) {
                    error
                } else {
                    configuration.logger?.log("Test results sent, waiting for import to finish.")
                    // Polls every 5 seconds whatever the configured interval is, and returns the
                    // error of the final status check.
                    val importTestResultsActive = waitForTestPlan(configuration, 5)
                    importTestResultsActive.error
                }
            } finally {
                // The temp zip is deleted whether the upload succeeds, fails or throws.
                resultZipFile.delete()
            }
        }
        return null
    }

    private fun send(configuration: Configuration, resultZipFile: File): FuelError? {
        var retry: Boolean = true
        var lastError: FuelError? = null
        // The loop repeats only while retrying is enabled and each response looks like active
        // progress. The error from the last attempt, or null, is returned.
        while (retry) {
            val error = jiraRestClient.sendTestResultFile(configuration, resultZipFile)
            retry = if (configuration.retryOnActiveProgress && shouldRetry(error)) {
                configuration.logger?.log("Target TP has active progress, retrying in ${configuration.retryIntervalInSeconds} seconds")
                TimeUnit.SECONDS.sleep(configuration.retryIntervalInSeconds)
                true
            } else {
                false
            }
            lastError = error
        }
        return lastError
    }

    private fun waitForTestPlan(configuration: Configuration, sleep: Long): ImportTestResultsActive {
        var importTestResultsActive: ImportTestResultsActive = jiraRestClient.isImportTestResultsActive(configuration)
        // Only an explicit true keeps polling; false or null ends the loop.
        while (importTestResultsActive.isActive == true) {
            configuration.logger?.log("Target TP has active progress, retrying in $sleep seconds")
            TimeUnit.SECONDS.sleep(sleep)
            importTestResultsActive = jiraRestClient.isImportTestResultsActive(configuration)
        }
        return importTestResultsActive
    }

    /**
     * Any exception while reading the response counts as no retry.
     */
    private fun shouldRetry(error: FuelError?): Boolean =
            try {
                if (error != null) {
                    error.response.statusCode == 409 || hasBodyActiveProgressMessage(error)
                } else {
                    false
                }
            } catch (ex: Exception) {
                false
            }

    private fun hasBodyActiveProgressMessage(error: FuelError): Boolean {
        // The body is decoded as UTF-8 before a case-sensitive substring check.
        val stringBody = String(error.response.body().toByteArray(), Charsets.UTF_8)
        return stringBody.contains("has active progress")
    }
}
