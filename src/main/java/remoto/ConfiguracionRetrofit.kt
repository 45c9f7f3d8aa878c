/*
 * Builds a Retrofit client for the base URL in Servicios.urlRoot, with Gson reading dates as
 * "yyyy-MM-dd HH:mm:ss", and hands out WS implementations. ROOT_URL is read once, when the object
 * is constructed, so urlRoot must be set before that.
 */
package remoto

import android.util.Log

import com.google.gson.GsonBuilder

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ConfiguracionRetrofit {

    private val ROOT_URL = Servicios.urlRoot
    /**
     * This getter builds a new Retrofit on every read, and nothing is cached.
     */
    private val retroClient: Retrofit
        get() {
            Log.e("ROOT_URL", ROOT_URL.toString())
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create()
            val retrofit = Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
            return retrofit
        }
    fun getApiService() : WS {
        return retroClient.create(WS::class.java!!)

    }

    fun ConfiguracionRetrofit() {}
}
