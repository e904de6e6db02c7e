/*
 * Declares a memberless marker annotation that reflection can detect at runtime.
 */
package com.beldarix.testflo.jenkins.plugin

/**
 * Without runtime retention, reflective lookups would never see this marker.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class JellyMethod
