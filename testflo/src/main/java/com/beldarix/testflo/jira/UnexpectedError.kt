/*
 * The only validation case shown that holds data, a nullable message, so it is a class rather than
 * an object.
 */
package com.beldarix.testflo.jira

class UnexpectedError(val message: String?) : JiraCredentialsValidationResult()
