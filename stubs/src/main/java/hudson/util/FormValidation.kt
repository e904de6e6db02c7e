/*
 * Stand-in for Jenkins core, which no registry here serves: only what the plugin and its example call.
 */
package hudson.util

import java.io.IOException

/** The outcome of a form check, shown beside the field with its message. */
class FormValidation private constructor(@JvmField val kind: Kind, message: String?) : IOException(message) {
    enum class Kind { OK, ERROR }

    companion object {
        @JvmStatic
        fun ok(message: String?) = FormValidation(Kind.OK, message)

        @JvmStatic
        fun error(message: String?) = FormValidation(Kind.ERROR, message)
    }
}
