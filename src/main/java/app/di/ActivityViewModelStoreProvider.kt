/*
 * Hands out the given activity's ViewModelStore as a no-argument function, reading the activity's
 * store afresh on each call.
 */
package app.di

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
