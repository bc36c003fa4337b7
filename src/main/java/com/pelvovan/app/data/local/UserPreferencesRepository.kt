/*
 * Stores user settings, the imported-book list and a daily send quota in one Preferences
 * DataStore. Each value is read through a Flow that re-derives it from every new snapshot and is
 * written through a suspend edit. Lists and id sets are kept as Gson JSON strings, and missing
 * keys fall back to defaults only on the reading side. The quota spans three keys (date stamp,
 * send count, rewarded credits) that recordSend and addRewardedSendCredit reset together when the
 * stamp is not today. Readers treat counters with an older stamp as zero without writing anything.
 */
package com.pelvovan.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.data.model.KindleEmail
import com.pelvovan.app.ui.theme.AppThemeMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * The delegate builds the store once, and every UserPreferencesRepository reads and edits the same
 * "user_preferences" file through this extension.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

class UserPreferencesRepository(private val context: Context) {

    companion object {
        /**
         * Base daily sends for non-pro users. Each rewarded credit earned today raises it by one,
         * so two credits give a limit of 7.
         */
        const val FREE_DAILY_LIMIT = 5
        /**
         * These key strings are what is persisted. Renaming one, such as "auto_send_pro" under
         * KEY_AUTO_SEND, leaves earlier stored values unread.
         */
        val KEY_KINDLE_EMAILS = stringPreferencesKey("kindle_emails")
        val KEY_SELECTED_EMAIL = stringPreferencesKey("selected_email")
        val KEY_VIBRATION_ENABLED = booleanPreferencesKey("vibration_enabled")
        val KEY_AUTO_SEND = booleanPreferencesKey("auto_send_pro")
        val KEY_THEME_MODE = stringPreferencesKey("app_theme_mode")
        val KEY_SERVER_URL = stringPreferencesKey("server_url")
        val KEY_IMPORTED_BOOKS = stringPreferencesKey("imported_books")
        val KEY_DELETED_BOOK_IDS = stringPreferencesKey("deleted_book_ids")
        val KEY_SENT_BOOK_IDS = stringPreferencesKey("sent_book_ids")
        val KEY_IS_PRO_USER = booleanPreferencesKey("is_pro_user")
        val KEY_LAST_SEND_DATE = stringPreferencesKey("last_send_date")
        val KEY_DAILY_SENDS_COUNT = intPreferencesKey("daily_sends_count")
        val KEY_EXTRA_REWARDED_CREDITS = intPreferencesKey("extra_rewarded_credits")
    }

    internal val gson = Gson()
    // This is day precision in the default locale. Comparing two of these strings is the only test
    // that decides whether stored counters belong to today.
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    val isProUserFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_IS_PRO_USER] ?: false
    }

    // Emits (sends used today, today's limit, isPro). With 3 sends and 2 rewarded credits today, it
    // emits (3, 7, false). Counters stamped with an earlier day read as (0, 5, false). "Today" is
    // only re-evaluated when the stored preferences change.
    val dailyQuotaFlow: Flow<Triple<Int, Int, Boolean>> = context.dataStore.data.map { preferences ->
        val count = preferences[KEY_DAILY_SENDS_COUNT] ?: 0
        val lastDate = preferences[KEY_LAST_SEND_DATE] ?: ""
        val extraCredits = preferences[KEY_EXTRA_REWARDED_CREDITS] ?: 0
        val todayString = getTodayDateString()
        // Count and credits use the same date test, so a stale stamp zeroes both at once and the
        // limit drops back to FREE_DAILY_LIMIT.
        val actualCount = if (lastDate == todayString) count else 0
        val actualExtraCredits = if (lastDate == todayString) extraCredits else 0
        val totalLimit = FREE_DAILY_LIMIT + actualExtraCredits
        Triple(actualCount, totalLimit, preferences[KEY_IS_PRO_USER] ?: false)
    }

    // The default already ends in "/", matching what setServerUrl stores.
    val serverUrlFlow: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[KEY_SERVER_URL] ?: "https://server.example/"
    }

    val kindleEmailsFlow: Flow<List<KindleEmail>> = context.dataStore.data.map { preferences ->
        val json = preferences[KEY_KINDLE_EMAILS] ?: "[]"
        val type = object : TypeToken<List<KindleEmail>>() {}.type
        // A missing key parses as "[]". A stored string that is not valid JSON makes Gson throw
        // inside map, which ends the flow with that exception.
        gson.fromJson(json, type) ?: emptyList()
    }

    val selectedEmailFlow: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[KEY_SELECTED_EMAIL] ?: ""
    }

    val vibrationEnabledFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_VIBRATION_ENABLED] ?: true
    }

    val autoSendEnabledFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_AUTO_SEND] ?: false
    }

    val themeModeFlow: Flow<AppThemeMode> = context.dataStore.data.map { preferences ->
        val name = preferences[KEY_THEME_MODE] ?: AppThemeMode.LIGHT.name
        // A stored name that matches no AppThemeMode constant yields LIGHT instead of failing the
        // flow.
        try {
            AppThemeMode.valueOf(name)
        } catch (e: Exception) {
            AppThemeMode.LIGHT
        }
    }

    val importedBooksFlow: Flow<List<BookFile>> = context.dataStore.data.map { preferences ->
        val json = preferences[KEY_IMPORTED_BOOKS] ?: "[]"
        val type = object : TypeToken<List<BookFile>>() {}.type
        gson.fromJson(json, type) ?: emptyList()
    }

    val deletedBookIdsFlow: Flow<Set<String>> = context.dataStore.data.map { preferences ->
        val json = preferences[KEY_DELETED_BOOK_IDS] ?: "[]"
        // The JSON array is read into a Set, so repeated ids collapse into one entry.
        val type = object : TypeToken<Set<String>>() {}.type
        gson.fromJson(json, type) ?: emptySet()
    }

    val sentBookIdsFlow: Flow<Set<String>> = context.dataStore.data.map { preferences ->
        val json = preferences[KEY_SENT_BOOK_IDS] ?: "[]"
        val type = object : TypeToken<Set<String>>() {}.type
        gson.fromJson(json, type) ?: emptySet()
    }

    // The JVM names keep these apart from the getters of the properties above.
    @JvmName("serverUrlOrDefaultFlow")
    fun getServerUrlFlow(): Flow<String> = flow { context.dataStore.data.collect(ServerUrlFlowCollector(this)) }

    @JvmName("kindleEmailsListFlow")
    fun getKindleEmailsFlow(): Flow<List<KindleEmail>> = kindleEmailsFlow

    @JvmName("dailySendsFlow")
    fun getDailyQuotaFlow(): Flow<Triple<Int, Int, Boolean>> = DailySendsFlow(context.dataStore.data, this)

    @JvmName("sentBookIdsSetFlow")
    fun getSentBookIdsFlow(): Flow<Set<String>> = SentBookIdsFlow(context.dataStore.data, this)

    // The read, add and write all happen inside one edit, so a concurrent edit cannot slip between
    // reading the set and storing it. Adding an id that is already present leaves the set the same
    // but still rewrites the key.
    suspend fun markBookAsSent(bookId: String) {
        context.dataStore.edit { preferences ->
            val currentJson = preferences[KEY_SENT_BOOK_IDS]
            val type = object : TypeToken<MutableSet<String>>() {}.type
            val currentList: MutableSet<String> = if (currentJson.isNullOrEmpty()) {
                mutableSetOf()
            } else {
                gson.fromJson<MutableSet<String>>(currentJson, type)!!
            }
            currentList.add(bookId)
            preferences[KEY_SENT_BOOK_IDS] = gson.toJson(currentList)
        }
    }

    // This only checks and writes nothing; the count moves only through recordSend. The pro flag
    // and the counters come from two separate snapshots. For example, 5 used with no credits gives
    // 5 < 5, so false; after one rewarded credit it gives 5 < 6, so true.
    suspend fun canSendNow(): Boolean {
        val isPro = isProUserFlow.first()
        if (isPro) return true

        val (used, max) = getDailyCountData()
        return used < max
    }

    // There is no limit check here. The first send of a new day stamps the date, sets the count to
    // 1 and clears credits earned on an earlier day. A later send the same day only increments the
    // count.
    suspend fun recordSend() {
        val today = getTodayDateString()
        context.dataStore.edit { preferences ->
            val lastDate = preferences[KEY_LAST_SEND_DATE] ?: ""
            if (lastDate == today) {
                val count = preferences[KEY_DAILY_SENDS_COUNT] ?: 0
                preferences[KEY_DAILY_SENDS_COUNT] = count + 1
            } else {
                preferences[KEY_LAST_SEND_DATE] = today
                preferences[KEY_DAILY_SENDS_COUNT] = 1
                preferences[KEY_EXTRA_REWARDED_CREDITS] = 0
            }
        }
    }

    // On a new day the count starts at 0 with one credit, so the limit becomes 6 before any send
    // is recorded. On the same day only the credits grow.
    suspend fun addRewardedSendCredit() {
        val today = getTodayDateString()
        context.dataStore.edit { preferences ->
            val lastDate = preferences[KEY_LAST_SEND_DATE] ?: ""
            if (lastDate != today) {
                preferences[KEY_LAST_SEND_DATE] = today
                preferences[KEY_DAILY_SENDS_COUNT] = 0
                preferences[KEY_EXTRA_REWARDED_CREDITS] = 1
            } else {
                val credits = preferences[KEY_EXTRA_REWARDED_CREDITS] ?: 0
                preferences[KEY_EXTRA_REWARDED_CREDITS] = credits + 1
            }
        }
    }

    // Only the flag changes; the counters stay. Turning pro off resumes whatever counters are
    // stamped today.
    suspend fun setProUser(isPro: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_IS_PRO_USER] = isPro
        }
    }

    // Returns (sends used today, today's limit); counters from earlier days count as zero.
    private suspend fun getDailyCountData(): Pair<Int, Int> {
        val preferences = context.dataStore.data.first()
        val today = getTodayDateString()
        val lastDate = preferences[KEY_LAST_SEND_DATE] ?: ""
        val count = if (lastDate == today) (preferences[KEY_DAILY_SENDS_COUNT] ?: 0) else 0
        val credits = if (lastDate == today) (preferences[KEY_EXTRA_REWARDED_CREDITS] ?: 0) else 0
        return Pair(count, FREE_DAILY_LIMIT + credits)
    }

    // The default time zone applies, so the quota resets at local midnight on the device.
    internal fun getTodayDateString(): String {
        return dateFormat.format(Date())
    }

    // The whole list is replaced. The JSON is built before edit, so the edit block only stores a
    // string.
    suspend fun saveKindleEmails(emails: List<KindleEmail>) {
        val json = gson.toJson(emails)
        context.dataStore.edit { preferences ->
            preferences[KEY_KINDLE_EMAILS] = json
        }
    }

    suspend fun setVibrationEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_VIBRATION_ENABLED] = enabled
        }
    }

    suspend fun setAutoSendEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_AUTO_SEND] = enabled
        }
    }

    suspend fun setThemeMode(mode: AppThemeMode) {
        context.dataStore.edit { preferences ->
            preferences[KEY_THEME_MODE] = mode.name
        }
    }

    suspend fun setServerUrl(url: String) {
        // A URL already ending in "/" is stored as given, and any other value gets "/" appended. A
        // value that is missing is never stored, since url is not nullable.
        val safeUrl = if (url.endsWith("/")) url else "$url/"
        context.dataStore.edit { preferences ->
            preferences[KEY_SERVER_URL] = safeUrl
        }
    }

    suspend fun saveImportedBooks(books: List<BookFile>) {
        val json = gson.toJson(books)
        context.dataStore.edit { preferences ->
            preferences[KEY_IMPORTED_BOOKS] = json
        }
    }

    // This follows the same read-modify-write inside one edit as markBookAsSent, applied to the
    // deleted-id set.
    suspend fun addDeletedBookId(bookId: String) {
        context.dataStore.edit { preferences ->
            val currentJson = preferences[KEY_DELETED_BOOK_IDS]
            val type = object : TypeToken<MutableSet<String>>() {}.type
            val currentList: MutableSet<String> = if (currentJson.isNullOrEmpty()) {
                mutableSetOf()
            } else {
                gson.fromJson<MutableSet<String>>(currentJson, type)!!
            }
            currentList.add(bookId)
            preferences[KEY_DELETED_BOOK_IDS] = gson.toJson(currentList)
        }
    }

    // This removes every key, including the pro flag and quota counters. Each flow then emits its
    // default.
    suspend fun clearAllData() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
