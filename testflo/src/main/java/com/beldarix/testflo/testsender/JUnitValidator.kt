/*
 * A file counts as JUnit results if its text contains "<testsuite", which "<testsuites" also
 * matches.
 */
package com.beldarix.testflo.testsender

import java.io.File

internal object JUnitValidator : Validator {
    override fun validate(file: File): Boolean = file.readText().contains("<testsuite")
}
