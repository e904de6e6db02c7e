/*
 * Singleton success case of the sealed validation result; it holds no state.
 */
package com.beldarix.testflo.jira

object ValidJiraCredentials : JiraCredentialsValidationResult()
