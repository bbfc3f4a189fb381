/*
 * Builds one reactive screen state and routes every user action to the shared repository. The
 * stored active-car id is matched against the car list to pick a car. That car's odometer, open
 * plans, records and documents are then combined into a GarageState, and the result is merged with
 * the full car list and the garage name. Write actions run in viewModelScope, call the repository,
 * and most then post a short confirmation through say into messages. Several actions read
 * state.value, so they see whatever the last collected state holds.
 */
package ru.veltalix.garage.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.veltalix.garage.App
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.DocCalc
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.DocumentFile
import ru.veltalix.garage.data.DueCalc
import ru.veltalix.garage.data.Forecast
import ru.veltalix.garage.data.Odometer
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.Record
import ru.veltalix.garage.data.Repo
import ru.veltalix.garage.data.WorkKind

/**
 * One view-model for the whole app. Every read and write goes through the same [Repo].
 *
 * Reactivity is a single chain: which car is active → the history of that car → everything derived.
 */
class GarageViewModel(private val app: App) : ViewModel() {

    private val repo = app.repo

    /** Transient confirmations for the UI. */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * If the stored id matches no car, for example after a deletion or before any choice, the
     * first car is used; an empty list yields null.
     */
    private val activeCar: Flow<Car?> = combine(repo.cars, app.prefs.activeCar) { cars, id ->
        cars.firstOrNull { it.id == id } ?: cars.firstOrNull()
    }

    /**
     * flatMapLatest drops the previous car's subscriptions when the active car changes. With no
     * active car, a bare GarageState is filled with the car list and name. WhileSubscribed(5_000)
     * keeps upstream collection alive for five seconds after the last collector leaves.
     */
    val state: StateFlow<GarageState> = combine(
        repo.cars,
        activeCar.flatMapLatest { car -> if (car == null) flowOf(null) else carState(car) },
        app.prefs.garageName,
    ) { cars, card, name -> (card ?: GarageState(loading = false)).copy(loading = false, cars = cars, garageName = name) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), GarageState())

    /**
     * Any emission from the four sources rebuilds the whole card. Mileage is derived from the car
     * and its readings, and plans are evaluated against that mileage before being ordered.
     */
    private fun carState(car: Car): Flow<GarageState> = combine(
        repo.odometer(car.id),
        repo.openPlans(car.id),
        repo.records(car.id),
        repo.documents(car.id),
    ) { odometer, plans, records, documents ->
        val mileage = Forecast.mileage(car, odometer)
        GarageState(
            loading = false,
            car = car,
            mileage = mileage,
            odometer = odometer,
            plans = DueCalc.order(plans.map { DueCalc.of(it, mileage) }),
            records = records,
            documents = documents.map { DocCalc.of(it) },
        )
    }

    // ---- cars ------------------------------------------------------------

    fun selectCar(id: String) = viewModelScope.launch { app.prefs.setActiveCar(id) }

    /** Название гаража в верхней панели; сохраняется как введено. */
    fun setGarageName(name: String) = viewModelScope.launch { app.prefs.setGarageName(name) }

    fun saveCar(car: Car) = viewModelScope.launch { repo.saveCar(car); say("Машина сохранена") }

    fun deleteCar(car: Car) = viewModelScope.launch { repo.deleteCar(car); say("«${car.name}» удалена вместе с историей") }

    fun archiveCar(car: Car, archived: Boolean) = viewModelScope.launch {
        repo.archiveCar(car, archived)
        // The confirmation text depends on whether the car is being archived or restored.
        say(if (archived) "«${car.name}» убрана в архив" else "«${car.name}» возвращена в гараж")
    }

    /**
     * Looks in repo.allCars rather than the cars flow behind state, and takes only its current
     * emission.
     */
    suspend fun carById(id: String): Car? = repo.allCars.first().find { it.id == id }

    // ---- mileage ----------------------------------------------------------

    fun addOdometer(km: Int, date: LocalDate, note: String?) = viewModelScope.launch {
        // If state still has no car, for example its initial value, the reading is silently not
        // saved.
        val car = state.value.car ?: return@launch
        repo.addOdometer(carId = car.id, km = km, date = date, note = note)
        say("Пробег записан")
    }

    /** A reading that came with a journal record is not deleted here; the record has to be edited instead. */
    fun deleteOdometer(entry: Odometer) = viewModelScope.launch {
        // Readings linked to a journal record are kept and only a message is posted; all other
        // readings are deleted.
        if (entry.recordId != null) say("Это показание пришло с записью журнала — правьте её") else repo.deleteOdometer(entry)
    }

    // ---- records ----------------------------------------------------------

    suspend fun record(id: String): Record? = repo.record(id)

    fun saveRecord(record: Record) = viewModelScope.launch { repo.saveRecord(record); say("Запись сохранена") }

    fun deleteRecord(id: String) = viewModelScope.launch { repo.deleteRecord(id); say("Запись удалена") }

    suspend fun lastOfKind(kind: String?): Record? {
        // Without an active car in state, this returns null without querying.
        val car = state.value.car ?: return null
        return repo.lastOfKind(car.id, kind)
    }

    // ---- plans ------------------------------------------------------------

    suspend fun plan(id: String): Plan? = repo.plan(id)

    fun savePlan(plan: Plan) = viewModelScope.launch { repo.savePlan(plan); say("План сохранён") }

    fun deletePlan(id: String) = viewModelScope.launch { repo.deletePlan(id); say("План удалён") }

    /** Completes a plan with the given record; a recurring plan gets its next due date. */
    fun completePlan(plan: Plan, record: Record) = viewModelScope.launch {
        repo.completePlan(plan, record)
        // A plan counts as repeating if either a km interval or a day interval is set; only the
        // message depends on this.
        val repeating = plan.repeatKm != null || plan.repeatDays != null
        say(if (repeating) "Готово, следующий срок поставлен" else "Готово")
    }

    /** Suggests a plan of the given kind for the active car. */
    suspend fun suggestPlan(kind: WorkKind): Plan? {
        // Returns null when state holds no active car.
        val car = state.value.car ?: return null
        return repo.suggestPlan(car, kind)
    }

    /** A record pre-filled from a plan. */
    fun draftRecord(plan: Plan): Record {
        // The draft's km comes from the mileage in the last collected state, and its date is today
        // as an ISO string; the plan supplies the car, kind, title and link.
        val card = state.value
        val km = card.mileage.km
        return Record(
            carId = plan.carId,
            date = today().iso(),
            km = km,
            kind = plan.kind,
            title = plan.title,
            planId = plan.id,
        )
    }

    // ---- documents ---------------------------------------------------------

    suspend fun document(id: String): Document? = repo.document(id)

    /**
     * Returns the repository flow directly; it is not part of state.
     */
    fun files(documentId: String): Flow<List<DocumentFile>> = repo.files(documentId)

    fun saveDocument(document: Document) = viewModelScope.launch { repo.saveDocument(document); say("Документ сохранён") }

    fun deleteDocument(id: String) = viewModelScope.launch {
        repo.deleteDocument(id)
        say("Документ удалён вместе со снимками")
    }

    /**
     * Unlike the other writes, this posts no confirmation.
     */
    fun addFile(documentId: String, file: String) = viewModelScope.launch {
        repo.addFile(documentId, file)
    }

    fun deleteFile(file: DocumentFile) = viewModelScope.launch { repo.deleteFile(file); say("Снимок удалён") }

    fun say(text: String) {
        // With a drop-oldest buffer tryEmit never suspends, so calls made beyond four buffered
        // messages discard the oldest ones.
        messages.tryEmit(text)
    }
}
