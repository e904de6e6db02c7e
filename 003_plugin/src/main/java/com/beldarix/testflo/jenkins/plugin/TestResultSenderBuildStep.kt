package com.beldarix.testflo.jenkins.plugin

import com.beldarix.testflo.jira.JiraRestClientImpl
import com.beldarix.testflo.testsender.ConfigurationField
import com.beldarix.testflo.testsender.TestResultSender
import com.beldarix.testflo.testsender.TestResultSenderImpl
import hudson.EnvVars

val jiraRestClient = JiraRestClientImpl()

/**
 * Declared var so the sender can be swapped for another TestResultSender; both share
 * jiraRestClient.
 */
var testResultSender: TestResultSender = TestResultSenderImpl(jiraRestClient)

/**
 * Null when the variable named by fieldName is unset.
 */
fun EnvVars.get(configurationField: ConfigurationField): String? = get(configurationField.fieldName)
