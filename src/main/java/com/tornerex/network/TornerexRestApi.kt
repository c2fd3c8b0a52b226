/*
 * Builds one shared OkHttpClient (timeouts, a 50 MB disk cache, body logging in debug builds, and
 * an interceptor that adds session headers) and creates three Retrofit proxies over it: one on the
 * health base URL and two on the API base URL. Public methods mostly pass their arguments straight
 * to a proxy and return an unexecuted Call, which the caller must execute or enqueue, at most once
 * per Call. A few methods first reshape their input, turning sentinel IDs into null so Retrofit
 * omits them, or building bracketed form keys. Everything is built on first access to the object,
 * which reads TornerexApplication.appContext, so the application context must exist before any
 * network call.
 */
package com.tornerex.network

import android.support.v4.util.ArrayMap
import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tornerex.Config
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.application.TornerexApplication
import com.tornerex.models.Bid
import com.tornerex.models.CatalogAlert
import com.tornerex.models.CatalogGroup
import com.tornerex.models.Lot
import com.tornerex.models.PushModal
import com.tornerex.models.RelatedProducts
import com.tornerex.models.SearchPopularTerms
import com.tornerex.models.SearchResultV2
import com.tornerex.models.SearchSuggestedTerms
import com.tornerex.models.SettingsSection
import com.tornerex.models.TimeZone
import com.tornerex.models.User
import com.tornerex.models.alert.AlertList
import com.tornerex.models.alert.GroupedAlertList
import com.tornerex.models.catalog.Catalog
import com.tornerex.models.slot.UniversalSlots
import com.tornerex.payflow.model.CompletedPaymentSummary
import com.tornerex.payflow.model.Invoice
import com.tornerex.payflow.model.MailingAddress
import com.tornerex.payflow.model.PaymentInputDetails
import com.tornerex.payflow.model.PaymentMethod
import com.tornerex.payflow.model.PaymentMethodsInfo
import com.tornerex.payflow.model.PaymentSummary
import com.tornerex.services.RegistrationInfo
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DeviceUtil
import com.tornerex.utils.GsonUtil
import com.tornerex.utils.LoggedInUtils
import com.tornerex.utils.executeCall
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

object TornerexRestApi {

  private val apiService: TornerexApiService
  private val healthService: TornerexHealthService
  private val analyticsService: TornerexAnalyticsService
  /**
   * Public and shared, so any request sent through this client gets the same connection pool,
   * cache, timeouts and header interceptor as the Retrofit services.
   */
  val client: OkHttpClient

  init {
    // Keeps up to twice the CPU count of idle connections alive for 10 minutes each; on a 4-core
    // device that is 8 idle connections.
    val connectionPool =
      ConnectionPool(DeviceUtil.cpuCount() * 2, 10, TimeUnit.MINUTES)
    // Debug and stage builds use 100 s for read, write and connect; other builds use 10 s read, 10
    // s write and 30 s connect.
    val writeTimeoutSeconds = if (Config.isDebugOrStage()) 100L else 10L
    val readTimeoutSeconds = if (Config.isDebugOrStage()) 100L else 10L
    val connectTimeoutSeconds = if (Config.isDebugOrStage()) 100L else 30L
    // The cache lives in an HttpCache subfolder of the app cache dir, which Android may clear
    // under storage pressure; reading appContext here is why the application must be created
    // first.
    val cacheLocation = File(TornerexApplication.appContext.cacheDir.absolutePath, "HttpCache")
    val cache =
      Cache(cacheLocation, (50 * 1024 * 1024).toLong()) // 50 MB

    val logInterceptor = HttpLoggingInterceptor()
    // BODY logs full request and response bodies, but only in debug builds. Because this
    // interceptor is added before RequestInterceptor, it runs first, so the logged request does
    // not show the session headers added later.
    logInterceptor.setLevel(
      if (Config.isDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
    // A single converter factory serves all three Retrofit instances, so JSON parsing rules are
    // identical across them.
    val converterFactory = GsonUtil.getConverterFactory()

    client = OkHttpClient.Builder()
      .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
      .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
      .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
      .addInterceptor(logInterceptor)
      .addInterceptor(RequestInterceptor)
      .connectionPool(connectionPool)
      .cache(cache)
      .build()

    // Retrofit needs a base URL that ends in a slash, otherwise build() throws; every relative
    // path in TornerexApiService is resolved against it.
    apiService = Retrofit.Builder()
      .client(client)
      .baseUrl(Hosts.apiBaseUrl())
      .addConverterFactory(converterFactory)
      .build()
      .create(TornerexApiService::class.java)

    // Requests here get the session headers only if this URL's host equals Hosts.hostName(),
    // because RequestInterceptor compares hosts.
    healthService = Retrofit.Builder()
      .client(client)
      .baseUrl(Hosts.healthBaseUrl())
      .addConverterFactory(converterFactory)
      .build()
      .create(TornerexHealthService::class.java)

    // Uses the same API base URL as apiService, so analytics posts go to the same host and pass
    // through the same header interceptor.
    analyticsService = Retrofit.Builder()
      .client(client)
      .baseUrl(Hosts.apiBaseUrl())
      .addConverterFactory(converterFactory)
      .build()
      .create(TornerexAnalyticsService::class.java)
  }

  fun getHealthStatus(): Call<String> {
    return healthService.health
  }

  fun getSettingsSections(): Call<List<SettingsSection>> {
    return apiService.settingsSections
  }

  fun getCatalogNavigation(): Call<List<CatalogGroup>> {
    return apiService.catalogNavigation
  }

  fun getLot(lotId: Long, source: String?): Call<Lot> {
    return apiService.getLot(lotId, source)
  }

  fun createAlert(params: Map<String, String>): Call<CatalogAlert> {
    return apiService.createAlert(params)
  }

  /**
   * Creates an alert for the given lot and product parent.
   */
  fun createAlertForLot(lotId: Long, productParentId: Long): Call<CatalogAlert> {
    // These keys are sent as URL query parameters, not a body, because createAlert uses @QueryMap
    // on a POST; lotId 12 and productParentId 34 give
    // alerts.json?alert[lot_id]=12&alert[product_parent_id]=34, with the brackets URL-encoded.
    val params = ArrayMap<String, String>()
    params["alert[lot_id]"] = lotId.toString()
    params["alert[product_parent_id]"] = productParentId.toString()
    return apiService.createAlert(params)
  }

  fun deleteAlert(lotId: Long): Call<CatalogAlert> {
    return apiService.deleteAlert(lotId)
  }

  fun getSearchSuggestions(params: Map<String, String>): Call<List<SearchSuggestedTerms>> {
    return apiService.getSearchSuggestions(params)
  }

  fun getPopularSearchTerms(): Call<SearchPopularTerms> {
    return apiService.popularSearchTerms
  }

  fun getMailingAddresses(): Call<List<MailingAddress>> {
    return apiService.mailingAddresses
  }

  fun addMailingAddress(mailingAddress: MailingAddress): Call<List<MailingAddress>> {
    return apiService.addMailingAddress(mailingAddress)
  }

  fun updateMailingAddress(mailingAddress: MailingAddress): Call<MailingAddress> {
    // The path segment comes from mailingAddress.id while the body carries the whole object, so
    // the id inside the object selects which record is replaced.
    return apiService.updateMailingAddress(mailingAddress.id, mailingAddress)
  }

  fun deleteMailingAddress(mailingAddress: MailingAddress): Call<List<MailingAddress>> {
    // Only the id is sent; the response type is the list of addresses after the deletion.
    return apiService.deleteMailingAddress(mailingAddress.id)
  }

  fun getRelatedProducts(lotId: Long, context: String): Call<RelatedProducts> {
    return apiService.getRelatedProducts(lotId, context)
  }

  fun authenticateWithSecret(secret: String): Call<User> {
    return apiService.authenticateWithSecret(secret)
  }

  fun signInWithEmail(email: String, password: String): Call<User> {
    return apiService.signInWithEmail(email, password)
  }

  fun signUp(info: RegistrationInfo): Call<User> {
    // Retrofit leaves out any @Field whose value is null, so a RegistrationInfo with a null adHash
    // simply sends no user[ad_hash] field.
    return apiService.signUp(info.name, info.email, info.password,
                             info.timeZone, info.country,
                             info.adHash, info.adProductParentId)
  }

  fun authenticateWithCode(code: String, timeZone: String, adHash: String?,
                           adProductParentId: String?): Call<User> {
    return apiService.authenticateWithCode(code, timeZone, adHash, adProductParentId)
  }

  fun authenticateWithAccessToken(accessToken: String, timeZone: String, adHash: String?, adProductParentId: String?):
    Call<User> {
    return apiService.authenticateWithAccessToken(accessToken, timeZone, adHash, adProductParentId)
  }

  fun getUniversalSlots(slots: Boolean): Call<UniversalSlots> {
    return apiService.getUniversalSlots(slots)
  }

  fun placeBid(lotId: String, amount: String, confirmed: Boolean, country: String)
    : Call<Bid> {
    // The amount is passed through as text and sent as bid[amount_local]; confirmed is serialized
    // as "true" or "false".
    return apiService.placeBid(lotId, amount, confirmed, country)
  }

  fun createBuyNowInvoice(lotId: Long, source: String?): Call<Invoice> {
    return apiService.createBuyNowInvoice(lotId, source)
  }

  fun search(parameters: Map<String, String>): Call<SearchResultV2> {
    return apiService.search(parameters)
  }

  val experiments: JsonObject?
    get() {
      // Each read of this property runs a blocking network request for assets.json and logs an
      // analytics event, so it must be read off the main thread and not in tight loops.
      val assetPayload = apiService.assets.executeCall()
      // When executeCall yields null or the payload has no variants object, experiments is null
      // and no properties are added.
      val experiments = assetPayload?.getAsJsonObject("variants")

      val event = UserEventBuilder.create("experiments", false)
      // Every variant is copied into the event as a string via asString, so each variant value has
      // to be a JSON primitive for this to succeed.
      experiments?.entrySet()?.toList()?.forEach { event.addProperty(it.key, it.value.asString) }
      // The event is logged even when it has no properties. The getter returns the whole assets
      // payload, not only the variants object.
      AnalyticsUtil.logEvent(event.build())

      return assetPayload
    }

  val assets: Call<JsonObject>
    get() = apiService.assets

  val invoices: Call<List<Invoice>>
    get() = apiService.invoices

  fun createReport(params: Map<String, String>): Call<Map<String, Any>> {
    return apiService.createReport(params)
  }

  fun getReportReasons(): Call<JsonArray> {
    return apiService.getReportReasons()
  }

  fun getStorefrontLots(sellerId: String): Call<List<Lot>> {
    return apiService.getStorefrontLots(sellerId)
  }

  fun getSupportedPaymentMethods(): Call<PaymentMethodsInfo> {
    return apiService.supportedPaymentMethods
  }

  fun deletePaymentMethod(paymentMethod: PaymentMethod): Call<List<PaymentMethod>> {
    val token = paymentMethod.token
    // The token becomes a path segment, e.g. payment_methods/abc.json; the response is the list of
    // remaining methods.
    return apiService.deletePaymentMethod(token)
  }

  fun getPaymentSummary(invoiceId: Long?,
                        lotId: Long?,
                        details: PaymentInputDetails?)
    : Call<PaymentSummary> {
    // Only the exact value -1 is treated as "none" here and turned into null so the query
    // parameter is dropped; 0 or other negatives are still sent. A null details drops all three
    // fields, and upsellIds becomes a repeated query parameter such as upsell_ids=1&upsell_ids=2.
    return apiService.getPaymentSummary(
      invoiceId,
      lotId,
      details?.upsellIds,
      if (details?.mailingAddressId == -1L) null else details?.mailingAddressId,
      if (details?.expeditedShippingId == -1L) null else details?.expeditedShippingId
    )
  }

  fun createPaymentMethod(nonce: String): Call<PaymentMethod> {
    return apiService.createPaymentMethod(nonce)
  }

  fun executePayment(paymentInputDetails: PaymentInputDetails): Call<CompletedPaymentSummary> {
    val lotId = paymentInputDetails.lotId
    val nonce = paymentInputDetails.nonce
    val invoiceId = paymentInputDetails.invoiceId
    val variationId = paymentInputDetails.variationId
    val mailingAddressId = paymentInputDetails.mailingAddressId
    val expeditedShippingId = paymentInputDetails.expeditedShippingId
    // The token is only sent when no nonce is available
    val token = if (TextUtils.isEmpty(nonce)) paymentInputDetails.token else null

    // Unlike getPaymentSummary, any ID of zero or below is turned into null and left out; for
    // example invoiceId 0 and lotId 55 send only lot_id=55. A non-empty nonce is sent and the
    // token is left out; upsellIds is sent as one upsell_ids field per element.
    return apiService.executePayment(
      if (lotId <= 0) null else lotId,
      if (invoiceId <= 0) null else invoiceId,
      paymentInputDetails.note,
      if (variationId <= 0) null else variationId,
      token,
      if (mailingAddressId <= 0) null else mailingAddressId,
      if (expeditedShippingId <= 0) null else expeditedShippingId,
      paymentInputDetails.upsellIds,
      nonce
    )

  }

  /**
   * Same endpoint as getAlerts but with no page parameter.
   */
  fun getGroupedAlerts(group: Int, perPage: Int): Call<GroupedAlertList> {
    return apiService.getGroupedAlerts(group, perPage)
  }

  fun getAlerts(group: Int, page: Int, perPage: Int): Call<AlertList> {
    return apiService.getAlerts(group, page, perPage)
  }

  fun getCatalog(catalogId: Long, page: Int): Call<Catalog> {
    // as_hash is always sent as true from this wrapper.
    return apiService.getCatalog(catalogId, true, page)
  }

  fun getTimeZones(): Call<List<TimeZone>> {
    return apiService.timeZones
  }

  fun updateProfile(info: RegistrationInfo): Call<User> {
    return apiService.updateProfile(info)
  }

  fun getBuyNowInvoice(lotId: String, params: Map<String, String>): Call<Invoice> {
    return apiService.getBuyNowInvoice(lotId, params)
  }

  fun requestPasswordReset(email: String): Call<JsonElement> {
    return apiService.requestPasswordReset(email)
  }

  fun getPush(pushId: Long, pushType: String?): Call<PushModal> {
    return apiService.getPush(pushId, pushType)
  }

  /**
   * Wraps the events in a single body of the form {"events": [...]}; each inner map is serialized
   * by the shared Gson converter.
   */
  fun sendAnalyticsEvents(events: List<Map<String, Any>>): Call<JsonElement> {
    val params = ArrayMap<String, List<Map<String, Any>>>()
    params["events"] = events
    return analyticsService.sendEvents(params)
  }

  private interface TornerexHealthService {

    @get:GET("health")
    val health: Call<String>
  }

  /**
   * Paths here are relative, without a leading slash, so they are appended to the API base URL
   * path rather than replacing it.
   */
  private interface TornerexApiService {

    @get:GET("assets/options.json")
    val settingsSections: Call<List<SettingsSection>>

    @get:GET("catalogs/navigation.json")
    val catalogNavigation: Call<List<CatalogGroup>>

    @GET("lots/{lotId}.json")
    fun getLot(
      @Path("lotId") lotId: Long, @Query("source") source: String?): Call<Lot>

    /**
     * A POST whose parameters travel in the query string; no request body is sent.
     */
    @POST("alerts.json")
    fun createAlert(@QueryMap params: Map<String, String>): Call<CatalogAlert>

    @DELETE("alerts/{lot_id}.json")
    fun deleteAlert(@Path("lot_id") lotId: Long): Call<CatalogAlert>

    @GET("search/auto_complete.json")
    fun getSearchSuggestions(
      @QueryMap params: Map<String, String>): Call<List<SearchSuggestedTerms>>

    @get:GET("search/popular.json")
    val popularSearchTerms: Call<SearchPopularTerms>

    @get:GET("mailing_addresses.json")
    val mailingAddresses: Call<List<MailingAddress>>

    @POST("mailing_addresses.json")
    fun addMailingAddress(
      @Body mailingAddress: MailingAddress): Call<List<MailingAddress>>

    @PUT("mailing_addresses/{id}.json")
    fun updateMailingAddress(
      @Path("id") id: Long, @Body mailingAddress: MailingAddress): Call<MailingAddress>

    @DELETE("mailing_addresses/{id}.json")
    fun deleteMailingAddress(
      @Path("id") id: Long): Call<List<MailingAddress>>

    @GET("similarities/{id}/related_products")
    fun getRelatedProducts(
      @Path("id") id: Long, @Query("context") context: String): Call<RelatedProducts>

    /**
     * This method, signInWithEmail, authenticateWithAccessToken and authenticateWithCode all post
     * to users/authenticate.json and differ only in the form fields they send.
     */
    @FormUrlEncoded
    @POST("users/authenticate.json")
    fun authenticateWithSecret(
      @Field("user_secret") secret: String): Call<User>

    @FormUrlEncoded
    @POST("users/authenticate.json")
    fun signInWithEmail(@Field("email") email: String,
                        @Field("password") password: String): Call<User>

    @FormUrlEncoded
    @POST("users/authenticate.json")
    fun authenticateWithAccessToken(@Field("access_token") accessToken: String,
                                    @Field("user[time_zone]") timeZone: String,
                                    @Field("user[ad_hash]") adHash: String?,
                                    @Field("user[ad_product_parent_id]") adProductParentId: String?)
      : Call<User>

    @FormUrlEncoded
    @POST("users/sign_up.json")
    fun signUp(@Field("user[name]") name: String?,
               @Field("user[email]") email: String?,
               @Field("user[password]") password: String?,
               @Field("user[time_zone]") timeZone: String?,
               @Field("user[country]") country: String?,
               @Field("user[ad_hash]") adHash: String?,
               @Field("user[ad_product_parent_id]") adProductParentId: String?): Call<User>

    @FormUrlEncoded
    @POST("users/authenticate.json")
    fun authenticateWithCode(@Field("code") code: String,
                             @Field("user[time_zone]") timeZone: String,
                             @Field("user[ad_hash]") adHash: String?,
                             @Field("user[ad_product_parent_id]") adProductParentId: String?):
      Call<User>

    /**
     * The parameter is nullable, which would drop the query parameter, but the public wrapper
     * always passes a value.
     */
    @GET("slots/universal.json")
    fun getUniversalSlots(@Query("slots") slots: Boolean?): Call<UniversalSlots>

    @FormUrlEncoded
    @POST("bids.json")
    fun placeBid(
      @Field("bid[lot_id]") lotId: String,
      @Field("bid[amount_local]") amount: String,
      @Field("bid[confirmed]") confirmed: Boolean,
      @Field("bid[country]") country: String): Call<Bid>

    @FormUrlEncoded
    @POST("lots/{lotId}/buy_now.json")
    fun createBuyNowInvoice(
      @Path("lotId") lotId: Long,
      @Field("source") source: String?): Call<Invoice>

    /**
     * With encoded = false, Retrofit percent-encodes the map's keys and values itself, so callers
     * pass raw text.
     */
    @GET("lots/{lotId}/buy_now.json")
    fun getBuyNowInvoice(
      @Path("lotId") lotId: String,
      @QueryMap(encoded = false) params: Map<String, String>): Call<Invoice>

    @GET("search.json")
    fun search(@QueryMap parameters: Map<String, String>): Call<SearchResultV2>

    @get:GET("assets.json")
    val assets: Call<JsonObject>

    @get:GET("payment_methods/supported.json")
    val supportedPaymentMethods: Call<PaymentMethodsInfo>

    @get:GET("invoices.json")
    val invoices: Call<List<Invoice>>

    @DELETE("payment_methods/{token}.json")
    fun deletePaymentMethod(@Path("token") token: String): Call<List<PaymentMethod>>

    @GET("payments/summary.json")
    fun getPaymentSummary(
      @Query("invoice_id") invoiceId: Long?,
      @Query("lot_id") lotId: Long?,
      @Query("upsell_ids") upsellIds: List<Long>?,
      @Query("mailing_address_id") mailingAddressId: Long?,
      @Query("expedited_shipping_id") expeditedShippingId: Long?): Call<PaymentSummary>

    @FormUrlEncoded
    @POST("payment_methods.json")
    fun createPaymentMethod(@Field("nonce") nonce: String): Call<PaymentMethod>

    @FormUrlEncoded
    @POST("payments/execute.json")
    fun executePayment(@Field("lot_id") lotId: Long?,
                       @Field("invoice_id") invoiceId: Long?,
                       @Field("note") note: String?,
                       @Field("variation_id") variationId: Long?,
                       @Field("token") token: String?,
                       @Field("mailing_address_id") mailingAddressId: Long?,
                       @Field("expedited_shipping_id") expeditedShippingId: Long?,
                       @Field("upsell_ids") upsellIds: List<Long>?,
                       @Field("nonce") nonce: String?): Call<CompletedPaymentSummary>

    /**
     * As with createAlert, the report parameters go in the URL of a POST with no body.
     */
    @POST("reports.json")
    fun createReport(@QueryMap params: Map<String, String>): Call<Map<String, Any>>

    @GET("reports/reasons_local.json")
    fun getReportReasons(): Call<JsonArray>

    @GET("alerts.json")
    fun getGroupedAlerts(@Query("group") group: Int,
                         @Query("per_page") perPage: Int?): Call<GroupedAlertList>

    @GET("alerts.json")
    fun getAlerts(@Query("group") group: Int,
                  @Query("page") page: Int?,
                  @Query("per_page") perPage: Int?): Call<AlertList>

    @GET("catalogs/{catalog_id}.json")
    fun getCatalog(@Path("catalog_id") catalogId: Long,
                   @Query("as_hash") asHash: Boolean?,
                   @Query("page") page: Int?): Call<Catalog>

    /**
     * This path has no .json suffix, unlike most others here.
     */
    @get:GET("timezones")
    val timeZones: Call<List<TimeZone>>

    @POST("users/update_profile.json")
    fun updateProfile(@Body info: RegistrationInfo): Call<User>

    @FormUrlEncoded
    @POST("users/reset_password.json")
    fun requestPasswordReset(@Field("email") email: String): Call<JsonElement>

    @GET("pushes/{push_id}.json")
    fun getPush(@Path("push_id") pushId: Long, @Query("push_type") pushType: String?):
      Call<PushModal>

    @GET("users/{seller_id}/storefront.json")
    fun getStorefrontLots(@Path("seller_id") sellerId: String): Call<List<Lot>>
  }

  private interface TornerexAnalyticsService {

    @POST("analytics/")
    fun sendEvents(@Body events: @JvmSuppressWildcards Map<String, List<Map<String, Any>>>): Call<JsonElement>
  }

  // Adds the session headers to requests that go to the API host
  private object RequestInterceptor : Interceptor {
    /**
     * Runs for every request on the shared client, after the logging interceptor, and decides per
     * request whether to attach session headers.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response? {
      val originalRequest = chain?.request()
      val host = Hosts.hostName()
      // Exact string comparison of host names; requests to any other host, including a different
      // subdomain, are sent unchanged.
      if (host == originalRequest?.url()?.host()) {
        val requestBuilder = originalRequest?.newBuilder()
        // Headers are computed on every request, so a login or logout takes effect on the next
        // call without rebuilding the client.
        val headers = NetworkUtils.headersFor(LoggedInUtils.isLoggedIn())
        for ((key, value) in headers) {
          // Entries with a null key or value are skipped; addHeader appends, so a header already
          // on the request is kept and a second value is added.
          if (key != null && value != null) {
            requestBuilder?.addHeader(key, value)
          }
        }
        return chain?.proceed(requestBuilder?.build())

      } else {
        return chain?.proceed(originalRequest)
      }
    }
  }
}
