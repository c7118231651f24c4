/*
 * Keeps a string-keyed map of bitmaps that Destroy recycles and then empties.
 */
package com.taldario.puzzle_ball_challenge.items

import android.graphics.Bitmap
import androidx.collection.ArrayMap

class CommonUtility {
    var cache =  ArrayMap<String, Bitmap>()

    fun Destroy() {
        try {
            for (i in 0 until this.cache.size){
                // A failing recycle skips only that bitmap; the loop and the clear still run.
                try {
                    val value = cache.valueAt(i)
                    value.recycle()
                } catch (ignored: Exception){
                }
            }
            cache.clear()
        } catch (ignored: Exception){
        }
    }
}
