package ru.veltalix.garage.service

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Переписка с сервисом: сообщения мастера слева, свои справа, поле ввода внизу. */
@Composable
fun ChatScreen(vm: ServiceViewModel) {
    val state by vm.state.collectAsState()
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // However the screen is left, the chat closes, so its messages stop reloading on push.
    DisposableEffect(vm) { onDispose { vm.closeChat() } }
    var text by rememberSaveable { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
                title = { Text("Переписка с сервисом", style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    IconButton(onClick = { back?.onBackPressed() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
            )
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().imePadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    text, { text = it }, modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение мастеру") }, maxLines = 4,
                )
                IconButton(onClick = { vm.send(text); text = "" }, enabled = !state.sending && text.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Filled.Send, "Отправить")
                }
            }
        },
    ) { padding ->
        // Reversed, so the newest message sits at the bottom and the list opens there.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            reverseLayout = true,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(state.messages.asReversed(), key = { it.id }) { MessageBubble(it) }
            if (state.messages.isEmpty() && !state.loading) {
                item {
                    Text(
                        "Сообщений пока нет. Напишите мастеру - ответ придёт сюда.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            state.error?.let { err -> item { Text(err, color = MaterialTheme.colorScheme.error) } }
        }
    }
}

@Composable
private fun MessageBubble(m: ChatMessageDto) {
    Box(Modifier.fillMaxWidth(), contentAlignment = if (m.fromClient) Alignment.CenterEnd else Alignment.CenterStart) {
        Card(
            modifier = Modifier.fillMaxWidth(0.8f),
            colors = CardDefaults.cardColors(
                containerColor = if (m.fromClient) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceVariant,
            ),
        ) {
            Column(Modifier.padding(10.dp)) {
                Text(if (m.fromClient) "Вы" else "Мастер", style = MaterialTheme.typography.labelMedium)
                Text(m.body, style = MaterialTheme.typography.bodyMedium)
                m.createdAt?.let {
                    Text(
                        it.replace('T', ' ').take(16),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
