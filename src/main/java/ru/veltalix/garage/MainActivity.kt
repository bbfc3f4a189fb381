/*
 * Hosts the whole UI in a single activity. It forces a Russian locale on the base context, reads
 * optional route and car extras from the launching intent, and sets Compose content inside the
 * theme, with App provided through LocalApp. Root then builds the two shared view models and a
 * snackbar fed by the garage view model's messages. It also draws a bottom bar that appears only
 * on tab routes, and a NavHost mapping each route string to its screen.
 */
package ru.veltalix.garage

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import java.util.Locale
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.core.GarageTheme
import ru.veltalix.garage.service.ServiceViewModel
import ru.veltalix.garage.ui.CarEditScreen
import ru.veltalix.garage.ui.CarScreen
import ru.veltalix.garage.ui.DocEditScreen
import ru.veltalix.garage.ui.GarageViewModel
import ru.veltalix.garage.ui.OdometerScreen
import ru.veltalix.garage.ui.PhotoScreen
import ru.veltalix.garage.ui.PlanEditScreen
import ru.veltalix.garage.ui.RecordEditScreen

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

    /**
     * Runs before onCreate, so every resource this activity resolves uses the ru configuration;
     * Locale.setDefault also changes the process-wide default used by formatting.
     */
    override fun attachBaseContext(base: Context) {
        // Принудительно русская локаль независимо от системной.
        val locale = Locale("ru")
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
            .apply { setLocale(locale) }
        super.attachBaseContext(base.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val app = application as App
        // Both extras are null on a normal launch; Root then starts on "car" and skips selectCar.
        val deepRoute = intent?.getStringExtra(EXTRA_ROUTE)
        val deepCarId = intent?.getStringExtra(EXTRA_CAR)
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why the launcher is created in onCreate rather than inside composition.
        val requestNotifications = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { /* результат не используется */ }
        setContent {
            GarageTheme {
                CompositionLocalProvider(LocalApp provides app) {
                    // Keyed on Unit, so the request fires once per setContent, which happens again
                    // on every activity recreation such as rotation.
                    LaunchedEffect(Unit) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestNotifications.launch(
                                android.Manifest.permission.POST_NOTIFICATIONS,
                            )
                        }
                    }
                    Root(startRoute = deepRoute, startCar = deepCarId)
                }
            }
        }
    }
}

/**
 * Routes treated as top-level: the bottom bar is shown, and a start route from the intent is
 * accepted, only for these five.
 */
private val TAB_ROUTES = listOf("car", "log", "plans", "docs", "service")

/**
 * Items drawn in the bottom bar; each route must match a composable route in Root's NavHost, and
 * only these three appear as buttons.
 */
@Composable
private fun tabs() = listOf(
    Tab("car", "Машина", GarageIcons.car),
    Tab("log", "Журнал", Icons.AutoMirrored.Filled.List),
    Tab("service", "Сервис", Icons.Filled.Build),
)

/**
 * startRoute chooses the NavHost start destination; startCar, when non-null, is passed to
 * selectCar once per distinct value.
 */
@Composable
fun Root(startRoute: String?, startCar: String?) {
    val app = LocalApp.current
    // viewModel with an initializer is called here outside NavHost, so the owner is the activity:
    // each model is created once, survives configuration changes and is shared by every
    // destination.
    val serviceVm: ServiceViewModel = viewModel { ServiceViewModel(app) }
    val vm: GarageViewModel = viewModel { GarageViewModel(app) }
    val state by vm.state.collectAsState()
    val navController = rememberNavController()
    val snackbar = remember { SnackbarHostState() }

    // Collects for the lifetime of Root; showSnackbar suspends until each snackbar is dismissed,
    // so messages are shown one after another.
    LaunchedEffect(Unit) {
        vm.messages.collect { snackbar.showSnackbar(it) }
    }
    LaunchedEffect(startCar) {
        if (startCar != null) vm.selectCar(startCar)
    }

    // Observing the entry as state recomposes the bar on each navigation. For argument routes the
    // value is the template, e.g. "car/edit?id={id}", which is not in TAB_ROUTES, so editors hide
    // the bar; null before the first destination also hides it.
    val entry by navController.currentBackStackEntryAsState()
    val current = entry?.destination?.route
    val showBar = current in TAB_ROUTES
    val tabs = tabs()

    Scaffold(
        bottomBar = {
            if (showBar) {
                NavigationBar {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = current == tab.route,
                            onClick = { navController.openTab(tab.route) },
                            icon = { Icon(tab.icon, null) },
                            label = { Text(tab.title) },
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
        // Only tab routes are accepted as a start destination
        val start = startRoute?.takeIf { it in TAB_ROUTES } ?: "car"
        // E.g. startRoute "plans" opens plans directly, while "odometer" or null falls back to
        // "car".
        NavHost(navController, startDestination = start) {
            composable("car") { CarScreen(vm, navController) }
            composable("log") { with(LogScreenRoute(vm, navController)) { invoke(it) } }
            composable("plans") { with(PlansScreenRoute(vm, navController)) { invoke(it) } }
            composable("docs") { with(DocsScreenRoute(vm, navController)) { invoke(it) } }
            composable("service") { with(ServiceScreenRoute(serviceVm, navController)) { invoke(it) } }
            composable("service/chat") { with(ChatScreenRoute(serviceVm)) { invoke(it) } }
            composable("service/profile") { with(ProfileScreenRoute(serviceVm, navController)) { invoke(it) } }
            composable("cars") { with(CarsScreenRoute(vm, navController)) { invoke(it) } }
            composable("settings") { with(SettingsScreenRoute(navController)) { invoke(it) } }
            composable("odometer") { OdometerScreen(vm, navController) }
            // With the optional id, navigating to "car/edit" gives id null, while "car/edit?id=5"
            // passes "5".
            composable(
                "car/edit?id={id}",
                arguments = listOf(nullableArg("id")),
            ) { e -> CarEditScreen(vm, navController, e.arguments?.getString("id")) }
            // The two query parameters are independent: "record/edit?plan=p1" yields id null and
            // plan "p1".
            composable(
                "record/edit?id={id}&plan={plan}",
                arguments = listOf(
                    nullableArg("id"),
                    nullableArg("plan"),
                ),
            ) { e ->
                RecordEditScreen(vm, navController, e.arguments?.getString("id"), e.arguments?.getString("plan"))
            }
            composable(
                "plan/edit?id={id}",
                arguments = listOf(nullableArg("id")),
            ) { e -> PlanEditScreen(vm, navController, e.arguments?.getString("id")) }
            composable(
                "doc/edit?id={id}",
                arguments = listOf(nullableArg("id")),
            ) { e -> DocEditScreen(vm, navController, e.arguments?.getString("id")) }
            // name is a required path segment; orEmpty only covers the nullable Bundle lookup.
            composable(
                "photo/{name}",
                arguments = listOf(navArgument("name") { type = NavType.StringType }),
            ) { e -> PhotoScreen(navController, e.arguments?.getString("name").orEmpty()) }
        }
        }
    }
}

/**
 * Shared definition for optional query arguments: a nullable String defaulting to null, so the
 * parameter may be left out of the route.
 */
private fun nullableArg(name: String): NamedNavArgument = navArgument(name) {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/**
 * When popBackStack returns false because nothing could be popped, navigates to "car" instead.
 */
fun NavHostController.back() {
    if (!popBackStack()) navigate("car")
}

/**
 * Pops everything above "car" while saving those entries' state, avoids stacking a duplicate on
 * top, and restores any state saved for route. E.g. from "log", tapping "service" pops back to
 * "car", saves log's stack and pushes service; tapping "log" later brings that stack back.
 */
fun NavHostController.openTab(route: String) = navigate(route) {
    popUpTo("car") { saveState = true }
    launchSingleTop = true
    restoreState = true
}
