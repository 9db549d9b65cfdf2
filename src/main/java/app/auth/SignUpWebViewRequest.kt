/*
 * Marker contract for the sign-up web view request builder.
 */
package app.auth

interface SignUpWebViewRequest : WebViewRequestBuilder
