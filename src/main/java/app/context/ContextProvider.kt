package app.context

import android.content.Context
import android.content.res.AssetManager

// Minimal interface to provide Android Context and resources
interface ContextProvider {
    fun getResourceString(id: Int): String
    val context: Context
    /**
     * An absolute path, given as a String rather than a File.
     */
    fun getFilesDirPath(): String
    fun getAssets(): AssetManager
}
