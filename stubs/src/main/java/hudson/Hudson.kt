/*
 * Stand-in for Jenkins core, which no registry here serves: only what the plugin and its example call.
 */
package hudson

import java.io.File
import java.util.TreeMap

/** A build's environment variables. */
class EnvVars(variables: Map<String, String> = emptyMap()) : TreeMap<String, String>(variables)

/** A file or folder; here always on this machine. */
class FilePath(localPath: File) {
    val remote: String = localPath.path
}

/** Starts processes for a build step. */
open class Launcher

/** Marks a class for Jenkins to find and create. */
@Retention(AnnotationRetention.RUNTIME)
annotation class Extension
