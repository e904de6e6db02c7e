/*
 * A file counts as TestNG results if its text contains "<testng-results"; a failed read throws.
 */
package com.beldarix.testflo.testsender

import java.io.File

internal object TestNGValidator : Validator {
    override fun validate(file: File): Boolean = file.readText().contains("<testng-results")
}
