/*
 * Builds and caches the OkHttp client and the Retrofit-backed RestService that the networking code
 * calls through. Three holders form a chain on first use. RestServiceHolder creates the service
 * from RetrofitHolder's Retrofit, whose first initialization reads the base URL and asks
 * OkHttpHolder for a client. That client is built from NetInit configuration and kept in a shared
 * field. NetInit must therefore be configured before the first getClient or getRestService call,
 * because the base URL is read only once. refreshRestService swaps in a service backed by a newly
 * built client, and that client also becomes the one getClient returns.
 */
package com.tormelin.net.retrofit

import android.annotation.SuppressLint
import android.text.TextUtils

import com.tormelin.net.app.ConfigKeys
import com.tormelin.net.app.NetInit
import com.tormelin.net.interceptor.RequestTimeInterceptor
import com.tormelin.net.utils.ExecutorUtil

import java.net.Proxy
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import okhttp3.internal.tls.OkHostnameVerifier

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.jvm.internal.Ref

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Dispatcher
import okhttp3.EventListener
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class RestCreator {

    companion object {

        /**
         * 获取client
         */
        fun getClient(): OkHttpClient {
            // Returns the cached client, building one on the first call from the ENABLE_PROXY
            // setting; after refreshRestService it returns the client built by that refresh.
            return OkHttpHolder.obtainClient()
        }

        /**
         * 获取对外的网络访问接口
         */
        fun getRestService(): RestService {
            // The first access here triggers the whole holder chain; later calls return whatever
            // service the last refresh stored.
            return RestServiceHolder.service
        }

        /**
         * 刷新
         */
        fun refreshRestService(default: Boolean) {
            // true builds a client with proxy(null), so OkHttp picks proxies through the system
            // proxy selector; false builds one with Proxy.NO_PROXY, which connects directly.
            if (default) {
                // newBuilder keeps the shared Retrofit's base URL and scalars converter and only
                // swaps the client; the shared Retrofit itself keeps the client it was first built
                // with.
                RestServiceHolder.service = RetrofitHolder.retrofit.newBuilder()
                        .client(OkHttpHolder.buildClient(true))
                        .build()
                        .create(RestService::class.java)
            } else {
                // If no client is cached yet, this builds and stores one from configuration; the
                // buildClient call below then builds another and replaces it either way.
                OkHttpHolder.obtainClient()
                RestServiceHolder.service = RetrofitHolder.retrofit.newBuilder()
                        .client(OkHttpHolder.buildClient(false))
                        .build()
                        .create(RestService::class.java)
            }
        }
    }

    private class RetrofitHolder {

        companion object {

            /**
             * Read once when this holder is first initialized; later NetInit changes do not reach
             * this Retrofit or any service derived from it.
             */
            private val baseUrl: String = NetInit.getBaseUrl()

            /**
             * The scalars converter lets service methods return String and primitive response
             * bodies.
             */
            var retrofit: Retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(OkHttpHolder.obtainClient())
                    .build()
        }

    }

    private class OkHttpHolder {
        companion object {
            /**
             * Holds the most recently built client and stays null until the first build; every
             * buildClient call overwrites it.
             */
            private var client: OkHttpClient? = null

            /**
             * Request.Builder.header replaces any header of the same name, so common headers
             * override those already on the request, and repeated names inside headers collapse to
             * the last one: X: a followed by X: b sends only X: b.
             */
            private fun addHeaders(headers: Headers, chain: Interceptor.Chain): Response {
                val request = chain.request()
                val builder = request.newBuilder()
                for (i in 0 until headers.size) {
                    builder.header(headers.name(i), headers.value(i))
                }
                return chain.proceed(builder.build())
            }

            /**
             * Overwrites any Cache-Control on the request with max-age=60, so the configured Cache
             * may answer with a stored response up to 60 seconds old instead of going to the
             * network.
             */
            private fun addCacheControl(chain: Interceptor.Chain): Response {
                val request = chain.request().newBuilder()
                val cacheBuild = CacheControl.Builder()
                cacheBuild.maxAge(60, TimeUnit.SECONDS)
                val cacheControl = cacheBuild.build()
                request.cacheControl(cacheControl)
                return chain.proceed(request.build())
            }

            /**
             * Builds a TLS context with no key managers, so no client certificate is offered, and
             * with MyTrustManager as its only trust manager; on any failure it returns null and
             * buildClient keeps OkHttp's default TLS setup.
             */
            private fun createSocketFactory(manager: MyTrustManager): SSLSocketFactory? {
                var socketFactory: SSLSocketFactory?
                try {
                    val sslContext = SSLContext.getInstance("TLS")
                    sslContext.init(null, arrayOf<TrustManager>(manager) as Array<TrustManager>, SecureRandom())
                    socketFactory = sslContext.socketFactory
                } catch (e: Exception) {
                    e.printStackTrace()
                    socketFactory = null
                }
                return socketFactory
            }

            private fun cacheInterceptor(chain: Interceptor.Chain): Response {
                return addCacheControl(chain)
            }

            private fun headersInterceptor(headers: Headers, chain: Interceptor.Chain): Response {
                return addHeaders(headers, chain)
            }

            /**
             * A host passes only if it is non-empty and not an exact, case-sensitive entry in the
             * configured array, and the session's certificate must also match it.
             */
            private fun verifyHost(rejectedHosts: Ref.ObjectRef<Any?>, hostname: String?, session: SSLSession): Boolean {
                // The cast holds because buildClient installs this verifier only after seeing a
                // non-null array; a custom verifier replaces OkHttp's default, which is why
                // OkHostnameVerifier is still called here for the certificate match.
                return !TextUtils.isEmpty(hostname) && !(rejectedHosts.element as Array<*>).toList().contains(hostname) &&
                        OkHostnameVerifier.verify(hostname!!, session)
            }

            private fun logMessage(message: String) {

            }

            /**
             * Reads each setting from NetInit and falls back to a default when the lookup throws
             * or yields the wrong type. It then assembles the client, stores it as the cached
             * client and returns it; isLevel2 chooses between system proxy selection and direct
             * connections.
             */
            fun buildClient(isLevel2: Boolean): OkHttpClient {
                val timeout = try {
                    // A missing or non-Long value gives 30000 ms.
                    NetInit.getConfiguration(ConfigKeys.REQ_TIMEOUT) as? Long ?: 30000L
                } catch (e: Exception) {
                    30000L
                }
                val cacheDir = try {
                    NetInit.getConfiguration(ConfigKeys.CACHE)
                } catch (e: Exception) {
                    null
                }
                val headers = try {
                    NetInit.getConfiguration(ConfigKeys.COMMON_HEADERS) as? Headers
                } catch (e: Exception) {
                    null
                }
                val eventListenerFactory = try {
                    NetInit.getConfiguration(ConfigKeys.EVENT_LISTENER_FACTORY)
                } catch (e: Exception) {
                    null
                }
                val interceptor = try {
                    NetInit.getConfiguration(ConfigKeys.INTERCEPTOR) as? Interceptor
                } catch (e: Exception) {
                    null
                }
                val rejectedHosts = Ref.ObjectRef<Any?>()
                rejectedHosts.element = try {
                    NetInit.getConfiguration(ConfigKeys.VERIFY_HOST)
                } catch (e: Exception) {
                    null
                }
                val useAppExecute = try {
                    // Defaults to true, so the shared executor is used unless the setting is
                    // explicitly false.
                    NetInit.getConfiguration(ConfigKeys.USE_APP_EXECUTE_SERVICE) as? Boolean ?: true
                } catch (e: Exception) {
                    true
                }
                val builder = OkHttpClient
                        .Builder()
                // Zero or negative values also fall back, so 0 becomes 30000 while 15000 stays
                // 15000; the same value is used for the connect, write and read timeouts.
                val connectTimeout = if (timeout > 0) timeout else 30000L
                val myTrustManager = MyTrustManager()
                val socketFactory = createSocketFactory(myTrustManager)
                if (socketFactory != null) {
                    // The factory is installed together with the trust manager that initialized
                    // it; when the factory could not be made, OkHttp's platform defaults stay in
                    // place.
                    builder.sslSocketFactory(socketFactory, myTrustManager)
                }
                builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                builder.writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                builder.readTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                // An empty Headers object adds no interceptor. Application interceptors run in the
                // order added: common headers, the configured interceptor, request timing, cache
                // control, then logging, so each later one sees the changes made by earlier ones.
                headers?.takeIf {
                    it.size > 0
                }?.also { commonHeaders ->
                    builder.addInterceptor { chain ->
                        headersInterceptor(commonHeaders, chain)
                    }
                }
                (eventListenerFactory as EventListener.Factory?)?.also {
                    builder.eventListenerFactory(it)
                }
                interceptor?.also {
                    builder.addInterceptor(it)
                }
                builder.addInterceptor(RequestTimeInterceptor())
                (cacheDir as Cache?)?.also {
                    builder.cache(it)
                    builder.addInterceptor { chain ->
                        cacheInterceptor(chain)
                    }
                }
                // In debug mode, full request and response bodies are passed to logMessage.
                if (NetInit.isDebug()) {
                    builder.addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                        override fun log(message: String) {
                            logMessage(message)
                        }
                    }).apply {
                        setLevel(HttpLoggingInterceptor.Level.BODY)
                    })
                }
                (rejectedHosts.element as Array<String>?)?.also {
                    builder.hostnameVerifier { hostname, session ->
                        verifyHost(rejectedHosts, hostname, session)
                    }
                }
                if (isLevel2) {
                    builder.proxy(null)
                } else {
                    builder.proxy(Proxy.NO_PROXY)
                }
                // A Dispatcher over the shared executor runs asynchronous calls there instead of
                // on OkHttp's own pool.
                if (useAppExecute) {
                    builder.dispatcher(Dispatcher(ExecutorUtil.getExecutor()))
                }
                val client = builder.build()
                if (NetInit.isDebug()) {
                    logMessage(client.toString())
                }

                // Replacing the cached client does not change services already created with an
                // earlier client.
                this.client = client
                return client
            }

            fun obtainClient(): OkHttpClient {
                if (NetInit.isDebug()) {
                    logMessage(client.toString())
                }
                // An ENABLE_PROXY value of true allows system proxy selection; a missing,
                // non-Boolean or failing lookup means direct connections.
                return client ?:
                buildClient(
                        try {
                            NetInit.getConfiguration(ConfigKeys.ENABLE_PROXY) as? Boolean ?: false
                        } catch (thr: Exception) {
                            false
                        }
                )
            }
        }
    }

    private class RestServiceHolder {
        companion object {
            /**
             * Created once on first access from the shared Retrofit; refreshRestService reassigns
             * it.
             */
            var service: RestService = RetrofitHolder.retrofit.create(RestService::class.java)
        }
    }

    /**
     * Delegates both client and server certificate checks to the platform's default X509 trust
     * manager.
     */
    @SuppressLint("CustomX509TrustManager")
    private class MyTrustManager : X509TrustManager {

        // 证书校验交给系统默认的TrustManager
        private val systemTrustManager: X509TrustManager? = try {
            // Initializing with a null KeyStore loads the platform's default trusted CAs, and the
            // first X509 manager the factory returns is the one used.
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
        } catch (e: Exception) {
            null
        }

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            // When no system manager could be created, every check throws, so handshakes fail
            // instead of accepting an unchecked chain.
            val manager = systemTrustManager ?: throw CertificateException("No system X509TrustManager")
            manager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            val manager = systemTrustManager ?: throw CertificateException("No system X509TrustManager")
            manager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            // Empty when there is no system manager.
            return systemTrustManager?.acceptedIssuers ?: emptyArray()
        }
    }
}
