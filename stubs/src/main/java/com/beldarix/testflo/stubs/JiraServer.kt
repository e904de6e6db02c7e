/*
 * Stand-in for a Jira server with the test-management app: no such server can be had here. It
 * answers the library's three REST calls from the request and its own state, on 127.0.0.1.
 */
package com.beldarix.testflo.stubs

import io.javalin.Javalin
import io.javalin.http.UnauthorizedResponse
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream

/**
 * Arguments: port, user:password pairs (comma-separated), known test plan keys (comma-separated),
 * and how many seconds an import stays active (default 3). Imports are unzipped to imports/<key>/<n>/.
 */
fun main(args: Array<String>) {
    val users = args[1].split(",").associate { it.substringBefore(":") to it.substringAfter(":") }
    val plans = args[2].split(",").toSet()
    val activeMillis = (args.getOrNull(3)?.toLong() ?: 3) * 1000
    val activeUntil = ConcurrentHashMap<String, Long>()
    fun isActive(key: String) = (activeUntil[key] ?: 0) > System.currentTimeMillis()

    val app = Javalin.create()
    // Every call needs Basic auth of a known user with the right password.
    app.before { ctx ->
        if (ctx.basicAuthCredentials()?.let { users[it.username] == it.password } != true) throw UnauthorizedResponse()
    }
    app.get("/rest/api/2/myself") { ctx -> ctx.result("{\"name\":\"${ctx.basicAuthCredentials()!!.username}\"}") }
    app.post("/rest/tms/1.0/automation/import-test-results") { ctx ->
        val key = ctx.formParam("testPlanKey")
        when {
            key !in plans -> ctx.status(404)
            isActive(key!!) -> ctx.status(409).result("Test plan $key has active progress")
            else -> {
                val planFolder = File("imports", key)
                val folder = File(planFolder, "${(planFolder.list()?.size ?: 0) + 1}").apply { mkdirs() }
                val entries = ZipInputStream(ctx.uploadedFile("testResults")!!.content()).use { zip ->
                    generateSequence { zip.nextEntry }.map { entry ->
                        val file = File(folder, File(entry.name).name)
                        file.outputStream().use { zip.copyTo(it) }
                        "${entry.name} (${file.length()} bytes)"
                    }.toList()
                }
                println("Import into $key: ${(ctx.formParamMap() - "testResults").mapValues { it.value.joinToString() }}, files $entries in $folder")
                activeUntil[key] = System.currentTimeMillis() + activeMillis
            }
        }
    }
    app.get("/rest/tms/1.0/testplan/is-import-test-results-active/{key}") { ctx ->
        val key = ctx.pathParam("key")
        when {
            key !in plans -> ctx.status(404)
            else -> ctx.result("{\"isActive\":${isActive(key)}}")
        }
    }
    app.start("127.0.0.1", args[0].toInt())
}
