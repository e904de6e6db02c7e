/*
 * Holds the settings for one send of test results: the Jira address and login, the result files,
 * the plan and iteration targets, and retry and logging options.
 */
package com.beldarix.testflo.testsender

import java.io.File

/**
 * Only the last four properties have defaults: no import parameters, no retry, 30 seconds between
 * retries and no logger.
 */
data class Configuration(
    val jiraUrl: String,
    val jiraUsername: String,
    val jiraPassword: String,
    val testResultFiles: List<File>,
    val buildUrl: String,
    val testPlanKey: String,
    val targetIteration: TargetIteration,
    val testCaseCreationStrategy: TestCaseCreationStrategy,
    val testResultsType: TestResultsType,
    val importResultsParameters: String? = null,
    val retryOnActiveProgress: Boolean = false,
    val retryIntervalInSeconds: Long = 30,
    val logger: Logger? = null
)
