/*
 * Pairs a nullable active flag with a nullable Fuel error from one import check.
 */
package com.beldarix.testflo.jira

import com.github.kittinunf.fuel.core.FuelError

data class ImportTestResultsActive(val isActive: Boolean?, val error: FuelError?)
