/*
 * Declares three Jira operations: checking a URL and credentials pair into a sealed outcome,
 * uploading a zipped test-result file with a Configuration, and querying whether result import is
 * active.
 */
package com.beldarix.testflo.jira

import com.beldarix.testflo.testsender.Configuration
import com.github.kittinunf.fuel.core.FuelError
import java.io.File

interface JiraRestClient {
    fun validateJiraCredentials(jiraUrl: String, username: String, password: String): JiraCredentialsValidationResult
    fun sendTestResultFile(configuration: Configuration, testResultZipFile: File): FuelError?
    fun isImportTestResultsActive(configuration: Configuration): ImportTestResultsActive
}
