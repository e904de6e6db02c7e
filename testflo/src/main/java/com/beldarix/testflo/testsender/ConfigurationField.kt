/*
 * Pairs each setting constant with a fixed string key, stored in fieldName.
 */
package com.beldarix.testflo.testsender

enum class ConfigurationField(val fieldName: String) {
    JIRA_URL("jiraUrl"),
    /**
     * The key is spelled jiraUserName, with a capital N, while the Configuration property is
     * jiraUsername.
     */
    JIRA_USERNAME("jiraUserName"),
    JIRA_PASSWORD("jiraPassword"),
    /**
     * This key names a directory, while Configuration holds a list of files.
     */
    TEST_RESULTS_DIRECTORY("testResultsDirectory"),
    TEST_PLAN_KEY("testPlanKey"),
    TARGET_ITERATION("targetIteration"),
    TEST_CASE_CREATION_STRATEGY("testCaseCreationStrategy"),
    MISSING_TEST_PLAN_KEY_STRATEGY("missingTestPlanKeyStrategy"),
    TEST_RESULTS_TYPE("testResultsType"),
    BUILD_URL("buildUrl"),
    TEST_FLO_IMPORT_RESULTS_PARAMETERS("testFloImportResultsParameters")
}
