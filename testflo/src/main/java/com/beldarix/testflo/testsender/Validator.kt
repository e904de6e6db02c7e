package com.beldarix.testflo.testsender

import java.io.File

/**
 * Internal, so the validator objects in their own files of this module can implement it.
 */
internal interface Validator {
    fun validate(file: File): Boolean
}
