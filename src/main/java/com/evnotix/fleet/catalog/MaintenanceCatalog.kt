package com.evnotix.fleet.catalog

/** A read-only catalog for one product model. */
data class MaintenanceCatalog(
    val catalogVersion: Int,
    val productType: String,
    val modelName: String,
    val updatedAt: String?,
    val firmware: FirmwareSpec?,
    val battery: BatterySpec?,
    val rules: List<RuleDef>
) {
    /** Rules belonging to one domain (aircraft or battery maintenance). */
    fun rulesFor(scope: RuleScope): List<RuleDef> = rules.filter { it.scope == scope }
}
