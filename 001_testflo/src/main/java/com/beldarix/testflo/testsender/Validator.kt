package com.beldarix.testflo.testsender

import java.io.File

/**
 * File-private, so only code in this file can implement it.
 */
private interface Validator {
    fun validate(file: File): Boolean
}
