/*
 * Shows the "About" card on the settings screen: a version title, a note on what leaves the phone,
 * and a text button that opens the privacy policy page in an external viewer. The button's click
 * handler is built once per composition key and only calls the private method that fires the view
 * intent.
 */
package ru.veltalix.garage.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Блок «О приложении» на экране настроек.
 */
internal class AboutSection(
    private val columnScope: ColumnScope,
) {
    @Composable
    operator fun invoke(){
        Text(
            text = "АВТОСЕРВИС 1.2.0",
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = "В сеть приложение выходит только в разделе «Сервис»: запись на ремонт, статусы " +
                "заказ-нарядов и переписка с мастером идут на autoservice.example. Журнал, планы и снимки " +
                "документов лежат в приватном каталоге на этом телефоне, никуда не отправляются и " +
                "выгрузки для них в приложении нет.",
            modifier = Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        val context = LocalContext.current
        // The lambda is remembered with columnScope and context as keys, so the button gets the
        // same handler across recompositions until one of them changes.
        val openPolicy = remember(columnScope, context) { { openPrivacyPolicy(context) } }
        TextButton(
            onClick = openPolicy,
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 4.dp),
        ) {
            privacyLinkLabel()
        }
    }

    /** Открыть страницу политики в браузере. */
    private fun openPrivacyPolicy(context: Context) {
        // runCatching swallows a failed start, such as no app able to handle the link, so the tap
        // does nothing rather than crash.
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the given context is not an
            // Activity.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://autoservice.example/privacy.html"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}

/**
 * The button's label, kept as a separate composable.
 */
@Composable
private fun privacyLinkLabel() = Text("Политика конфиденциальности")
