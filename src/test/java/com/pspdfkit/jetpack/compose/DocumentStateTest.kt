/*
 * Composes rememberDocumentState in a bare composition driven by a test recomposer, providing the
 * context and a saveable state registry. It checks that the state survives saving through a Parcel
 * and that one composition keeps the same instance across recomposition. compose collects the
 * state each composition pass returns, so tests can compare passes.
 */
package com.pspdfkit.jetpack.compose

import android.content.Context
import android.net.Uri
import android.os.Parcel
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class DocumentStateTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("file:///doc.pdf")
    /**
     * Frames are sent by hand, so recomposition happens only when a test calls sendFrame.
     */
    private val clock = BroadcastFrameClock()
    /**
     * The unconfined dispatcher runs recomposition on the thread that sends the frame, so its
     * results are visible as soon as sendFrame returns.
     */
    private val recomposer = Recomposer(clock + Dispatchers.Unconfined)

    /**
     * The content emits no nodes, so every tree operation is ignored and the root is just Unit.
     */
    private object NoOpApplier : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }

    init {
        // Started at construction so the recomposer is running before any test composes or sends a
        // frame.
        CoroutineScope(clock + Dispatchers.Unconfined).launch { recomposer.runRecomposeAndApplyChanges() }
    }

    /** Composes rememberDocumentState(uri) with LocalContext and the registry provided: the states it gave, one a composition. */
    private fun compose(registry: SaveableStateRegistry, trigger: State<Int> = mutableStateOf(0)): List<DocumentState> {
        val states = mutableListOf<DocumentState>()
        // setContent composes at once, so the list has its first entry when compose returns.
        Composition(NoOpApplier, recomposer).setContent {
            CompositionLocalProvider(LocalContext provides context, LocalSaveableStateRegistry provides registry) {
                // Reading the value subscribes this content to it, so a change to the trigger
                // invalidates it and the next frame recomposes it, adding a second entry.
                trigger.value
                states += rememberDocumentState(uri)
            }
        }
        return states
    }

    /**
     * Accepting every value leaves it to the Parcel round trip to show whether the saved values
     * can really be stored.
     */
    private fun registry(restored: Map<String, List<Any?>>? = null) = SaveableStateRegistry(restored) { true }

    @Test
    fun theSaverRestoresTheStateFromItsParcelledSavedState() = runBlocking {
        val saving = registry()
        val state = compose(saving)[0]
        state.scrollToPage(3)

        val parcel = Parcel.obtain()
        // The saved map goes through a Parcel, so every value the saver produced must be one a
        // Parcel can write.
        parcel.writeValue(saving.performSave())
        // Rewinds so reading starts at the value just written.
        parcel.setDataPosition(0)
        @Suppress("UNCHECKED_CAST")
        val saved = parcel.readValue(javaClass.classLoader) as Map<String, List<Any?>>
        val restored = compose(registry(saved))[0]

        // A new instance, so the page and URI below come from the saved values rather than a
        // shared object.
        assertNotSame(state, restored)
        assertEquals(3, restored.currentPage)
        assertEquals(uri, restored.documentUri)
    }

    @Test
    fun theStateIsRememberedAcrossARecomposition() = runBlocking {
        val trigger = mutableStateOf(0)
        val states = compose(registry(), trigger)
        states[0].scrollToPage(2)
        trigger.value = 1
        // Publishes the trigger write to the recomposer, which then waits for a frame; sending
        // frame 0 runs the recomposition.
        Snapshot.sendApplyNotifications()
        clock.sendFrame(0L)

        assertEquals(2, states.size)
        // Both passes yield one object, so remember kept the state, and its page 2, across
        // recomposition.
        assertSame(states[0], states[1])
        assertEquals(2, states[1].currentPage)
    }
}
