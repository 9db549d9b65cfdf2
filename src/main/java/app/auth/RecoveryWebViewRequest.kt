/*
 * Marker contract for the web view request builder used by the recovery flow.
 */
package app.auth

interface RecoveryWebViewRequest : WebViewRequestBuilder
