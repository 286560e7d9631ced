/*
 * Draws one task list row as tappable key text, with a divider under every row except the last.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.task.KeyedEntry

/** A row of the task list; a tap hands the entry to onClick. Rows but the last end in a divider. */
@Composable
fun UserTaskItem(values: List<KeyedEntry>, item: KeyedEntry, onClick: (Any?) -> Any?) {
    Column(Modifier.fillMaxWidth().clickable { onClick(item) }) {
        Text(item.key, color = Color.Black, fontSize = 14.sp, modifier = Modifier.padding(16.dp, 12.dp))
        // Compares by equality with the list's last entry, so no divider follows the final row.
        if (item != values.last()) HorizontalDivider()
    }
}
