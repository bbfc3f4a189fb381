package ru.veltalix.garage.data

import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.today
import ru.veltalix.garage.core.toDateOrNull

/** Единственный источник данных: машины, активная машина, журнал, планы и документы. */
class Repo(val dao: GarageDao, val photos: PhotoStore, val prefs: Prefs) {

    val cars: Flow<List<Car>> = dao.cars()
    val allCars: Flow<List<Car>> = dao.allCars()
    fun car(id: String): Flow<Car?> = dao.carFlow(id)

    suspend fun saveCar(car: Car) {
        dao.put(car)
        // The first car saved while none is active becomes active.
        if (prefs.activeCarNow() == null) prefs.setActiveCar(car.id)
    }

    /** Машину удаляем целиком — вместе с файлами её документов и её фото. */
    suspend fun deleteCar(car: Car) {
        // File names are collected before the car is deleted, because afterwards its documents can
        // no longer be looked up.
        val filesOf = dao.allDocumentsNow()
            .filter { it.carId == car.id }
            .flatMap { dao.filesNow(it.id) }
            .map(DocumentFile::file)
        dao.deleteCar(car.id)
        (filesOf + listOfNotNull(car.photo)).forEach { photos.delete(it) }
        if (prefs.activeCarNow() == car.id) {
            // This takes the first list the flow emits and picks its first car. If no car remains,
            // the active car becomes null.
            prefs.setActiveCar(dao.cars().first().firstOrNull()?.id)
        }
    }

    /** В архив и обратно — вместо удаления: журнал останется, машину можно вернуть. */
    suspend fun archiveCar(car: Car, archived: Boolean) {
        dao.put(car.copy(archivedAt = if (archived) System.currentTimeMillis() else null))
        // Unarchiving, or archiving a car that is not active, leaves the active car as it is.
        if (!archived || prefs.activeCarNow() != car.id) return
        // Архивная машина не остаётся активной — переключаемся на другую.
        prefs.setActiveCar(dao.cars().first().firstOrNull { it.id != car.id }?.id)
    }

    fun odometer(carId: String) = dao.odometer(carId)

    /** Прогноз пробега по показаниям одометра этой машины. */
    fun mileage(car: Car): Flow<Mileage> = dao.odometer(car.id).map { Forecast.mileage(car, it) }

    suspend fun mileageNow(car: Car) = Forecast.mileage(car, dao.odometerNow(car.id))

    suspend fun addOdometer(carId: String, km: Int, date: LocalDate = today(), note: String? = null) =
        dao.put(Odometer(carId = carId, date = date.iso(), km = km, note = note))

    /** Показание из записи удаляется только вместе с ней — отдельно его прочь не скинешь. */
    suspend fun deleteOdometer(entry: Odometer) {
        // A reading that has a recordId is ignored here without any error.
        if (entry.recordId == null) dao.deleteOdometer(entry.id)
    }

    fun records(carId: String) = dao.records(carId)
    suspend fun record(id: String) = dao.record(id)
    suspend fun saveRecord(record: Record) = dao.save(record)
    suspend fun deleteRecord(id: String) = dao.removeRecord(id)
    /**
     * A null kind returns null without querying.
     */
    suspend fun lastOfKind(carId: String, kind: String?) =
        kind?.let { dao.lastOfKind(carId, it) }

    fun openPlans(carId: String) = dao.openPlans(carId)
    fun donePlans(carId: String) = dao.donePlans(carId)
    suspend fun plan(id: String) = dao.plan(id)
    suspend fun savePlan(plan: Plan) = dao.put(plan)
    suspend fun deletePlan(id: String) = dao.deletePlan(id)

    /**
     * Черновик плана по виду работ: интервалы берутся из вида, отсчёт — от последней такой записи.
     * Если записи нет, отсчёт от текущего пробега и сегодняшней даты.
     */
    suspend fun suggestPlan(car: Car, kind: WorkKind): Plan {
        val last = dao.lastOfKind(car.id, kind.key)
        val mileage = mileageNow(car)
        val km = last?.km ?: mileage.km
        // An unreadable date falls back to today.
        val date = last?.date?.toDateOrNull() ?: today()
        return Plan(
            carId = car.id,
            kind = kind.key,
            title = kind.title,
            dueKm = kind.intervalKm?.let { km + it },
            dueDate = kind.intervalMonths?.let { date.plusMonths(it.toLong()).iso() },
            repeatKm = kind.intervalKm,
            repeatDays = kind.intervalMonths?.let { monthsInDays(it) },
            leadKm = defaultLeadKm(kind.intervalKm),
            leadDays = defaultLeadDays(kind.intervalMonths),
        )
    }

    /**
     * Подтверждение выполнения. Если план повторяющийся, тут же создаётся следующий —
     * с точкой, сдвинутой от выполненной записи.
     */
    suspend fun completePlan(plan: Plan, record: Record) {
        val next = if (plan.repeatKm != null || plan.repeatDays != null) {
            // An unreadable record date falls back to today.
            val date = record.date.toDateOrNull() ?: today()
            Plan(
                carId = plan.carId,
                kind = plan.kind,
                title = plan.title,
                dueKm = plan.repeatKm?.let { record.km + it },
                dueDate = plan.repeatDays?.let { date.plusDays(it.toLong()).iso() },
                repeatKm = plan.repeatKm,
                repeatDays = plan.repeatDays,
                leadKm = plan.leadKm,
                leadDays = plan.leadDays,
                note = plan.note,
            )
        } else null
        // The record is linked to the plan, and the completion and the next plan go through one
        // dao call.
        dao.complete(plan, record.copy(planId = plan.id), next)
    }

    fun documents(carId: String) = dao.documents(carId)
    suspend fun document(id: String) = dao.document(id)
    suspend fun saveDocument(document: Document) = dao.put(document)
    fun files(documentId: String) = dao.files(documentId)

    /** Удаление документа — это ещё и фото, которые под ним сидят. */
    suspend fun deleteDocument(id: String) {
        // The files are listed while the document still exists.
        dao.filesNow(id).forEach { photos.delete(it.file) }
        dao.deleteDocument(id)
    }
    suspend fun addFile(documentId: String, file: String) =
        dao.put(DocumentFile(documentId = documentId, file = file))
    suspend fun deleteFile(file: DocumentFile) {
        dao.deleteFile(file.id)
        photos.delete(file.file)
    }

    /** Удаляет фото, на которые не ссылается ни один файл документа и ни одна машина. */
    suspend fun sweepPhotos() {
        val keep = buildSet {
            dao.allFilesNow().forEach { add(it.file) }
            dao.allCars().first().forEach { it.photo?.let(::add) }
        }
        photos.sweep(keep)
    }

    private companion object {
        /** Месяц не бывает ровно тридцать дней, а год — ровно триста шестьдесят. */
        fun monthsInDays(months: Int): Int = Math.round(months * 30.4375).toInt()

        /** Насколько заранее предупреждать: десятая часть интервала, от 300 до 2000 км. */
        fun defaultLeadKm(intervalKm: Int?) = ((intervalKm ?: 10_000) / 10).coerceIn(300, 2_000)

        /** Четверть интервала в днях, от 7 до 30; без интервала — две недели. */
        fun defaultLeadDays(intervalMonths: Int?) =
            intervalMonths?.let { (it * 30 / 4).coerceIn(7, 30) } ?: 14
    }
}
