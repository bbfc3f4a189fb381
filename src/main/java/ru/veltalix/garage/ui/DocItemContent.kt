@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.veltalix.garage.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ru.veltalix.garage.App
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.data.DocumentFile

/**
 * Content for each attached file in the list: a box with a photo thumbnail that opens the photo
 * when tapped, plus a delete button in the top-end corner.
 */
class DocItemContent(
    private val items: List<DocumentFile>,
    private val app: App,
    private val nav: NavHostController,
    private val vm: GarageViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // dirty gathers per-parameter change bits, 0x4/0x2 for scope and 0x20/0x10 for index,
        // unless the caller already supplied them in changed.
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skip only when both scope and index are known unchanged and the composer permits
        // skipping.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            // index comes from the lazy list, so it must lie within items.
            val file = items[index]
            composer.startReplaceGroup(1458084701)
            // Box anchored at the top start, laid out node by node
            sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
            val modifier: Modifier = Modifier
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            sourceInformationMarkerStart(
                composer,
                -1323940314,
                "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh",
            )
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materializeModifier(modifier)
            val factory = ComposeUiNode.Constructor
            sourceInformationMarkerStart(
                composer,
                -692256719,
                "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp",
            )
            // A foreign applier is rejected before any node is created.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A new node is created only while inserting; on recomposition the existing node is
            // reused.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is applied only on insert or when it differs from the remembered value,
            // which avoids redundant node updates.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
            val boxScope: BoxScope = BoxScopeInstance
            val path = file.file
            val photos = app.photos
            // The thumbnail is 110dp square with 10dp rounded corners, and the whole image is the
            // tap target.
            val imageModifier = Modifier.size(110.dp).clip(RoundedCornerShape(10.dp))
            composer.startReplaceGroup(-1633490746)
            // The open handler is remembered and rebuilt only when nav or the file changes.
            val openInvalid = composer.changedInstance(nav) or composer.changed(file)
            var open = composer.rememberedValue()
            if (openInvalid || open === Composer.Companion.Empty) {
                open = OpenPhotoAction(nav, file)
                composer.updateRememberedValue(open)
            }
            composer.endReplaceGroup()
            LocalImage(
                path,
                photos,
                imageModifier.clickable(onClick = open as () -> Unit),
                500,
                null,
                null,
                composer,
                3072,
                0x30,
            )
            composer.startReplaceGroup(-1633490746)
            // The delete handler follows the same rule: it is rebuilt only when vm or the file
            // changes.
            val invalid = composer.changedInstance(vm) or composer.changed(file)
            var it = composer.rememberedValue()
            if (invalid || it === Composer.Companion.Empty) {
                val value = DeleteFileAction(vm, file)
                composer.updateRememberedValue(value)
                it = value
            }
            composer.endReplaceGroup()
            IconButton(
                it as () -> Unit,
                with(boxScope) { Modifier.align(Alignment.TopEnd) },
                false,
                null,
                null,
                `ComposableSingletons$DocsScreenKt`.`lambda$824775067`,
                composer,
                196608,
                28,
            )
            // Markers and the node close in the reverse of their opening order: box content, node,
            // ReusableComposeNode, Layout, Box, then the replace group. A mismatch corrupts the
            // slot table.
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
