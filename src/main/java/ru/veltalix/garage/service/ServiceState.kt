package ru.veltalix.garage.service

/** Состояние кабинета сервиса. */
data class ServiceState(
    val checking: Boolean = true,
    val signedIn: Boolean = false,
    val clientName: String? = null,
    val repairs: List<RepairDto> = emptyList(),
    val unread: Int = 0,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val error: String? = null,
    /** Короткое уведомление для пользователя. */
    val notice: String? = null,
    val chatOpen: Boolean = false,
    val messages: List<ChatMessageDto> = emptyList(),
    val sending: Boolean = false,
    val profile: ClientDto? = null,
    val profileSaving: Boolean = false,
    /** Машины текущего клиента, полученные с сервера. */
    val serverVehicles: List<ServerVehicleDto> = emptyList(),
    val syncing: Boolean = false,
    /** Причина, по которой не удалось подтянуть данные сервиса. */
    val syncError: String? = null,
)
