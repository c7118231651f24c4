/*
 * Loads the level set from a gzip-compressed JSON asset, decodes it into a GameStruct and keeps it
 * in memory so later calls can reuse it. It also passes level status, hint counting and item
 * queries to the game database, using the application context.
 */
package com.taldario.puzzle_ball_challenge

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.taldario.puzzle_ball_challenge.database.GameStatusEntity
import com.taldario.puzzle_ball_challenge.database.incrementHints
import com.taldario.puzzle_ball_challenge.views.GameStruct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okio.GzipSource
import okio.buffer
import okio.source

class MainViewModel(application: Application): AndroidViewModel(application) {
    private var data: GameStruct? = null
    /**
     * ignoreUnknownKeys lets the asset carry fields that GameStruct does not declare without
     * failing the decode.
     */
    private val jsonHandler = Json { ignoreUnknownKeys = true }

    suspend fun getAllItems(): Map<String, String> {
        return GameDb.Shared.getAllItems(getApplication())
    }

    /**
     * Runs on the IO dispatcher. The first successful call fills data, and every later call
     * returns that same instance without reading the asset again.
     */
    suspend fun getData(application: Context): GameStruct {
        // Perform heavy lifting in a background thread
        return withContext(Dispatchers.IO) {
            // Return cached data if available
            data?.let { return@withContext it }

            lateinit var jsonString: String
            try {
                val inputStream = application.assets.open("game-levels.data")
                // The asset stream is gunzipped and read whole as UTF-8, and use closes both the
                // buffer and the source.
                GzipSource(inputStream.source()).use { source ->
                    source.buffer().use { buffer -> jsonString = buffer.readUtf8() }
                }
            } catch (e: Exception) {
                // A failed read leaves jsonString uninitialized
            }

            // Parse and update cache
            val decodedData = jsonHandler.decodeFromString<GameStruct>(jsonString)
            data = decodedData

            decodedData // Return the result
        }
    }

    fun incrementHintsReqEnqueue(){
        // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            incrementHints( getApplication() )
        }
    }

    fun setStatus(rif: String, stars: Int){
        GameDb.Shared.setStatus( getApplication(), GameStatusEntity(rif, "done", stars) )
    }
}
