/*
 * Implements ContextProvider by handing each call straight to the wrapped Android Context:
 * resource strings, the absolute files directory path and the asset manager.
 */
package app.context

import android.content.Context
import android.content.res.AssetManager

// Concrete ContextProvider backed by an Android Context
class AndroidContextProvider(override val context: Context) : ContextProvider {

    override fun getResourceString(id: Int): String {
        return context.getString(id)
    }

    override fun getFilesDirPath(): String {
        return context.filesDir.absolutePath
    }

    override fun getAssets(): AssetManager {
        return context.assets
    }
}
