/*
 * Checks that CoroutineServices yields an exception handler and a main dispatcher factory. It also
 * checks that a dispatcher built from that factory runs coroutines on Android's main looper. The
 * launched block records its looper only when the test idles the main looper, so the final check
 * comes after that idle.
 */
package unnamed

import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.launch
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoroutineServicesTest {
    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun mainDispatcherRunsOnTheMainLooper() {
        assertTrue(CoroutineServices.exceptionHandlers().next() is CoroutineExceptionHandler)
        val factory = CoroutineServices.mainDispatcherFactories().next() as MainDispatcherFactory
        val dispatcher = factory.createDispatcher(listOf(factory))
        var looper: Looper? = null
        GlobalScope.launch(dispatcher) { looper = Looper.myLooper() }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), looper)
    }
}
