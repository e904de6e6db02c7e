/*
 * Stateless singleton case of the sealed credentials-validation result, matched by type.
 */
package com.beldarix.testflo.jira

object InvalidJiraCredentials : JiraCredentialsValidationResult()
