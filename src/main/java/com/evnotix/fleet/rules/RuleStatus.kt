/*
 * Lists the three states RuleEngine.evaluate assigns; OVERDUE beats DUE_SOON, which beats OK.
 */
package com.evnotix.fleet.rules

enum class RuleStatus { OK, DUE_SOON, OVERDUE }
