/*
 * Generates random UUID strings, the default ids for Document and DocumentFile.
 */
package ru.veltalix.garage.data

import java.util.UUID

fun newId(): String = UUID.randomUUID().toString()
