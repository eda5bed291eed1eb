package ai.zenvovo.shared

import com.facebook.react.bridge.ReactApplicationContext
import de.voize.reaktnativetoolkit.util.getModules
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalculatorRNModuleTest {
    @Test
    fun addResolvesTheSum() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = listOf(CalculatorRNModuleProvider()).getModules(context, CoroutineScope(Dispatchers.Default))
            .single { it.getName() == "Calculator" } as CalculatorRNModuleAndroid
        val promise = JsPromise()
        module.add(2, 3, promise)
        assertEquals(5, promise.await().getOrThrow())
    }
}
