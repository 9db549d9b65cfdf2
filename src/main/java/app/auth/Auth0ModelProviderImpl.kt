package app.auth

import android.util.Base64
import com.weldalia.authentication.domain.model.Auth0Model
import java.security.MessageDigest
import java.security.SecureRandom

@Suppress("NotAllowedOnPort")
class Auth0ModelProviderImpl : Auth0ModelProvider {

    /**
     * Generates a random state value from 32 bytes of a secure random number generator,
     * encoded with android default Base64 (URL safe and NO_PADDING and NO_WRAP)
     *
     * @return a random state String value
     */
    private fun generateState(): String {
        // 32 random bytes encode to 43 unpadded Base64 characters, since 32 × 8 / 6 rounds up to
        // 43.
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).orEmpty()
    }

    /**
     * 32 bytes give a 43-character URL-safe verifier, the shortest length PKCE accepts.
     */
    private fun generateCodeVerifier(): String {
        val secureRandom = SecureRandom()
        val bytes = ByteArray(32)
        secureRandom.nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).orEmpty()
    }

    /**
     * Computes code challenge with code verifier using SHA-256 and android default Base64 (URL safe and NO_PADDING and NO_WRAP)
     */
    private fun computeCodeChallenge(codeVerifier: String): String {
        // Hashes the ASCII bytes of the encoded verifier string, not the raw random bytes, so the
        // server can recompute it from the verifier it receives later.
        val bytes = codeVerifier.toByteArray(Charsets.US_ASCII)
        val messageDigest = MessageDigest.getInstance(SHA_VALUE)
        messageDigest.update(bytes, 0, bytes.size)

        // A SHA-256 digest is 32 bytes, so the challenge is also 43 characters.
        return Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).orEmpty()
    }

    override fun createModel(): Auth0Model {
        // The verifier is kept in a local so the stored verifier and the challenge come from the
        // same value; two separate calls would not match.
        val codeVerifier = generateCodeVerifier()
        return Auth0Model().apply {
            this.codeVerifier = codeVerifier
            state = generateState()
            codeChallenge = computeCodeChallenge(codeVerifier)
        }
    }

    companion object {
        private const val SHA_VALUE = "SHA-256"
    }
}
