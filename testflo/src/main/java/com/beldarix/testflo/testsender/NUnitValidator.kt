/*
 * A file counts as NUnit results if its text contains "<test-run"; a failed read throws.
 */
package com.beldarix.testflo.testsender

import java.io.File

internal object NUnitValidator : Validator {
    override fun validate(file: File): Boolean = file.readText().contains("<test-run")
}
