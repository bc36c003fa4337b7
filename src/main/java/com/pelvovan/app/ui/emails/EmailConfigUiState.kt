/*
 * Email settings screen state: the saved addresses, a selected id and whether the tips are
 * expanded.
 */
package com.pelvovan.app.ui.emails

import com.pelvovan.app.data.model.KindleEmail

data class EmailConfigUiState(
    val emails: List<KindleEmail> = emptyList(),
    val selectedEmailId: String = "1",
    val isTipsExpanded: Boolean = true
)
