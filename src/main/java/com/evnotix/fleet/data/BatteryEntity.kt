package com.evnotix.fleet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Персистентная карточка аккумулятора — типовые поля + ссылка на текущий борт. */
@Entity(tableName = "batteries")
data class BatteryEntity(
    @PrimaryKey val serialNumber: String,
    /** SN борта, на котором батарея видна последним. */
    val aircraftSn: String?,
    val firstSeenAt: Long,
    val lastSeenAt: Long,
    /** Текущее / последнее значение cycles. Null если ещё не наблюдали с циклом. */
    val lastCycles: Int?,
    /** Момент последнего реального изменения числа циклов. */
    val lastCycleChangeAt: Long?,
    /** Последний зафиксированный момент 100% charge. */
    val lastFullChargeAt: Long?,
    val manufacturedRaw: String?,
)
