package com.weldalia.authentication.javascript

/**
 * Implemented by the host app and named in its manifest meta-data
 * "com.weldalia.trueidsdk.JavaScriptHandler"; the auth page reaches it through handleJavaScript and
 * gets the answer passed to [callback].
 */
interface JavaScriptHandler {
    fun handleJavaScript(params: String, callback: (String) -> Unit)
}
