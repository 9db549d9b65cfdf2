/*
 * Open, mutable holder of four strings, all starting empty, that subclasses may extend.
 */
package com.weldalia.authentication.domain.model

open class AnalyticFirebaseModel {
    var loadingUrl = ""
    var loadingScreen = ""
    var loadingEvent = ""
    var webViewVersion = ""
}
