// Stand-in, not the real services: one small HTTP server on 127.0.0.1 (JDK HttpServer) that plays
// the remote config host, the sign-in / sign-up / recovery / Thai ID pages, the token, revoke, user
// info, QR login and silent-token APIs, the JWK set and the partner customer API, plus NTP on UDP
// (StandInNtp). It keeps real state (users, codes, PKCE challenges, tokens, revocations) and
// computes every answer from the request. Started in-process by the tests and the example.
package stubs

import app.crypto.Crypto
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class StandInServer {

    class User(val uid: Int, val displayName: String, val email: String, val mobile: String) {
        @Volatile var thaiIdLinked = false
        @Volatile var trueMoneyRegistered = false
        @Volatile var removed = false
        @Volatile var lastLocation = ""
        val regDate = "2024-01-01 00:00:00"
    }

    /** One signed-in session: every access and refresh token issued for it dies with it. */
    class Grant(val uid: Int, val clientId: String, val deviceId: String, val scope: String) {
        @Volatile var revoked = false
    }

    private class AuthCode(val uid: Int, val challenge: String, val method: String, val clientId: String, val redirectUri: String)

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()
    val ntp = StandInNtp()
    val kidAndroid = "standin-android"
    val tokens = StandInTokens("$kidAndroid-rs256-1")
    /** The secret forceRefreshToken's key must contain (config sdk.sc). */
    val secret = "standin-sc-secret"

    val users = ConcurrentHashMap<Int, User>()
    private val authCodes = ConcurrentHashMap<String, AuthCode>()
    private val loginCodes = ConcurrentHashMap<String, Int>()
    private val accessTokens = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val silentTokens = ConcurrentHashMap<String, Grant>()
    /** Every QR login the server accepted: uid to the scanned data. */
    val qrLogins = CopyOnWriteArrayList<Pair<Int, String>>()

    /** The user who signs in and recovers on the stand-in pages. */
    @Volatile var pageUser = 1001
    /** Lifetime of new access tokens; below 600 s JwtValidator already treats them as expired. */
    @Volatile var accessTokenTtlSeconds = 3600L
    /** While true the analytics config is not served (503). */
    @Volatile var analyticsDown = false

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        addUser("Stand-in User")
    }

    /**
     * Starts HTTP and NTP and points the code at them with the system properties trueid.config.url,
     * trueid.connection.host / .port (the connection check) and trueid.ntp.port.
     */
    fun start(): StandInServer {
        http.executor = Executors.newCachedThreadPool { Thread(it, "stand-in-http").apply { isDaemon = true } }
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, error("500", e.toString()))
            }
        }
        http.start()
        ntp.start()
        System.setProperty("trueid.config.url", baseUrl)
        System.setProperty("trueid.connection.host", "127.0.0.1")
        System.setProperty("trueid.connection.port", port.toString())
        System.setProperty("trueid.ntp.port", ntp.port.toString())
        return this
    }

    fun stop() {
        http.stop(0)
        ntp.stop()
    }

    fun addUser(displayName: String): User {
        val uid = 1001 + users.size
        return User(uid, displayName, "user$uid@example.test", "08%08d".format(uid)).also { users[uid] = it }
    }

    // region tokens
    /** Issues an access token for a new session of [uid]; [ttlSeconds] may be negative, [foreign] breaks its signature. */
    fun issueAccessToken(uid: Int = pageUser, clientId: String = "", ttlSeconds: Long = accessTokenTtlSeconds, foreign: Boolean = false): String =
        newAccessToken(Grant(uid, clientId, "", ""), ttlSeconds, foreign)

    /** Revokes the session that [token] (an access, refresh or silent token) belongs to. */
    fun revoke(token: String) {
        (accessTokens[token] ?: refreshTokens[token] ?: silentTokens[token])?.revoked = true
    }

    /** Revokes every session of [uid]. */
    fun revokeUser(uid: Int) = (accessTokens.values + refreshTokens.values + silentTokens.values).filter { it.uid == uid }.forEach { it.revoked = true }

    fun isRevoked(token: String): Boolean = (accessTokens[token] ?: refreshTokens[token] ?: silentTokens[token])?.revoked ?: false

    private fun newAccessToken(grant: Grant, ttlSeconds: Long, foreign: Boolean = false): String =
        tokens.accessToken(baseUrl, grant.clientId, grant.uid.toString(), grant.deviceId, now() + ttlSeconds, foreign)
            .also { accessTokens[it] = grant }

    private fun tokenResponse(grant: Grant, refreshToken: String, rootToken: Boolean): Map<String, Any> {
        val user = users.getValue(grant.uid)
        val body = mutableMapOf<String, Any>(
            "access_token" to newAccessToken(grant, accessTokenTtlSeconds),
            "refresh_token" to refreshToken,
            "token_type" to "Bearer",
            "expires_in" to accessTokenTtlSeconds,
            "truemoney" to if (user.trueMoneyRegistered) "register" else "none"
        )
        if (rootToken) {
            val root = Grant(grant.uid, grant.clientId, grant.deviceId, grant.scope)
            body["root_access_token"] = newAccessToken(root, accessTokenTtlSeconds)
            body["root_refresh_token"] = newRefreshToken(root)
        }
        return body
    }

    private fun newRefreshToken(grant: Grant): String = StandInTokens.opaque("rt-").also { refreshTokens[it] = grant }

    /** The live session behind an unexpired, unrevoked access token, or null. */
    private fun session(accessToken: String?): Grant? {
        val grant = accessTokens[accessToken ?: return null] ?: return null
        val exp = gson.fromJson(String(Base64.getUrlDecoder().decode(accessToken.split(".")[1])), Map::class.java)["exp"] as Double
        return grant.takeIf { !it.revoked && exp.toLong() > now() && users[it.uid]?.removed == false }
    }
    // endregion

    // region pages
    /**
     * The trueid:// redirect that the page at [pageUrl] (as the SDK's request builders make it) sends at
     * its end. A GET of the page answers with the same redirect as its Location.
     */
    fun redirectFor(pageUrl: String): String {
        val query = parseQuery(pageUrl.substringAfter("?", ""))
        return when (pageUrl.substringBefore("?").substringAfter("://").substringAfter("/", "").trimEnd('/')) {
            "signin" -> {
                val challenge = query["code_challenge"].orEmpty()
                // The stub refuses a sign-in page request that lacks `state`, answering with an
                // `invalid_request` redirect, whereas OAuth 2.0 only recommends `state` and does
                // not require it.
                if (challenge.isEmpty() || query["state"].isNullOrEmpty()) {
                    redirect("exchange_auth", mapOf("error" to "invalid_request", "state" to query["state"]))
                } else {
                    val code = StandInTokens.opaque("ac-")
                    authCodes[code] = AuthCode(pageUser, challenge, query["code_challenge_method"].orEmpty(), query["client_id"].orEmpty(), query["redirect_uri"].orEmpty())
                    redirect("exchange_auth", mapOf("code" to code, "state" to query["state"]))
                }
            }
            "signup" -> redirect("exchange_code", mapOf("login_code" to loginCode(addUser("New User").uid)))
            "recovery" -> redirect("exchange_code", mapOf("login_code" to loginCode(pageUser)))
            "mapping" -> {
                val grant = session(query["access_token"])
                val user = grant?.let { users[it.uid] }
                when {
                    user == null -> redirect("mapping_fail", mapOf("error" to "invalid access token"))
                    user.thaiIdLinked -> redirect("mapping_already", mapOf("uid" to user.uid))
                    else -> {
                        user.thaiIdLinked = true
                        redirect("mapping_success", mapOf("uid" to user.uid))
                    }
                }
            }
            else -> throw IllegalArgumentException("not a stand-in page: $pageUrl")
        }
    }

    private fun loginCode(uid: Int) = StandInTokens.opaque("lc-").also { loginCodes[it] = uid }

    private fun redirect(function: String, body: Map<String, Any?>) =
        "trueid://$function?" + URLEncoder.encode(gson.toJson(body), "UTF-8")
    // endregion

    private fun now() = System.currentTimeMillis() / 1000

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val params = parseQuery(exchange.requestURI.rawQuery.orEmpty()) + body(exchange)
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val segments = path.split("/")
        when {
            segments.size == 2 && segments[1] == "Q1myl4xIXa.txt" ->
                if (segments[0] in listOf("alpha", "preprod", "prod")) {
                    send(exchange, 200, Crypto.encryptWithCryptLib(gson.toJson(config(segments[0]))), "text/plain")
                } else {
                    send(exchange, 404, error("404", "no config for ${segments[0]}"))
                }
            path == "AAA_GA.json" ->
                if (analyticsDown) send(exchange, 503, error("503", "analytics down")) else send(exchange, 200, gson.toJson(analytics()))
            path in listOf("signin", "signup", "recovery", "mapping") -> {
                exchange.responseHeaders.add("Location", redirectFor("$baseUrl$path?${exchange.requestURI.rawQuery.orEmpty()}"))
                exchange.sendResponseHeaders(302, -1)
                exchange.close()
            }
            path == "jwks" -> send(exchange, 200, tokens.jwks())
            path == "token" -> token(exchange, params)
            path == "revoke" -> {
                val grant = session(bearer) ?: return send(exchange, 401, error("401", "invalid access token"))
                grant.revoked = true
                send(exchange, 200, gson.toJson(mapOf("status" to true, "uid" to grant.uid, "client_id" to grant.clientId.toIntOrNull(), "device_id" to grant.deviceId)))
            }
            path == "userinfo" -> {
                val user = session(bearer)?.let { users[it.uid] } ?: return send(exchange, 401, error("401", "invalid access token"))
                user.lastLocation = params["latlong"].orEmpty()
                send(exchange, 200, gson.toJson(profile(user)))
            }
            path == "qr" -> {
                val grant = refreshTokens[params["refresh_token"]]?.takeIf { !it.revoked }
                when {
                    grant == null -> send(exchange, 400, error("1403001", "invalid refresh token"))
                    params["qr_data"].isNullOrBlank() -> send(exchange, 400, error("1400001", "qr_data is empty"))
                    else -> {
                        qrLogins += grant.uid to params.getValue("qr_data")
                        // Read through a Gson-only service as a String, so the JSON answer goes out as a JSON string.
                        send(exchange, 200, gson.toJson(gson.toJson(mapOf("status" to "approved", "uid" to grant.uid, "qr_data" to params["qr_data"]))))
                    }
                }
            }
            path == "silent" -> {
                val grant = session(bearer) ?: return send(exchange, 401, error("401", "invalid access token"))
                val silent = StandInTokens.opaque("st-")
                silentTokens[silent] = Grant(grant.uid, grant.clientId, grant.deviceId, grant.scope)
                send(exchange, 200, gson.toJson(mapOf("biometric_token" to silent, "uid" to grant.uid)))
            }
            path == "silent/revoke" -> {
                val token = params["biometric_token"] ?: params["silent_token"] ?: params["token"]
                val grant = silentTokens[token]?.takeIf { !it.revoked } ?: return send(exchange, 400, error("1400034", "unknown silent token"))
                grant.revoked = true
                send(exchange, 200, gson.toJson(mapOf("status" to true, "uid" to grant.uid)))
            }
            segments.size == 3 && segments[0] == "partner" -> partner(exchange, segments[1], segments[2], params, bearer)
            else -> send(exchange, 404, error("404", "no such path: /$path"))
        }
    }

    private fun token(exchange: HttpExchange, params: Map<String, String>) {
        val rootToken = params["root_token"] == "1"
        when {
            params["grant_type"] == "authorization_code" -> {
                val code = authCodes.remove(params["code"].orEmpty()) ?: return send(exchange, 400, error("1400002", "unknown or used code"))
                val verifier = params["code_verifier"].orEmpty()
                val computed = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
                // The stub accepts only the S256 method, answering 1400003 otherwise, though PKCE
                // also defines the plain method. It strips trailing `=` from the stored challenge
                // before comparing, so a padded challenge still matches the unpadded computed
                // value.
                if (code.method != "S256" || computed != code.challenge.trimEnd('=')) return send(exchange, 400, error("1400003", "code_verifier does not match the challenge"))
                if (code.clientId != params["client_id"].orEmpty() || code.redirectUri != params["redirect_uri"].orEmpty()) {
                    return send(exchange, 400, error("1400004", "client_id or redirect_uri differs from the sign-in request"))
                }
                val grant = Grant(code.uid, code.clientId, params["device_id"].orEmpty(), params["scope"].orEmpty())
                send(exchange, 200, gson.toJson(tokenResponse(grant, newRefreshToken(grant), rootToken)))
            }
            params["grant_type"] == "refresh_token" -> {
                val grant = refreshTokens[params["refresh_token"].orEmpty()] ?: return send(exchange, 400, error("1403001", "unknown refresh token"))
                when {
                    users[grant.uid]?.removed != false -> send(exchange, 400, error("1400019", "account removed"))
                    grant.revoked -> send(exchange, 400, error("1403001", "refresh token revoked"))
                    else -> send(exchange, 200, gson.toJson(tokenResponse(grant, params.getValue("refresh_token"), false)))
                }
            }
            // The stub takes a request that carries `login_code` as a grant even without a
            // `grant_type` field, which OAuth 2.0 token requests otherwise must include.
            params["login_code"] != null -> {
                val uid = loginCodes.remove(params.getValue("login_code")) ?: return send(exchange, 400, error("1400005", "unknown or used login code"))
                val grant = Grant(uid, params["client_id"].orEmpty(), params["device_id"].orEmpty(), params["scope"].orEmpty())
                send(exchange, 200, gson.toJson(tokenResponse(grant, newRefreshToken(grant), rootToken)))
            }
            else -> send(exchange, 400, error("1400001", "unsupported grant"))
        }
    }

    private fun profile(user: User) = mapOf(
        "uid" to user.uid,
        "display_name" to user.displayName,
        "login_by_account" to user.mobile,
        "reg_date" to user.regDate,
        "avatar" to "${baseUrl}avatar/${user.uid}.png",
        "trueid" to mapOf("mobile" to user.mobile, "email" to user.email),
        "refs" to mapOf(
            "truecorp" to mapOf("trueid" to mapOf("thaiid_link" to if (user.thaiIdLinked) "1" else "0")),
            "ascend" to mapOf("truemoney" to mapOf("status" to if (user.trueMoneyRegistered) 1 else 0, "tmn_id" to "tmn-${user.uid}"))
        )
    )

    /** Each user's customer records: one per status the kind knows. */
    private fun partner(exchange: HttpExchange, id: String, kind: String, params: Map<String, String>, bearer: String?) {
        val grant = session(bearer) ?: return send(exchange, 401, error("401", "invalid access token"))
        if (grant.uid.toString() != id) return send(exchange, 403, error("403", "customer $id is not the token's user"))
        val user = users.getValue(grant.uid)
        val partnerCode = params["partner_code"].orEmpty()
        val statuses = mapOf("subscribers" to listOf("active", "inactive"), "bindings" to listOf("active", "inactive", "deleted"),
            "subscriptions" to listOf("active", "expired", "cancelled"))[kind] ?: return send(exchange, 404, error("404", "no such list: $kind"))
        val records = statuses.mapIndexed { index, status ->
            val n = index + 1
            when (kind) {
                "subscribers" -> mapOf(
                    "id" to "sub-${user.uid}-$n", "account_id" to "acc-${user.uid}-$n", "partner_subscriber_id" to "ps-${user.uid}-$n",
                    "partner_code" to partnerCode, "status" to status, "last_refresh" to user.regDate,
                    "create_date" to user.regDate,
                    "services" to listOf(mapOf("id" to "svc-$n", "identifier" to user.mobile, "identifier_type" to "msisdn", "display_name" to "Mobile $n",
                        "type" to "mobile", "sub_type" to "postpaid", "status" to status, "modify_date" to user.regDate, "create_date" to user.regDate)),
                    "products" to listOf(mapOf("id" to "prd-$n", "identifier" to user.mobile, "product_code" to "P$n", "name" to "Product $n", "status" to status))
                )
                "bindings" -> mapOf(
                    "id" to "bind-${user.uid}-$n", "account_id" to "acc-${user.uid}-$n", "identifier_type" to "msisdn", "identifier_value" to user.mobile,
                    "status" to status, "partner_code" to partnerCode, "partner_name" to "Partner $partnerCode", "binding_value" to "bv-$n",
                    "last_refresh" to user.regDate, "last_refresh_by" to "system", "create_date" to user.regDate, "create_by" to "user${user.uid}"
                )
                else -> mapOf("account_id" to "acc-${user.uid}-$n", "subscription_id" to "sn-${user.uid}-$n", "offer_code" to "OFFER$n", "status" to status)
            }
        }.filter { params["status"].isNullOrEmpty() || it["status"] == params["status"] }
            // refresh names one subscriber (its partner_subscriber_id)
            .filter { kind != "subscribers" || params["refresh"].isNullOrEmpty() || it["partner_subscriber_id"] == params["refresh"] }
        send(exchange, 200, gson.toJson(mapOf("code" to 200, "message" to "success", "platform_module" to 0, "report_dashboard" to 0, "data" to records)))
    }

    /** The remote config (shape of ConfigsModelRepositoryImpl.parseConfigs), every URL on this server. */
    fun config(environment: String): Map<String, Any> {
        val scanner = { lang: String ->
            mapOf("scan_message" to "Scan the QR code ($lang, $environment)", "confirm_header" to "Log in ($lang)",
                "confirm_message" to "Log in on the other device? ($lang)", "confirm_button" to "Confirm ($lang)")
        }
        return mapOf(
            "identity" to mapOf(
                "web_sign_in_url" to "${baseUrl}signin", "web_sign_up_url" to "${baseUrl}signup",
                "web_recovery_url" to "${baseUrl}recovery", "web_verify_thai_id_url" to "${baseUrl}mapping",
                "api_get_token_url" to "${baseUrl}token", "api_revoke_url" to "${baseUrl}revoke",
                "api_get_user_info_url" to "${baseUrl}userinfo", "api_auth_qr_code" to "${baseUrl}qr",
                "api_silent_token_url" to "${baseUrl}silent", "api_revoke_silent_token_url" to "${baseUrl}silent/revoke",
                "api_jwk_url" to "${baseUrl}jwks", "api_ntp_time_url" to "127.0.0.1",
                "kid_android" to kidAndroid, "default_scope" to "openid profile"
            ),
            "sdk" to mapOf("sc" to secret),
            "qr" to mapOf("scanner" to mapOf("scanner_th" to scanner("th"), "scanner_en" to scanner("en"))),
            "partner" to mapOf(
                "api_get_subscriber_customer" to "${baseUrl}partner/{id}/subscribers",
                "api_get_binding_customer" to "${baseUrl}partner/{id}/bindings",
                "api_get_subscriptions_customer" to "${baseUrl}partner/{id}/subscriptions",
                "web_checkout_url" to "${baseUrl}checkout"
            )
        )
    }

    private fun error(code: String, message: String) = gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message)))

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(query: String): Map<String, String> = query.split("&").filter { it.isNotEmpty() }.associate {
        val value = it.substringAfter("=", "")
        it.substringBefore("=") to try { URLDecoder.decode(value, "UTF-8") } catch (e: IllegalArgumentException) { value }
    }

    /** Form fields of a multipart/form-data or url-encoded body. */
    private fun body(exchange: HttpExchange): Map<String, String> {
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val raw = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        if (type.startsWith("application/x-www-form-urlencoded")) return parseQuery(raw)
        if (!type.startsWith("multipart/")) return emptyMap()
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(";").trim('"')
        return raw.split(boundary).mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@mapNotNull null
            name to String(part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }.toMap()
    }

    companion object {
        /** The bundled and served analytics config (shape read by AnalyticsRepositoryImpl.saveAnalytics). */
        fun analytics(): Map<String, Any> = mapOf(
            "Screens" to mapOf("QR_LOGIN_SCAN" to "qr_login_scan", "QR_LOGIN_CONFIRM" to "qr_login_confirm"),
            "Events" to mapOf(
                "Account" to mapOf(
                    "Category" to "account",
                    "Action" to mapOf(
                        "Refresh_Token" to mapOf("name" to "refresh_token", "reason" to listOf("success", "fail")),
                        "Get_Profile" to mapOf("name" to "get_profile", "status_code" to listOf(mapOf("code" to 200, "msg" to "OK"), mapOf("code" to 400, "msg" to "Fail"))),
                        "QR_Login_Start" to mapOf("name" to "qr_login_start", "reason" to listOf("start")),
                        "QR_Login_End" to mapOf("name" to "qr_login_end", "reason" to listOf("success", "fail")),
                        "QR_Login_Cancel" to mapOf("name" to "qr_login_cancel", "reason" to listOf("cancel"))
                    )
                )
            )
        )

        /** One server for the whole JVM, started on first use. */
        val shared: StandInServer by lazy { StandInServer().start() }
    }
}
