/*
 * Checks a set of helpers under Robolectric with native graphics, each test building its own
 * inputs and asserting on the returned value or a visible effect. Two tests touch process-wide
 * state: one installs a JVM signal handler, and one runs Coil's loader on the main looper, which
 * the test thread pumps by hand.
 */
package app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElement
import androidx.test.core.app.ApplicationProvider
import app.buffer.ByteBufferUtils
import app.components.RegistrarFactory
import app.persistence.ReportFileFilter
import app.signal.SignalListener
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.SuccessResult
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.components.ComponentContainer
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.perf.FirebasePerfRegistrar
import com.google.firebase.platforminfo.DefaultUserAgentPublisher
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import com.taldario.puzzle_ball_challenge.R
import com.taldario.puzzle_ball_challenge.views.drawTicketPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sun.misc.Signal
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/** The helper classes, each through its public calls. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpersTest {
    @Test
    fun registrarFactoryBuildsThroughTheRegistrarItsIndexNames() {
        // Every call on this proxy returns null, so no Firebase setup is needed, and the test
        // holds only while building a registrar asks nothing of the container.
        val container = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ComponentContainer::class.java)) { _, _, _ -> null } as ComponentContainer
        // The range takes one index below and two above the six that name a registrar, and each
        // result is keyed by its index.
        val built = (-1..7).associateWith { RegistrarFactory(it).create(container) }
        assertTrue(built[0] is AbtRegistrar)
        assertTrue(built[1] is TransportRegistrar)
        assertTrue(built[2] is DefaultHeartBeatController)
        assertTrue(built[3] is FirebaseInstallationsRegistrar)
        assertTrue(built[4] is FirebasePerfRegistrar)
        assertTrue(built[5] is DefaultUserAgentPublisher)
        // Any index outside 0 to 5, negative included, is expected to fall through to
        // RemoteConfigRegistrar.
        for (index in listOf(6, 7, -1)) assertTrue(built[index] is RemoteConfigRegistrar)
        assertSame(container, (built[0] as AbtRegistrar).container)
    }

    @Test
    fun reportFileFilterUsesDForZeroAndBForEveryOtherIndex() {
        val dir = File(".")
        assertTrue(ReportFileFilter.ANY_FILTER.accept(dir, "report-1"))
        // A filter built from index 5 must act exactly like OTHER_FILTER, rejecting the report
        // name that ANY_FILTER accepts and accepting the event name.
        for (filter in listOf(ReportFileFilter.OTHER_FILTER, ReportFileFilter(5))) {
            assertFalse(filter.accept(dir, "report-1"))
            assertTrue(filter.accept(dir, "event-1"))
        }
    }

    @Test
    fun signalListenerKeepsTheProcessGoing() {
        val hangup = Signal("HUP")
        Signal.handle(hangup, SignalListener.INSTANCE)
        Signal.raise(hangup)
        // The handler stays installed for the whole JVM, and the signal is handled on another
        // thread, so the sleep gives it time to run before the check.
        Thread.sleep(200)
        assertTrue(Thread.currentThread().isAlive)
    }

    @Test
    fun byteBufferUtilsRecordsPropertiesAndDecodesAtTheArrayPosition() {
        val info = InspectorInfo()
        val properties = ByteBufferUtils.appendBooleanProperty(true, info.properties, "enabled", info)
        // The returned collection must be the very one passed in, now holding one ValueElement.
        assertSame(info.properties, properties)
        assertEquals(listOf(ValueElement("enabled", true)), properties.toList())

        // slice() makes index 0 of the buffer be array index 4, so arrayOffset is 4 and the decode
        // has to allow for it.
        val buffer = ByteBuffer.wrap(ByteArray(64), 4, 60).slice()
        assertEquals(4, buffer.arrayOffset())
        val result = ByteBufferUtils.decodeUtf8AtPosition(buffer, 20, 10, 3, 5)
        // The position ends at 16, the argument 20 less the array offset 4.
        assertEquals(16, buffer.position())
        // The result packs two ints: 7 in the high 32 bits and 5 in the low 32.
        assertEquals((7L shl 32) or 5L, result)
    }

    @Test
    fun coilsLoaderHandsBackASuccessResultForAnAppDrawable() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        var result: ImageResult? = null
        // Dispatchers.Main runs on Robolectric's main looper, which moves only when idled, so the
        // loop below drives it.
        GlobalScope.launch(Dispatchers.Main) {
            result = context.imageLoader.execute(ImageRequest.Builder(context).data(R.drawable.star).build())
        }
        // Up to 100 rounds of 50 ms, about five seconds, idling the looper until the coroutine has
        // stored its result.
        repeat(100) {
            if (result == null) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertTrue(result is SuccessResult)
        assertNotNull(result!!.drawable)
    }

    @Test
    fun drawTicketPathIsARectangleOfTheGivenSize() {
        // The path's bounds must span exactly the given size from the origin.
        assertEquals(Rect(0f, 0f, 120f, 40f), drawTicketPath(Size(120f, 40f)).getBounds())
    }
}
