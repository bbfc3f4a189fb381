package ru.veltalix.garage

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.service.ServiceViewModel
import ru.veltalix.garage.ui.GarageViewModel

/**
 * Routes that show the bottom bar and may serve as a start destination. "plans" and "docs" are
 * listed here without a tab item, so the bar shows on them with nothing highlighted.
 */
private val TAB_ROUTES = listOf("car", "log", "plans", "docs", "service")

@Composable
private fun tabs() = listOf(
    Tab("car", "Машина", GarageIcons.car),
    Tab("log", "Журнал", Icons.AutoMirrored.Filled.List),
    Tab("service", "Сервис", Icons.Filled.Build),
)

@Composable
fun Root(startRoute: String?, startCar: String?) {
    val app = LocalApp.current
    // Created outside NavHost, so both view models belong to the enclosing store owner and every
    // destination shares the same instances.
    val serviceVm: ServiceViewModel = viewModel { ServiceViewModel(app) }
    val vm: GarageViewModel = viewModel { GarageViewModel(app) }
    val state by vm.state.collectAsState()
    val navController = rememberNavController()
    val snackbar = remember { SnackbarHostState() }

    // Runs for the whole composition. showSnackbar suspends until the snackbar is dismissed, so
    // messages are shown one at a time.
    LaunchedEffect(Unit) {
        vm.messages.collect { snackbar.showSnackbar(it) }
    }
    // Keyed on startCar, so a new value selects that car again; null keeps the current selection.
    LaunchedEffect(startCar) {
        if (startCar != null) vm.selectCar(startCar)
    }

    val entry by navController.currentBackStackEntryAsState()
    // This is null before the first destination is attached, so the bar stays hidden on that
    // frame.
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
                            label = { Text(tab.label) },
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
        NavHost(navController, startDestination = start) {
            composable("car") { CarScreen(navController, vm, state) }
            composable("log") { LogScreen(vm, navController) }
            composable("plans") { PlansScreen(vm, navController) }
            composable("docs") { DocsScreen(vm, navController) }
            composable("service") { ServiceScreen(serviceVm, navController) }
            composable("service/chat") { ChatScreen(serviceVm) }
            composable("service/profile") { ProfileScreen(serviceVm, navController) }
            composable("cars") { CarsScreen(vm, navController) }
            composable("settings") { SettingsScreen(navController) }
            composable("odometer") { OdometerScreen(vm, navController) }
            // The query arguments are optional, so "car/edit" with no query string reads id as
            // null.
            composable(
                "car/edit?id={id}",
                arguments = listOf(nullableArg("id")),
            ) { CarEditScreen(vm) }
            composable(
                "record/edit?id={id}&plan={plan}",
                arguments = listOf(
                    nullableArg("id"),
                    nullableArg("plan"),
                ),
            ) { RecordEditScreen(vm) }
            composable(
                "plan/edit?id={id}",
                arguments = listOf(nullableArg("id")),
            ) { PlanEditScreen(vm) }
            composable(
                "doc/edit?id={id}",
                arguments = listOf(nullableArg("id")),
            ) { DocEditScreen(vm) }
            // A path argument, so name is always required.
            composable(
                "photo/{name}",
                arguments = listOf(navArgument("name") { type = NavType.StringType }),
            ) { PhotoScreen(navController) }
        }
        }
    }
}

private fun nullableArg(name: String): NamedNavArgument = navArgument(name) {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/**
 * If nothing could be popped, go to the car tab.
 */
fun NavHostController.back() {
    if (!popBackStack()) navigate("car")
}

/**
 * Keeps "car" as the root. Everything above it is cleared but saved, the target tab's saved stack
 * is restored, and tapping the current tab adds no duplicate.
 */
fun NavHostController.openTab(route: String) = navigate(route) {
    popUpTo("car") { saveState = true }
    launchSingleTop = true
    restoreState = true
}
