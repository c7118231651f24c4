package coil.request

import android.graphics.drawable.Drawable
import coil.decode.DataSource
import coil.memory.MemoryCache

/**
 * The result of an image request.
 */
sealed class ImageResult {

    /**
     * The request that produced this result.
     */
    abstract val request: ImageRequest

    /**
     * The image.
     */
    abstract val drawable: Drawable?

    /** Metadata about an image request. */
    data class Metadata(
            val memoryCacheKey: MemoryCache.Key?,
            val isSampled: Boolean,
            val dataSource: DataSource,
            val isPlaceholderMemoryCacheKeyPresent: Boolean
    )
}
