/*
 * Holds one repair as a kotlinx.serialization JSON model, mapping snake_case keys onto Kotlin
 * properties.
 */
package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, status and status_label must be present when decoding; other missing keys take the
 * defaults below, and both dates stay unparsed strings.
 */
@Serializable
data class RepairDto(
    val id: Long,
    val status: String,
    @SerialName("status_label")
    val statusLabel: String,
    @SerialName("accepted_at") val acceptedAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    val vehicle: RepairVehicleDto? = null,
    val complaint: String? = null,
    val works: List<RepairLineDto> = emptyList(),
    val parts: List<RepairLineDto> = emptyList(),
    val total: Double = 0.0,
    @SerialName("unread_messages") val unreadMessages: Int = 0,
)
