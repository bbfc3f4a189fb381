package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Record

class RecordItemContent16(
    private val items: List<Record>,
    private val nav: NavHostController
) : (LazyItemScope, Int, Composer, Int) -> Unit {
  public override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    var dirty: Int
    // Scope bits (mask 6) unset by the caller: ask the composer, recording 4 if scope changed,
    // else 2.
    if ((changed and 6) == 0) {
      dirty = (if (composer.changed(scope)) 4 else 2) or changed
    } else {
      dirty = changed
    }
    // Same for index in bits 0x30: 32 if changed, 16 if not. Skipping needs 2, 16 and 128 set with
    // bit 0 clear.
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // Nothing changed since the last composition: skip the item
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(-632812321, dirty, -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
    }
    val record = items.get(index)
    composer.startReplaceGroup(2098611957)
    composer.startReplaceGroup(-1633490746)
    // Reuse the remembered click handler unless the controller or the record changed
    val invalid = composer.changedInstance(nav) or composer.changed(record)
    var remembered = composer.rememberedValue()
    // Composer.Empty means nothing is remembered yet, so the first composition always builds a
    // handler.
    if (invalid || remembered === Composer.Empty) {
      remembered = `CarScreenKt$CarScreen$3$2$1$14$1$1`(nav, record)
      composer.updateRememberedValue(remembered)
    }
    val onClick = remembered as () -> Unit
    composer.endReplaceGroup()
    RecordRow(record, onClick, composer, 0)
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
