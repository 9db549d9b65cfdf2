/*
 * Gives the web sign-in builder its own interface type; it adds no members.
 */
package app.auth

interface WebSignInUrlProvider : WebViewRequestBuilder
