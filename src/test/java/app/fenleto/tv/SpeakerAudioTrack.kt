package app.fenleto.tv

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Stands in for the device's speaker in the host: Robolectric's AudioTrack counts every frame written as
 * played at once, so a clip would end within one command. Here the playback head moves at the track's
 * sample rate with the host's clock while the track plays, stands still otherwise, starts again from 0
 * on flush, and never passes the frames written.
 */
@Implements(AudioTrack::class)
class SpeakerAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var played = 0L
    private var lastMillis = 0L

    @Implementation
    override fun play() {
        super.play()
        lastMillis = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) played += (now - lastMillis) * track.sampleRate / 1000
        lastMillis = now
        played = minOf(played, super.getPlaybackHeadPosition().toLong())
        return played.toInt()
    }

    @Implementation
    override fun flush() {
        super.flush()
        played = 0
        lastMillis = SystemClock.uptimeMillis()
    }
}
