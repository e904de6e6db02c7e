/*
 * Talks to a Jira server over HTTP with Fuel, sending basic credentials on every request and
 * reading JSON replies with Gson. Credential checking calls the myself endpoint and maps the
 * outcome to one of the validation result objects. The upload sends the zip as a multipart request
 * with configuration values as extra fields. The activity check asks whether a test plan accepts
 * imported results. Each call blocks and stands alone; the logger and upload timeout are the only
 * shared state.
 */
package com.beldarix.testflo.jira

import com.beldarix.testflo.testsender.Configuration
import com.beldarix.testflo.testsender.ConfigurationField
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.extensions.authentication
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.apache.log4j.Logger
import java.io.File
import java.io.Reader
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit

class JiraRestClientImpl : JiraRestClient {
    private val log: Logger = Logger.getLogger(JiraRestClientImpl::class.java)
    /**
     * One hour in milliseconds is 3,600,000, which still fits in an Int for timeoutRead.
     */
    private val uploadTimeout: Long = TimeUnit.HOURS.toMillis(1)

    /**
     * The MalformedURLException catch comes before the general one, so a bad URL maps to
     * InvalidJiraUrl rather than being logged as UnexpectedError.
     */
    override fun validateJiraCredentials(
        jiraUrl: String,
        username: String,
        password: String
    ): JiraCredentialsValidationResult = try {
        // The myself endpoint returns the user that the basic credentials authenticate as.
        val (_, _, result) = Fuel.get("$jiraUrl/rest/api/2/myself")
            .authentication()
            .basic(username, password)
            .response(object : ResponseDeserializable<JsonObject> {
                override fun deserialize(reader: Reader): JsonObject? {
                    // The anonymous TypeToken subclass supplies the JsonObject type for Gson to
                    // parse the whole body into a generic tree.
                    val type = object : TypeToken<JsonObject>() {}.type
                    return Gson().fromJson(reader, type)
                }
            })
        when (result) {
            is Result.Failure -> {
                // Only 401 counts as bad credentials. Every other failure is reported as a bad
                // URL.
                if (result.error.response.statusCode == 401) {
                    // Any failure other than 401 falls to the else branch below, including one
                    // where no HTTP response arrived at all.
                    InvalidJiraCredentials
                } else {
                    InvalidJiraUrl
                }
            }
            is Result.Success -> {
                // If the body has no name member, this access throws, and the general catch turns
                // it into UnexpectedError.
                val loggedUser = result.value
                    .getAsJsonPrimitive("name")
                    .asString
                // An exact comparison, so a user name that differs only in case is treated as
                // invalid.
                if (loggedUser != username) InvalidJiraCredentials else ValidJiraCredentials
            }
        }
    } catch (e: MalformedURLException) {
        InvalidJiraUrl
    } catch (e: Exception) {
        log.error(e.message, e)
        UnexpectedError(e.message)
    }

    override fun sendTestResultFile(configuration: Configuration, testResultZipFile: File): FuelError? {
        // Values are String? because testPlanKey, buildUrl and importResultsParameters may be
        // absent. The enum and iteration values go through toString(), so a null there is sent as
        // the text "null".
        val parameters: List<Pair<String, String?>> = listOf(
            ConfigurationField.TEST_PLAN_KEY.fieldName to configuration.testPlanKey,
            ConfigurationField.TEST_CASE_CREATION_STRATEGY.fieldName to configuration.testCaseCreationStrategy.toString(),
            ConfigurationField.TARGET_ITERATION.fieldName to configuration.targetIteration.toString(),
            ConfigurationField.BUILD_URL.fieldName to configuration.buildUrl,
            ConfigurationField.TEST_RESULTS_TYPE.fieldName to configuration.testResultsType.toString(),
            ConfigurationField.TEST_FLO_IMPORT_RESULTS_PARAMETERS.fieldName to configuration.importResultsParameters
        )
        // jiraUrl is joined as it stands, so a value ending in a slash gives a doubled slash
        // before rest.
        val url = configuration.jiraUrl + "/rest/tms/1.0/automation/import-test-results?"
        // Only the read timeout is raised, to 3,600,000 ms, so a large upload can take up to an
        // hour to answer. The response() call blocks until it does.
        val (_, _, result) = Fuel.upload(
                url,
                parameters = parameters
            )
            .add(FileDataPart(testResultZipFile, name = "testResults", filename = "test_results.zip"))
            .timeoutRead(uploadTimeout.toInt())
            .authentication()
            .basic(configuration.jiraUsername, configuration.jiraPassword)
            .response()
        // Any result that is not a failure means success, reported as null.
        return when (result) {
            is Result.Failure -> result.error
            else -> null
        }
    }



    /**
     * Exactly one field of the returned ImportTestResultsActive is set. The flag is filled on
     * success, the error on failure.
     */
    override fun isImportTestResultsActive(configuration: Configuration): ImportTestResultsActive {
        // testPlanKey is appended unencoded as the final path segment.
        val url = configuration.jiraUrl + "/rest/tms/1.0/testplan/is-import-test-results-active/" +
                configuration.testPlanKey
        val (_, _, result) = Fuel.get(url)
            .authentication()
            .basic(configuration.jiraUsername, configuration.jiraPassword)
            .response(object : ResponseDeserializable<JsonObject> {
                override fun deserialize(reader: Reader): JsonObject? {
                    val type = object : TypeToken<JsonObject>() {}.type
                    return Gson().fromJson(reader, type)
                }
            })
        return when (result) {
            is Result.Success -> {
                // Throws if isActive is absent. Nothing catches it here, so it reaches the caller.
                val isActive = result.value.getAsJsonPrimitive("isActive").asBoolean
                ImportTestResultsActive(isActive, null)
            }
            is Result.Failure -> {
                // HTTP errors such as 404 or 401 come back here as the error, not as an exception.
                ImportTestResultsActive(null, result.error)
            }
        }
    }
}
