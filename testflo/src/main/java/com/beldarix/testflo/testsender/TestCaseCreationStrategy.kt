/*
 * Decides whether test cases may be created and updated, or only existing ones updated, as held in
 * Configuration.testCaseCreationStrategy.
 */
package com.beldarix.testflo.testsender

enum class TestCaseCreationStrategy {
    CREATE_AND_UPDATE,
    UPDATE_EXISTING
}
