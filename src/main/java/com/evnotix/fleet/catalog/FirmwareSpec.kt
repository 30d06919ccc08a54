/*
 * Holds the catalog's minimum aircraft and remote-controller firmware versions;
 * CatalogSource.parse stores blank values as null.
 */
package com.evnotix.fleet.catalog

data class FirmwareSpec(val aircraftMin: String?, val remoteControllerMin: String?)
