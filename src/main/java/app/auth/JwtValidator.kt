/*
 * Reduces the session's access token to one ValidateCase by running checks in a fixed order and
 * returning at the first that fails: token, configs, time, payload, early expiry, a matching
 * remote key, then full claim verification. It shares the isValidateProcess flag with the session
 * repository. The flag is set whenever EXPIRE is reported, and it makes later calls pause first.
 * Calls block their thread through runBlocking and the key-set download.
 */
package app.auth

import app.logging.ExceptionLogger
import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import auth.SessionRepository
import auth2.AuthUtils
import com.weldalia.authentication.domain.usecase.ValidateCase
import dispatcher.CoroutineDispatchers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jose4j.jwk.HttpsJwks
import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwt.NumericDate
import org.jose4j.jwt.consumer.InvalidJwtException
import org.jose4j.jwt.consumer.JwtConsumerBuilder
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver
import org.json.JSONObject
import timber.log.Timber

/**
 * Checks the stored access token: expiry, signing key id and signature against the configured JWK set,
 * and that it was issued for this app's client id.
 */

class JwtValidator(
    private val sessionRepository: SessionRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val coroutineDispatcher: CoroutineDispatchers,
    private val authPreferenceRepository: AuthPreferenceRepository
) : ValidateCaseFactory {

    /**
     * currentTime is read as epoch seconds; a null value gives DATE_TIME only after the token and
     * configs checks have passed.
     */
    override fun createValidateCase(currentTime: Long?): ValidateCase {

        // After an earlier EXPIRE, this holds the caller's thread for two seconds on the IO
        // dispatcher; the flag is never cleared in this class.
        if (sessionRepository.isValidateProcess) {
            runBlocking {
                withContext(coroutineDispatcher.ioDispatcher()) {
                    Timber.w("(AuthModule) execute thread : ${Thread.currentThread().name}")
                    delay(2000)
                }
            }
        }

        val accessToken = sessionRepository.accessToken
        if (accessToken.isNullOrEmpty()) return ValidateCase.ACCESS

        val getConfigs = configsModelRepository.getConfigs()
        if (getConfigs.apiJwkUrl.isEmpty() || getConfigs.kidAndroid.isEmpty())
            return ValidateCase.CONFIGS

        if (currentTime == null) return ValidateCase.DATE_TIME

        return try {
            // A null payload gives JSON_ENCODE; a payload without iss or exp makes the JSON
            // getters throw, which ends in EXCEPTION.
            val payload = AuthUtils.getPayload(accessToken) ?: return ValidateCase.JSON_ENCODE
            val jsonObject = JSONObject(payload)

            val iss = jsonObject.getString("iss")

            // Ten minutes (600 s) are taken off exp so tokens count as expired early: with exp
            // 10,000 and currentTime 9,500, 9,400 is before 9,500, so EXPIRE.
            val preExpireTime = TimeUnit.MINUTES.toSeconds(10L)
            val expDate = NumericDate.fromSeconds(
                jsonObject.getLong("exp") - preExpireTime
            )
            val curDate = NumericDate.fromSeconds(currentTime)

            //____ --- check expire access token --- ____//
            if (expDate.isBefore(curDate)) {
                sessionRepository.isValidateProcess = true
                return ValidateCase.EXPIRE
            }

            //____ --- check key id --- ____//
            val jsonWebKeysSet = HttpsJwks(getConfigs.apiJwkUrl)
            // The key set is downloaded from apiJwkUrl; the first key whose id merely contains
            // kidAndroid is used, and no match gives WEB_KEY.
            val jsonWebKey = jsonWebKeysSet.jsonWebKeys
                .firstOrNull { jwk: JsonWebKey -> jwk.keyId.contains(getConfigs.kidAndroid) }
                ?: return ValidateCase.WEB_KEY

            //____ --- check public key --- ____//
            JwtConsumerBuilder()
                .setRequireExpirationTime()
                .setAllowedClockSkewInSeconds(3600)
                .setRequireSubject()
                .setExpectedIssuer(iss)
                .setExpectedAudience(authPreferenceRepository.clientId)
                .setVerificationKeyResolver(
                    HttpsJwksVerificationKeyResolver(jsonWebKeysSet)
                )
                .setVerificationKey(jsonWebKey.key)
                .setRelaxVerificationKeyValidation()
                .build()
                .processToClaims(accessToken)

            // Reached only if processToClaims threw nothing, with the audience fixed to this app's
            // clientId and up to an hour of clock skew allowed.
            return ValidateCase.VALID
        } catch (e: InvalidJwtException) {
            val param = mapOf(
                "Key" to "ValidateJwtUseCase",
                "Value" to "(InvalidJwtException) ${e.localizedMessage}"
            )
            ExceptionLogger.logHandledException((Exception(e.localizedMessage)), param)
            // Error code 1 is handled like the pre-expiry path, setting the flag and returning
            // EXPIRE.
            if (e.hasErrorCode(1)) {
                sessionRepository.isValidateProcess = true
                return ValidateCase.EXPIRE
            } else if (e.hasErrorCode(9))
                ValidateCase.INVALID
            else
                ValidateCase.INVALID
        } catch (e: Exception) {
            // Network failures while fetching keys, among others, end here and are reported as
            // EXCEPTION after logging.
            val param = mapOf(
                "Key" to "ValidateJwtUseCase",
                "Value" to "(Exception) ${e.localizedMessage}"
            )
            ExceptionLogger.logHandledException((Exception(e.localizedMessage)), param)
            return ValidateCase.EXCEPTION
        }
    }

    companion object
}
