/*
 * One-off home screen events: show a snackbar message or open a URL.
 */
package com.pelvovan.app.ui.home

sealed class HomeUiEvent {
    data class ShowSnackbar(val message: String) : HomeUiEvent()
    data class OpenUrl(val url: String) : HomeUiEvent()
}
