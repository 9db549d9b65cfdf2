/*
 * Marker contract for the Thai ID verification web view request builder.
 */
package app.auth

interface ThaiIdWebViewRequest : WebViewRequestBuilder
