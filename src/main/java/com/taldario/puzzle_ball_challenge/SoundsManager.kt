/*
 * Plays the game's short sound effects through one shared SoundPool and loops background music
 * through a MediaPlayer, all held in a companion object so every caller shares the same state.
 * initialize must run before play can find any sound; it loads each effect once and rebuilds the
 * music player on every call. onPause, onResume and onDestroy follow the host's lifecycle, and
 * musicEnabled gates both the music and the effects.
 */
package com.taldario.puzzle_ball_challenge

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class SoundsManager {

    companion object Shared {
        /**
         * Read by initialize, onResume and play; it starts false, so nothing sounds until it is
         * set true.
         */
        var musicEnabled: MutableState<Boolean> = mutableStateOf(false)

        /**
         * Up to 10 effects can play at once; the pool is built when the companion is first
         * accessed.
         */
        val soundPool: SoundPool =
            SoundPool.Builder().setMaxStreams(10).build()
        /**
         * Maps effect keys to SoundPool sample ids; play does nothing for a key missing from it.
         */
        val sounds: MutableMap<String, Int> = LinkedHashMap()

        var mediaPlayer : MediaPlayer? = null

        fun initialize(context: Context){
            // Initialize main sounds
            if (!sounds.containsKey("tapped"))
                // The key checks let repeated initialize calls reuse samples already loaded
                // instead of loading them again.
                sounds["tapped"] = soundPool.load(context, R.raw.tapped, 1)
            if (!sounds.containsKey("star"))
                sounds["star"] = soundPool.load(context, R.raw.star_alt, 1)
            if (!sounds.containsKey("rotate"))
                sounds["rotate"] = soundPool.load(context, R.raw.tapped, 1)
            if (!sounds.containsKey("finish"))
                sounds["finish"] = soundPool.load(context, R.raw.finish_alt, 1)

            // Stoppo la musica
            mediaPlayer?.stop()
            // The previous player is released first, so calling initialize again never leaves two
            // music tracks playing.
            mediaPlayer?.release()
            mediaPlayer = null

            // INizializzo la musica
            if (musicEnabled.value) {
                context.resources.openRawResourceFd(R.raw.bg_3)?.let { afd ->
                    mediaPlayer = MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .build()
                        )
                        setDataSource(
                            afd.fileDescriptor,
                            afd.startOffset,
                            afd.length
                        )
                        // The descriptor can be closed as soon as setDataSource has returned.
                        afd.close()
                        isLooping = true
                        setOnPreparedListener {
                            start()
                        }
                        // Preparation runs asynchronously, and the prepared listener above starts
                        // the looping playback when it completes.
                        prepareAsync()
                    }
                }
            }
        }
        fun onPause(){
            mediaPlayer?.pause()
        }
        fun onResume(){
            if (musicEnabled.value) {
                // This only resumes an existing player; if music was enabled after the last
                // initialize, nothing plays until initialize runs again.
                mediaPlayer?.start()
            }
        }
        fun onDestroy(){
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            soundPool.release()
        }
        fun play(rif: String) {
            if (musicEnabled.value) {
                sounds[rif]?.also {
                    // Plays the sample once (loop 0) at full volume on both channels, at normal
                    // rate with priority 1.
                    soundPool.play(it, LEFT_VOLUME_VALUE, RIGHT_VOLUME_VALUE, SOUND_PLAY_PRIORITY, MUSIC_LOOP, PLAY_RATE)
                }
            }
        }
        private const val SOUND_PLAY_PRIORITY = 1
        private const val MUSIC_LOOP = 0
        private const val PLAY_RATE = 1.0f
        private const val LEFT_VOLUME_VALUE = 1.0f
        private const val RIGHT_VOLUME_VALUE = 1.0f
    }

}
