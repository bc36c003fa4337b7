/*
 * Lazy-list item that draws a full-width outlined delete button in the actionDelete colour.
 * Pressing it only sets the shared dialog flag to true, so confirming and wiping data are left to
 * whoever observes that flag; ClearAllDataCoroutine sets a flag of the same kind back to false
 * after clearing.
 */
package com.pelvovan.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelvovan.app.ui.theme.actionDelete

internal class DeleteAccountButtonContent(
    private val showDeleteAccountDialogState: MutableState<Boolean>
) {
    /**
     * Declared as a LazyItemScope extension, so it can be called only where both a LazyItemScope
     * receiver and this instance are in scope, such as inside a LazyColumn item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        OutlinedButton(
            onClick = remember { { showDeleteAccountDialogState.value = true } },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = actionDelete
            ),
            border = BorderStroke(1.dp, actionDelete)
        ) {
            // The content description is null because the text label beside the icon already names
            // the action for accessibility services.
            Icon(
                Icons.Outlined.Delete,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text("Apagar conta e todos os dados", fontWeight = FontWeight.SemiBold)
        }
    }
}
