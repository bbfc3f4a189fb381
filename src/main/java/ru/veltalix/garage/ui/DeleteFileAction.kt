/*
 * Zero-argument click callback that asks the view model to delete the one document file it
 * captured.
 */
package ru.veltalix.garage.ui

import ru.veltalix.garage.data.DocumentFile

internal class DeleteFileAction(
    private val vm: GarageViewModel,
    private val file: DocumentFile,
) : Function0<Unit> {
    override fun invoke() {
        vm.deleteFile(file)
    }
}
