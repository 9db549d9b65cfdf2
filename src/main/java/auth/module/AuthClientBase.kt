/*
 * Declares an abstract view-model base for auth clients, adding no members.
 */
package auth.module

import base.ScopedViewModel

abstract class AuthClientBase : ScopedViewModel()
