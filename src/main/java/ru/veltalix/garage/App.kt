/*
 * Builds the app's object graph lazily: the Room database "garage.db", photo store, prefs,
 * repository, reminders and backup are each created on first access, with repo and backup both
 * built from db.dao() and the same PhotoStore. On start it creates notification channels and
 * initialises Push, then on a background scope schedules the daily reminder if enabled and sweeps
 * photos.
 */
package ru.veltalix.garage

import android.app.Application
import androidx.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.veltalix.garage.data.Backup
import ru.veltalix.garage.data.GarageDb
import ru.veltalix.garage.data.PhotoStore
import ru.veltalix.garage.data.Prefs
import ru.veltalix.garage.data.Repo
import ru.veltalix.garage.notify.Channels
import ru.veltalix.garage.notify.ReminderScheduler
import ru.veltalix.garage.notify.Reminders
import ru.veltalix.garage.service.Push

/**
 * Ручной DI: держит граф зависимостей и общий [scope] для фоновых задач
 * при старте приложения.
 */
class App : Application() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope's other jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val db: GarageDb by lazy {
        Room.databaseBuilder(this, GarageDb::class.java, "garage.db").build()
    }
    val photos by lazy { PhotoStore(this) }
    val prefs by lazy { Prefs(this) }
    val repo by lazy { Repo(db.dao(), photos, prefs) }
    val reminders by lazy { Reminders(repo, prefs) }
    val backup by lazy { Backup(this, db.dao(), photos) }

    override fun onCreate() {
        super.onCreate()
        Channels.create(this)
        Push.init(this)
        scope.launch {
            if (prefs.enabledNow()) ReminderScheduler.schedule(this@App, prefs.hourNow())
            repo.sweepPhotos()
        }
    }
}
