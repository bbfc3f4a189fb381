/*
 * Lists three basis values: NONE, ASSUMED and HISTORY.
 */
package ru.veltalix.garage.data

enum class Basis { NONE, ASSUMED, HISTORY }
