/*
 * Two ways to handle a missing test plan key: fail the task or skip it.
 */
package com.beldarix.testflo.testsender

enum class MissingTestPlanKeyStrategy {
    FAIL_TASK,
    SKIP_TASK
}
