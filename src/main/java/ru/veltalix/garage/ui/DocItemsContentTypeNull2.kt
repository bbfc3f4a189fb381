package ru.veltalix.garage.ui

// Items have no specific content type
@Suppress("ktlint:standard:function-naming")
private fun DocItemsContentTypeNull(): (Any?) -> Any? = { null }
