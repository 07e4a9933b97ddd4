/*
 * Gives every Context one shared preferences DataStore named user_settings, which applies the
 * default migrations and does its IO on a supervisor scope.
 */
package app.fenleto.tv2

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val Context.fenletoStore by
  preferencesDataStore(
    name = "user_settings",
    produceMigrations = SettingsMigrations.Default,
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
  )
