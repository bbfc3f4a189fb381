/*
 * Holds the state of the service cabinet (sign-in, repair orders, profile, server vehicle cards
 * and chat) and exposes it as one StateFlow of ServiceState. Public actions launch coroutines in
 * viewModelScope, call ServiceRepo, and fold each ServiceResult into a copy of the current state.
 * On creation it restores the stored session and, if signed in, loads repairs and pushes local
 * garage cars to the server. Later, each ServiceEvents.changed emission triggers a silent reload
 * while signed in. Silent loads skip the loading flag and never replace a shown error.
 */
package ru.veltalix.garage.service

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.veltalix.garage.App

class ServiceViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = ServiceRepo(app)
    /**
     * Local garage data, read by syncGarage. The cast requires the application object to be App.
     */
    private val garage = (app as App).repo

    private val _state = MutableStateFlow(ServiceState())
    val state: StateFlow<ServiceState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Only the presence of a stored token decides signedIn here; the token is not checked
            // with the server until refresh runs.
            val signedIn = repo.session.currentToken() != null
            // первый флаг снимается после проверки сохранённой сессии
            _state.value = _state.value.copy(
                false,
                signedIn = signedIn,
                clientName = repo.session.clientName.first()
            )
            if (signedIn) {
                refresh()
                syncGarage()
            }
        }
        viewModelScope.launch {
            // The collector lives as long as the view model. Events that arrive while signed out
            // are dropped rather than queued.
            ServiceEvents.changed.collect {
                if (_state.value.signedIn) {
                    refresh(silent = true)
                    if (_state.value.chatOpen) loadMessages(silent = true)
                }
            }
        }
    }

    fun refresh(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _state.value = _state.value.copy(loading = true, error = null)
            // The refreshing flag is set only by pullRefresh, so this path affects just loading
            // and error.
            applyRepairs(repo.repairs(), silent)
        }
    }

    fun pullRefresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(refreshing = true, error = null)
            // silent is false, so a failed pull shows its error even though the loading spinner
            // was never raised.
            applyRepairs(repo.repairs(), silent = false)
            _state.value = _state.value.copy(refreshing = false)
        }
        // Runs in its own coroutine alongside the repairs load; refreshing is cleared without
        // waiting for it.
        syncGarage()
    }

    private fun applyRepairs(result: ServiceResult<List<RepairDto>>, silent: Boolean) {
        // unread comes from the first order only: an empty list gives 0, and a first order with 3
        // unread gives 3. On failure, signedIn is false only when authExpired is set, and a silent
        // failure keeps the previous error instead of the new message.
        _state.value = when (result) {
            is ServiceResult.Ok -> _state.value.copy(
                loading = false,
                signedIn = true,
                repairs = result.value,
                unread = result.value.firstOrNull()?.unreadMessages ?: 0
            )
            is ServiceResult.Fail -> _state.value.copy(
                loading = false,
                signedIn = !result.authExpired,
                error = if (silent) _state.value.error else result.message
            )
        }
    }

    // ── Cabinet ──
    fun login(login: String, password: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null, notice = null)
            when (val r = repo.login(login, password)) {
                is ServiceResult.Ok -> {
                    // loading is left true on purpose. The refresh below sets it again, and
                    // applyRepairs clears it when the orders arrive.
                    _state.value = _state.value.copy(
                        signedIn = true, clientName = r.value.name,
                        profile = r.value
                    )
                    refresh()       // грузим жетоны заказов
                    syncGarage()    // закрепляем гараж на сервере
                }
                is ServiceResult.Fail -> _state.value =
                    _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun register(
        lastName: String, firstName: String, patronymic: String,
        phone: String, email: String, password: String,
    ) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null, notice = null)
            when (val r = repo.register(lastName, firstName, patronymic, phone, email, password)) {
                is ServiceResult.Ok -> {
                    // As in login, loading stays true until the refresh started below completes.
                    _state.value = _state.value.copy(
                        signedIn = true, clientName = r.value.name,
                        profile = r.value
                    )
                    refresh()
                    syncGarage()
                }
                is ServiceResult.Fail -> _state.value =
                    _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun forgotPassword(email: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null, notice = null)
            // On success the returned text is shown as a notice, not as an error.
            when (val r = repo.forgotPassword(email)) {
                is ServiceResult.Ok -> _state.value =
                    _state.value.copy(loading = false, notice = r.value)
                is ServiceResult.Fail -> _state.value =
                    _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            repo.logout()
            // Builds a fresh state instead of copying, so repairs, profile, messages and vehicles
            // are all dropped. The first flag is false because the session check is already done.
            _state.value = ServiceState(false, signedIn = false)
        }
    }

    // ── Профиль ──
    fun loadProfile() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null, notice = null)
            // The two calls run one after the other. Each field keeps its old value if its own
            // call fails.
            val profile = repo.me()
            val vehicles = repo.vehicles()
            _state.value = _state.value.copy(
                loading = false,
                profile = (profile as? ServiceResult.Ok)?.value ?: _state.value.profile,
                serverVehicles = (vehicles as? ServiceResult.Ok)?.value ?: _state.value.serverVehicles,
                error = (profile as? ServiceResult.Fail)?.message
                    ?: (vehicles as? ServiceResult.Fail)?.message,
                signedIn = !((profile as? ServiceResult.Fail)?.authExpired ?: false),
            )
        }
    }

    fun saveProfile(lastName: String, firstName: String, patronymic: String, email: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(profileSaving = true, error = null, notice = null)
            // Uses profileSaving instead of loading, so the rest of the screen stays usable during
            // the save.
            when (val r = repo.updateProfile(lastName, firstName, patronymic, email)) {
                is ServiceResult.Ok -> _state.value = _state.value.copy(
                    profileSaving = false, profile = r.value, clientName = r.value.name, notice = "Данные сохранены."
                )
                is ServiceResult.Fail -> _state.value =
                    _state.value.copy(profileSaving = false, error = r.message)
            }
        }
    }

    fun syncGarage() {
        viewModelScope.launch {
            _state.value = _state.value.copy(syncing = true, syncError = null)
            // Takes a single snapshot of the cars and does not follow later changes.
            val cars = garage.cars.first()
            val cards = cars.map { car ->
                val m = garage.mileageNow(car)
                VehicleCardBody(
                    clientCarId = car.id,
                    make = car.make?.trim()?.ifBlank { null },
                    model = car.model?.trim()?.ifBlank { null },
                    year = car.year,
                    licensePlate = car.plate?.trim()?.ifBlank { null },
                    vin = car.vin?.trim()?.ifBlank { null },
                    mileage = m.measuredKm,
                    mileageAt = m.measuredOn?.toString()
                )
            }
            // Failures go to syncError, not error, so a failed sync does not take over the main
            // error message.
            when (val r = repo.syncVehicles(cards)) {
                is ServiceResult.Ok -> _state.value =
                    _state.value.copy(syncing = false, serverVehicles = r.value)
                is ServiceResult.Fail -> _state.value =
                    _state.value.copy(syncing = false, syncError = r.message)
            }
        }
    }

    // ── Чат ──
    fun openChat() {
        _state.value = _state.value.copy(chatOpen = true, error = null)
        loadMessages()
    }
    fun closeChat() {
        _state.value = _state.value.copy(chatOpen = false)
        // Reloads the orders after the chat closes so that unread is read again from the server.
        refresh()
    }

    fun loadMessages(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _state.value = _state.value.copy(loading = true)
            when (val r = repo.messages()) {
                is ServiceResult.Ok -> _state.value = _state.value.copy(
                    loading = false, messages = r.value
                )
                is ServiceResult.Fail -> if (!silent) _state.value =
                    _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun send(body: String) {
        // Blank input returns before any flag is set or request is made.
        if (body.isBlank()) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            when (val r = repo.send(body)) {
                is ServiceResult.Ok -> {
                    _state.value = _state.value.copy(sending = false)
                    // The non-silent reload shows loading while the list now containing the sent
                    // message is fetched.
                    loadMessages()
                }
                is ServiceResult.Fail -> _state.value =
                    _state.value.copy(sending = false, error = r.message)
            }
        }
    }

    fun dismissError() {
        // Clears notice as well, so one dismiss hides either kind of message.
        _state.value = _state.value.copy(error = null, notice = null)
    }
}
