package ru.veltalix.garage.data

/**
 * В каком состоянии регулярная работа. Определяет [DueCalc.of].
 */
enum class DueState { OVERDUE, NOW, SOON, LATER }
