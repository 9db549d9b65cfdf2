/*
 * Contract for a logout step, callable directly as a function through invoke.
 */
package app.auth

interface LogoutAction {
    operator fun invoke()
}
