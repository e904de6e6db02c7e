/*
 * Stateless singleton case of the sealed validation result, carrying no further detail.
 */
package com.beldarix.testflo.jira

object InvalidJiraUrl : JiraCredentialsValidationResult()
