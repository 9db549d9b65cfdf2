package com.weldalia.authentication.domain.usecase

/**
 * Builds the account key under which a private value is kept, one per Type.
 */
interface GeneratePrivateKeyUseCase {
    fun generateKey(type: Type): String

    enum class Type {
        PRIVATE, BIOMETIC_PRIVATE
    }
}
