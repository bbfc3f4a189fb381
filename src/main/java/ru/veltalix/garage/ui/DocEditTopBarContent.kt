/*
 * Builds the document editor's top bar from the editor's shared state holders, giving EditorTopBar
 * a heading, an optional delete handler and a save handler. The heading depends only on whether an
 * existing document is loaded. Delete only raises the confirmDelete flag and leaves removal to
 * whatever reads that flag. Save passes every field holder to composeDocument. A null result shows
 * a prompt for the document name through vm.say. Otherwise the document is saved and navigation
 * goes back.
 */
package ru.veltalix.garage.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.veltalix.garage.back
import ru.veltalix.garage.data.DocKind
import ru.veltalix.garage.data.Document

internal class DocEditTopBarContent(
    private val nav: NavHostController,
    private val gState: State<GarageState>,
    private val vm: GarageViewModel,
    private val existing: MutableState<Document?>,
    private val saved: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val draftId: String,
    private val title: MutableState<String>,
    private val kind: MutableState<DocKind?>,
    private val perCar: MutableState<Boolean>,
    private val number: MutableState<String>,
    private val issued: MutableState<String?>,
    private val expires: MutableState<String?>,
    private val leadDays: MutableState<String>,
    private val note: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val heading = if (existing.value == null) "Новый документ" else "Документ"
        // Delete is offered only once saved is true; until then null goes to EditorTopBar instead
        // of a handler.
        val onDelete =
            if (saved.value) {
                remember {
                    {
                        confirmDelete.value = true
                    }
                }
            } else {
                null
            }
        // The lambda passes the state holders themselves, not their values, so composeDocument
        // sees the field contents as they are when save is tapped, even though only gState, vm and
        // nav key the remember.
        val onSave = remember(gState, vm, nav) {
            {
                this@DocEditTopBarContent.onSave(
                    vm,
                    nav,
                    draftId,
                    gState,
                    title,
                    kind,
                    existing,
                    perCar,
                    number,
                    issued,
                    expires,
                    leadDays,
                    note,
                )
            }
        }
        EditorTopBar(heading, nav, onDelete, onSave)
    }

    private fun onSave(
        vm: GarageViewModel,
        nav: NavHostController,
        draftId: String,
        gState: State<GarageState>,
        title: MutableState<String>,
        kind: MutableState<DocKind?>,
        existing: MutableState<Document?>,
        perCar: MutableState<Boolean>,
        number: MutableState<String>,
        issued: MutableState<String?>,
        expires: MutableState<String?>,
        leadDays: MutableState<String>,
        note: MutableState<String>,
    ) {
        val doc = composeDocument(
            draftId,
            gState,
            title,
            kind,
            existing,
            perCar,
            number,
            issued,
            expires,
            leadDays,
            note,
        )
        // A null document means the draft could not be assembled; the user is prompted to name the
        // document and the editor stays open with its fields intact.
        if (doc == null) {
            vm.say("Укажите название документа")
        } else {
            vm.saveDocument(doc)
            // Navigation back happens only after saveDocument has been called, so the editor is
            // never left without the save being requested.
            nav.back()
        }
    }
}
