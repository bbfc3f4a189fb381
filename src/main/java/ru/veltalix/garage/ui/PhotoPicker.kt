package ru.veltalix.garage.ui

/**
 * Запускатели выбора фото.
 */
class PhotoPicker(
    /** Launch the system camera; the resulting path is reported via onPicked. */
    val fromCamera: () -> Unit,
    /** Launch the photo picker; the picked image is copied into the photo store, path reported via onPicked. */
    val fromGallery: () -> Unit,
)
