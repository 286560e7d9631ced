/*
 * Lays out one points record as a row: a weighted column with the action name over its time, then
 * the points value in bold at the end.
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.PointBean

/** A row of the points records: what the points were for, when, and the points. */
@Composable
fun PointItem(point: PointBean) {
    Row(Modifier.fillMaxWidth().padding(16.dp, 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column all the width left over, which pushes the points figure
        // to the row's end edge however long the name is.
        Column(Modifier.weight(1f)) {
            Text(point.actionName, color = Color.Black, fontSize = 14.sp)
            Text(point.createTime, color = Color.Gray, fontSize = 12.sp)
        }
        Text(point.points.toString(), color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
