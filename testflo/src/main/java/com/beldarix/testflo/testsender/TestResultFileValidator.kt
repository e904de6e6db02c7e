/*
 * Sends a result file to the content check for its declared format and returns that check's
 * answer.
 */
package com.beldarix.testflo.testsender

import java.io.File

object TestResultFileValidator {
    fun isValid(testResultFile: File, testResultsType: TestResultsType) : Boolean {
        // The when has no else branch, so each new TestResultsType constant needs its own
        // validator here before the code compiles.
        return when (testResultsType) {
            TestResultsType.TESTNG -> TestNGValidator.validate(testResultFile)
            TestResultsType.JUNIT -> JUnitValidator.validate(testResultFile)
            TestResultsType.CUCUMBER -> CucumberValidator.validate(testResultFile)
            TestResultsType.NUNIT -> NUnitValidator.validate(testResultFile)
        }
    }
}
