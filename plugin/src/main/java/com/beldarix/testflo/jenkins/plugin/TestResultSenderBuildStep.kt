/*
 * Uploads a build's test result files to Jira from a build step. perform reads the test plan key
 * from the build environment. If the key is unset or empty, the missing-key strategy decides
 * whether the build fails or the step is skipped. Otherwise perform builds a Configuration from
 * the step's properties, the files directly inside the results folder, the build URL and the key,
 * and passes it to the shared testResultSender. A returned error marks the build FAILURE. The
 * descriptor's connection check calls the shared jiraRestClient and turns each of its four
 * outcomes into a form message.
 */
package com.beldarix.testflo.jenkins.plugin

import com.beldarix.testflo.jira.InvalidJiraCredentials
import com.beldarix.testflo.jira.InvalidJiraUrl
import com.beldarix.testflo.jira.JiraRestClientImpl
import com.beldarix.testflo.jira.UnexpectedError
import com.beldarix.testflo.jira.ValidJiraCredentials
import com.beldarix.testflo.testsender.Configuration
import com.beldarix.testflo.testsender.ConfigurationField
import com.beldarix.testflo.testsender.Logger
import com.beldarix.testflo.testsender.MissingTestPlanKeyStrategy
import com.beldarix.testflo.testsender.TargetIteration
import com.beldarix.testflo.testsender.TestCaseCreationStrategy
import com.beldarix.testflo.testsender.TestResultSender
import com.beldarix.testflo.testsender.TestResultSenderImpl
import com.beldarix.testflo.testsender.TestResultsType

import hudson.EnvVars
import hudson.Extension
import hudson.FilePath
import hudson.Launcher
import hudson.model.AbstractProject
import hudson.model.Result
import hudson.model.Run
import hudson.model.TaskListener
import hudson.tasks.BuildStepDescriptor
import hudson.tasks.Builder
import hudson.util.FormValidation
import jenkins.tasks.SimpleBuildStep
import org.kohsuke.stapler.DataBoundConstructor
import org.kohsuke.stapler.QueryParameter
import java.io.File

/**
 * One process-wide client, shared by the sender created below.
 */
val jiraRestClient = JiraRestClientImpl()
/**
 * Declared var: reassigning it swaps the sender for every caller.
 */
var testResultSender: TestResultSender = TestResultSenderImpl(jiraRestClient)

/**
 * Looks up the environment variable named by the configuration field.
 * Null when the variable named by fieldName is unset.
 */
operator fun EnvVars.get(configurationField: ConfigurationField): String? = this[configurationField.fieldName]

/**
 * Sends the test result files of a build to Jira at the end of the build. The test plan key is the
 * build's testPlanKey parameter; the properties are named as the ConfigurationField field names.
 */
class TestResultSenderBuildStep @DataBoundConstructor constructor(
    val jiraUrl: String,
    val jiraUserName: String,
    val jiraPassword: String,
    val testResultsDirectory: String,
    val targetIteration: TargetIteration,
    val testCaseCreationStrategy: TestCaseCreationStrategy,
    val missingTestPlanKeyStrategy: MissingTestPlanKeyStrategy,
    val testResultsType: TestResultsType,
    val testFloImportResultsParameters: String?
) : Builder(), SimpleBuildStep {

    override fun perform(run: Run<*, *>, workspace: FilePath, launcher: Launcher, listener: TaskListener) {
        // Goes through the EnvVars.get operator above, so the key comes from the variable named by
        // TEST_PLAN_KEY's fieldName.
        val env = run.getEnvironment(listener)
        val testPlanKey = env[ConfigurationField.TEST_PLAN_KEY]
        // An empty value counts as missing, the same as an unset variable.
        if (testPlanKey.isNullOrEmpty()) {
            val reason = "The build has no ${ConfigurationField.TEST_PLAN_KEY.fieldName} parameter"
            when (missingTestPlanKeyStrategy) {
                MissingTestPlanKeyStrategy.FAIL_TASK -> {
                    listener.logger.println("$reason: the build fails.")
                    // Only FAIL_TASK sets a result. With SKIP_TASK the result stays null, and the
                    // build counts as a success.
                    run.result = Result.FAILURE
                }
                MissingTestPlanKeyStrategy.SKIP_TASK -> listener.logger.println("$reason: sending test results is skipped.")
            }
            // Both strategies stop here: no files are read and no request is made.
            return
        }
        // If the folder does not exist or is not a directory, listFiles returns null and the list
        // is empty. Subfolders are dropped rather than searched. A missing BUILD_URL is sent as an
        // empty string.
        val configuration = Configuration(
            jiraUrl,
            jiraUserName,
            jiraPassword,
            File(workspace.remote, testResultsDirectory).listFiles()?.filter { it.isFile }.orEmpty(),
            env["BUILD_URL"].orEmpty(),
            testPlanKey,
            targetIteration,
            testCaseCreationStrategy,
            testResultsType,
            testFloImportResultsParameters,
            logger = object : Logger {
                // Sends the sender's progress messages to the build log.
                override fun log(message: String) = listener.logger.println(message)
            }
        )
        // A null return means success; any other value carries the message logged below.
        val error = testResultSender.send(configuration)
        if (error != null) {
            listener.logger.println("Sending test results failed: ${error.message}")
            run.result = Result.FAILURE
        }
    }

    @Extension
    class DescriptorImpl : BuildStepDescriptor<Builder>() {
        /**
         * The step may be added to any kind of project.
         */
        override fun isApplicable(jobType: Class<out AbstractProject<*, *>>) = true

        override fun getDisplayName() = "Send test results to Jira"

        /**
         * Backs the "Test connection" button of the configuration view.
         */
        @JellyMethod
        fun doTestConnection(
            @QueryParameter jiraUrl: String,
            @QueryParameter jiraUserName: String,
            @QueryParameter jiraPassword: String
        ): FormValidation =
            when (val result = jiraRestClient.validateJiraCredentials(jiraUrl, jiraUserName, jiraPassword)) {
                // The message shows the user name as it was typed in the form.
                ValidJiraCredentials -> FormValidation.ok("Connected to Jira as $jiraUserName")
                InvalidJiraCredentials -> FormValidation.error("Invalid Jira user name or password")
                // UnexpectedError is matched with "is" because it carries its own message. The
                // three cases above are matched as single objects.
                InvalidJiraUrl -> FormValidation.error("Invalid Jira URL")
                is UnexpectedError -> FormValidation.error(result.message)
            }
    }
}
