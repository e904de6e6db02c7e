/*
 * Sealed, so its subclasses stay in this module and a `when` over them can be exhaustive.
 */
package com.beldarix.testflo.jira

sealed class JiraCredentialsValidationResult
