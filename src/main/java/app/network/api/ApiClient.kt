package app.network.api

import com.app.main.MainApplication
import com.solvora.singing.yindong.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Host 1 is the app backend, host 2 the content API; their base URLs are settings. */
class ApiClient(host: Int) {
    val service: ApiService = Retrofit.Builder()
        .baseUrl(MainApplication.getAppContext().getString(if (host == 1) R.string.api_host1 else R.string.api_host2))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
