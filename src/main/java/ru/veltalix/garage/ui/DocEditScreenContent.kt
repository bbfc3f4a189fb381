/*
 * Builds the scaffold body for the document edit screen as a lambda that takes the scaffold's
 * padding. When loaded is false the lambda returns early and draws nothing. Once it is true, it
 * lays out a full-size column and passes every form state holder on to DocEditContent inside
 * FormColumn. The holders come in from the caller and are passed through without being read here,
 * except loaded; state is handed on under the name garageState.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import ru.veltalix.garage.App
import ru.veltalix.garage.data.DocKind
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.DocumentFile

/**
 * Both the function and the lambda it returns are composable, and the lambda captures the state
 * holders rather than their values, so each run reads their current contents.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun DocEditScreenContent(
    loaded: MutableState<Boolean>,
    files: State<List<DocumentFile>>,
    app: App,
    nav: NavHostController,
    vm: GarageViewModel,
    kind: MutableState<DocKind?>,
    title: MutableState<String>,
    perCar: MutableState<Boolean>,
    issued: MutableState<String?>,
    expires: MutableState<String?>,
    number: MutableState<String>,
    leadDays: MutableState<String>,
    state: State<GarageState>,
    note: MutableState<String>,
    pickPhoto: MutableState<Boolean>,
    existing: MutableState<Document?>,
): @Composable (PaddingValues) -> Unit = content@{ padding: PaddingValues ->
    // Nothing is shown until the document has been loaded
    if (!loaded.value) return@content
    // Padding is applied before verticalScroll, so the scaffold insets stay fixed and only the
    // form inside scrolls; rememberScrollState keeps the scroll position across recompositions.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FormColumn {
            DocEditContent(
                filesState = files,
                app = app,
                nav = nav,
                vm = vm,
                kindState = kind,
                titleState = title,
                perCarState = perCar,
                issuedState = issued,
                expiresState = expires,
                numberState = number,
                leadDaysState = leadDays,
                garageState = state,
                noteState = note,
                pickPhotoState = pickPhoto,
                existingState = existing,
            )
        }
    }
}
