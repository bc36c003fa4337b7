/*
 * Draws the selection area of the home screen: a panel that slides in while any book is selected,
 * with a fixed row of Remove and Status actions below it. The class takes the screen state, view
 * model, two mutable flags and a Context from its caller, and its invoke operator renders them, so
 * an instance is called like a composable function. The two flags are only passed on to
 * HomeScreenSelectedBooksContent; this class reads uiState but never writes the flags. Remove
 * delegates to viewModel.removeSelectedBooks, and Status builds a Toast from state read at click
 * time.
 */
package com.pelvovan.app.ui.home

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvovan.app.ui.theme.actionDelete
import com.pelvovan.app.ui.theme.actionReport

/**
 * Reading uiState.value inside composition subscribes the composable to that State, so changes to
 * HomeUiState recompose this content.
 */
class HomeScreenSelectionContent(
    val uiState: State<HomeUiState>,
    val viewModel: HomeViewModel,
    val showNoEmailDialog: MutableState<Boolean>,
    val isBatchSending: MutableState<Boolean>,
    val context: Context
) {

    /**
     * As an operator, invoke lets a caller write selectionContent() inside another composable.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The panel is visible only while selectedBooksCount is above zero: a count of 0 hides
            // it, and 1 or more shows it. The lambdas return the full height, so the panel enters
            // from one height below and exits the same way.
            AnimatedVisibility(
                visible = uiState.value.selectedBooksCount > 0,
                enter = slideInVertically { it },
                exit = slideOutVertically { it }
            ) {
                // Arguments are positional, so their order must match the parameter order of
                // HomeScreenSelectedBooksContent.
                HomeScreenSelectedBooksContent(viewModel,uiState,showNoEmailDialog,isBatchSending)
            }

            // Cluster inferior: Opções de deleção e status
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceAround, // Espalha os botões com distribuição uniforme
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 1. Botão Remover
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { viewModel.removeSelectedBooks() }
                        .padding(8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The contentDescription gives accessibility services a label for the icon
                    // alongside the visible text.
                    Icon(
                        imageVector = Icons.Default.DeleteOutline,
                        contentDescription = "Remover",
                        modifier = Modifier.size(24.dp),
                        tint = actionDelete
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = "Remover",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = actionDelete, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                        )
                    )
                }

                // 2. Botão Status
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable {
                            // State is read inside the click lambda, so the Toast shows values
                            // current at the moment of the tap. An empty or whitespace-only
                            // address is shown as "Nenhum cadastrado".
                            val emailStatus = if (uiState.value.activeKindleEmail.isNotBlank()) uiState.value.activeKindleEmail else "Nenhum cadastrado"
                            // The count comes from books.size, which is the whole list rather than
                            // the selection, so three books with one selected shows 3.
                            Toast.makeText(context, "E-mail Kindle: $emailStatus\nTotal de livros: ${uiState.value.books.size}", Toast.LENGTH_LONG).show()
                        }
                        .padding(8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The icon size, spacer and text style match the Remove column, so the two
                    // actions line up evenly under SpaceAround.
                    Icon(imageVector = Icons.Default.ErrorOutline, contentDescription = "Status", modifier = Modifier.size(24.dp), tint = actionReport)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(text = "Status", style = MaterialTheme.typography.bodyMedium.copy(color = actionReport, fontSize = 12.sp, fontWeight = FontWeight.SemiBold))
                }
            }
        }
    }
}
