package com.beldarix.testflo.jenkins.plugin

import com.beldarix.testflo.jira.JiraRestClientImpl
import com.beldarix.testflo.testsender.ConfigurationField
import com.beldarix.testflo.testsender.TestResultSender
import com.beldarix.testflo.testsender.TestResultSenderImpl

import hudson.EnvVars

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
