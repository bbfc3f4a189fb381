package ru.veltalix.garage

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import ru.veltalix.garage.core.GarageTheme
import java.util.Locale

/**
 * Один activity, Compose поверх темы приложения. Запрос runtime-разрешения
 * POST_NOTIFICATIONS (Android 13+) выполняется при первом входе на экран.
 *
 * Extra route (и car) из интента передаются в [Root] как начальный раздел.
 */
class MainActivity : ComponentActivity() {
    companion object {
        const val EXTRA_ROUTE = "route"
        const val EXTRA_CAR = "car"
    }

    override fun attachBaseContext(base: Context) {
        // Принудительно русская локаль независимо от системной.
        val locale = Locale("ru")
        // This changes the process-wide default locale, not just this activity's resources.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
            .apply { setLocale(locale) }
        // Resources of this activity resolve strings against the wrapped configuration.
        super.attachBaseContext(base.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val app = application as App
        // Both extras are null on a normal launch, and Root receives null.
        val deepRoute = intent?.getStringExtra(EXTRA_ROUTE)
        val deepCarId = intent?.getStringExtra(EXTRA_CAR)
        // Registration has to happen before the activity is started, so it stays in onCreate.
        val requestNotifications = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { /* результат не используется */ }
        setContent {
            GarageTheme {
                CompositionLocalProvider(LocalApp provides app) {
                    // Keyed on Unit, this runs once per composition, so it runs again after the
                    // activity is recreated.
                    LaunchedEffect(Unit) {
                        // Below API 33 there is no request, so nothing is launched.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestNotifications.launch(
                                android.Manifest.permission.POST_NOTIFICATIONS,
                            )
                        }
                    }
                    Root(deepRoute = deepRoute, deepCarId = deepCarId)
                }
            }
        }
    }
}
