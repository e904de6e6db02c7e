/*
 * Packs the given files into one new temp zip, with one entry per file in list order, and returns
 * it. The file is left on disk for the caller to delete.
 */
package com.beldarix.testflo.testsender

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun createZipFile(inputFiles: List<File>): File {
    val resultZipFile =  File.createTempFile("test-results", ".zip")
    // use closes both the zip stream and each input stream even if copying throws. Two inputs both
    // named result.xml become the entries 0-result.xml and 1-result.xml.
    ZipOutputStream(FileOutputStream(resultZipFile)).use { resultZipFileOutputStream ->
        inputFiles.forEachIndexed { index, resultFile ->
            // Index prefix keeps entry names unique when input files share a name
            resultZipFileOutputStream.putNextEntry(ZipEntry("${index}-${resultFile.name}"))
            FileInputStream(resultFile).use { resultFileInputStream ->
                resultFileInputStream.copyTo(resultZipFileOutputStream)
            }
        }
    }
    return resultZipFile
}
