// Stand-in, not the real identity service: the RS256 signing key, its JWK set and the JWT access
// tokens that StandInServer issues (jose4j), with the claims JwtValidator and the payload parser read.
package stubs

import java.security.SecureRandom
import java.util.Base64
import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwk.JsonWebKeySet
import org.jose4j.jwk.RsaJsonWebKey
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jws.AlgorithmIdentifiers
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwt.JwtClaims
import org.jose4j.jwt.NumericDate

class StandInTokens(val kid: String) {

    private val key: RsaJsonWebKey = newKey()

    // A second key under the same kid, for tokens whose signature the JWK set does not verify.
    private val foreignKey: RsaJsonWebKey by lazy { newKey() }

    private fun newKey(): RsaJsonWebKey = RsaJwkGenerator.generateJwk(2048).apply {
        keyId = kid
        algorithm = AlgorithmIdentifiers.RSA_USING_SHA256
        use = "sig"
    }

    /** The public JWK set, as served at /jwks. */
    fun jwks(): String = JsonWebKeySet(key).toJson(JsonWebKey.OutputControlLevel.PUBLIC_ONLY)

    /**
     * An RS256 JWT: iss, aud (one string), sub, exp, iat, jti, device_id and trusted_owner; kid in the
     * header. [foreign] signs it with a key that is not in the JWK set.
     */
    fun accessToken(
        issuer: String,
        audience: String,
        sub: String,
        deviceId: String,
        expiresAt: Long,
        foreign: Boolean = false
    ): String {
        val claims = JwtClaims().apply {
            this.issuer = issuer
            setAudience(audience)
            subject = sub
            expirationTime = NumericDate.fromSeconds(expiresAt)
            setIssuedAtToNow()
            setGeneratedJwtId()
            setClaim("device_id", deviceId)
            setClaim("trusted_owner", if (deviceId.isEmpty()) "0" else "1")
        }
        return JsonWebSignature().apply {
            payload = claims.toJson()
            this.key = (if (foreign) foreignKey else this@StandInTokens.key).privateKey
            keyIdHeaderValue = kid
            algorithmHeaderValue = AlgorithmIdentifiers.RSA_USING_SHA256
        }.compactSerialization
    }

    companion object {
        private val random = SecureRandom()

        /** An opaque random token (codes, refresh tokens, silent tokens). */
        fun opaque(prefix: String): String {
            val bytes = ByteArray(24).also { random.nextBytes(it) }
            return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }
    }
}
