package ru.veltalix.garage.core

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.data.DueState
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Общие элементы экранов: карточка, метка, полоска срока, пустое состояние, заголовок раздела.
 */

/** Карточка с отступами; [color] — цвет статуса для рамки, null — без выделения. */
@Composable
fun GarageCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    color: Color? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    val colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    val border = BorderStroke(1.dp, color?.copy(alpha = 0.6f) ?: MaterialTheme.colorScheme.outline)
    val body: @Composable ColumnScope.() -> Unit = { Column(Modifier.padding(16.dp), content = content) }
    if (onClick != null) {
        Card(onClick, modifier.fillMaxWidth(), shape = shape, colors = colors, border = border, content = body)
    } else {
        Card(modifier.fillMaxWidth(), shape = shape, colors = colors, border = border, content = body)
    }
}

/** Небольшая метка с текстом цвета [color] на его же бледном фоне. */
@Composable
fun Chip(text: String, color: Color = MaterialTheme.colorScheme.primary) {
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.14f)) {
        Text(
            text,
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = color,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Полоска пройденной доли интервала, цветом состояния. */
@Composable
fun DueBar(progress: Float, state: DueState) {
    LinearProgressIndicator(
        progress = { progress.coerceIn(0f, 1f) },
        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
        color = stateColor(state),
        trackColor = MaterialTheme.colorScheme.surfaceVariant,
        drawStopIndicator = {},
    )
}

/** Пустой экран или раздел: значок, заголовок, пояснение и, если есть, кнопка. */
@Composable
fun EmptyState(
    title: String,
    text: String,
    icon: ImageVector? = null,
    action: (@Composable () -> Unit)? = null,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(48.dp), tint = MaterialTheme.colorScheme.outline)
        }
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        if (action != null) {
            Column(Modifier.padding(top = 8.dp)) { action() }
        }
    }
}

/** Цвет состояния: просрочено — критично, пора и скоро — внимание, позже — ок. */
@Composable
fun stateColor(state: DueState): Color = when (state) {
    DueState.OVERDUE -> critColor()
    DueState.NOW, DueState.SOON -> warnColor()
    DueState.LATER -> okColor()
}

/** Подпись состояния для метки. */
fun stateTitle(state: DueState): String = when (state) {
    DueState.OVERDUE -> "Просрочено"
    DueState.NOW -> "Пора"
    DueState.SOON -> "Скоро"
    DueState.LATER -> "Позже"
}

/** Заголовок раздела; [right] — пояснение справа («всего 5», сумма месяца). */
@Composable
fun SectionTitle(title: String, icon: ImageVector? = null, right: String? = null) {
    Row(
        Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                icon, null, Modifier.padding(end = 8.dp).size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            title,
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (right != null) {
            Text(right, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Строка «подпись — значение». */
@Composable
fun KeyValue(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(value, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.End)
    }
}

/** Копейки в текст поля ввода: 123450 → «1234.50», 50000 → «500», null → «». */
fun Long?.formatMoneyInput(): String {
    if (this == null) return ""
    val rub = this / 100
    val kop = abs(this % 100)
    return if (kop == 0L) "$rub" else "$rub.${kop.toString().padStart(2, '0')}"
}

/** Текст поля ввода в копейки: «1 234,5» → 123450; пусто или не число — null. */
fun String.parseMoneyInput(): Long? {
    val clean = filterNot { it.isWhitespace() || it == '₽' }.replace(',', '.')
    if (clean.isEmpty()) return null
    return runCatching {
        BigDecimal(clean).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact()
    }.getOrNull()
}

private fun abs(value: Long): Long = if (value < 0) -value else value
