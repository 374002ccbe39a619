/*
 * Declares the Retrofit endpoints as suspend functions. The first three go to the app backend and
 * the rest to the content API, depending on which base URL ApiClient was built with.
 */
package app.network.api

import com.data.model.ApiResponse
import com.data.model.ChannelResponse
import com.data.model.FeedbackRequest
import com.data.model.PlaylistResponse
import com.data.model.ProtocolItem
import com.data.model.SearchHistoryBean
import com.data.model.UpdateStatusRequest
import com.data.model.UpdateStatusResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** Content requests carry the content key as "a", a page as "px" and "ps", and a fresh token as "tc". */
interface ApiService {
    // host 1
    @GET("protocols")
    suspend fun getProtocols(): ApiResponse<List<ProtocolItem?>>

    /**
     * The body is turned into JSON by the Gson converter that ApiClient adds.
     */
    @POST("feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): ApiResponse<String>

    /**
     * Sends its request as a JSON body rather than as query parameters.
     */
    @POST("config")
    suspend fun updateStatus(@Body request: UpdateStatusRequest): ApiResponse<UpdateStatusResult>

    // host 2
    @GET("cols")
    suspend fun fetchCols(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ChannelResponse

    /**
     * Each map entry becomes a query parameter; JvmSuppressWildcards keeps the value type as plain
     * Object in the Java signature that Retrofit reads.
     */
    @GET("list")
    suspend fun fetchPlaylist(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): PlaylistResponse

    /**
     * Takes the same kind of parameter map and returns the same response type as the list request.
     */
    @GET("search")
    suspend fun search(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): PlaylistResponse

    /** The hot-search words. */
    @POST("hot")
    suspend fun fetchHotWords(@Body params: Map<String, @JvmSuppressWildcards Any>): SearchHistoryBean
}
