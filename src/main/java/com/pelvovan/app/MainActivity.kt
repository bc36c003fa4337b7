package com.pelvovan.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.emails.EmailConfigScreen
import com.pelvovan.app.ui.home.HomeScreen
import com.pelvovan.app.ui.pro.ProScreen
import com.pelvovan.app.ui.settings.SettingsScreen
import com.pelvovan.app.ui.theme.AppTheme
import com.pelvovan.app.ui.theme.AppThemeMode

/** The app's one activity: the theme from the settings and the screens, by route. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = UserPreferencesRepository(applicationContext)
        setContent {
            val themeMode by repository.themeModeFlow.collectAsState(initial = AppThemeMode.LIGHT)
            AppTheme(themeMode) {
                var route by rememberSaveable { mutableStateOf(ROUTE_HOME) }
                val goHome = { route = ROUTE_HOME }
                BackHandler(enabled = route != ROUTE_HOME, onBack = goHome)
                when (route) {
                    ROUTE_EMAILS -> EmailConfigScreen(onBack = goHome)
                    ROUTE_SETTINGS -> SettingsScreen(onBack = goHome, onNavigateToPro = { route = ROUTE_PRO })
                    ROUTE_PRO -> ProScreen(onBack = goHome)
                    else -> HomeScreen(onNavigate = { route = it })
                }
            }
        }
    }

    companion object {
        const val ROUTE_HOME = "home"
        const val ROUTE_EMAILS = "emails"
        const val ROUTE_SETTINGS = "settings"
        const val ROUTE_PRO = "pro"
    }
}
