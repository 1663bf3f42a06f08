/*
 * Composes rememberDocumentState in a composition with no UI nodes, driven by a Recomposer on a
 * manually fired frame clock, and prints the state it returns. The test scrolls the first state to
 * page 4, forces a recomposition and checks whether the same object comes back. It then saves the
 * registry and composes again from the saved values to see what page a fresh state restores.
 */
package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the host of rememberDocumentState: a composition with no UI, recomposed on a frame, saved and restored. */
@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class DocumentStateExample {
    /**
     * The composition emits no nodes, so every tree operation of this applier does nothing.
     */
    private object NoOpApplier : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }

    @Test
    fun run() = runBlocking {
        val clock = BroadcastFrameClock()
        val recomposer = Recomposer(clock + Dispatchers.Unconfined)
        // The recomposer only applies changes while this loop runs; Unconfined runs it on the
        // current thread up to its first suspension, so it is already waiting before anything is
        // composed.
        CoroutineScope(clock + Dispatchers.Unconfined).launch { recomposer.runRecomposeAndApplyChanges() }
        val frame = mutableStateOf(0)
        var state: DocumentState? = null
        fun compose(registry: SaveableStateRegistry) = Composition(NoOpApplier, recomposer).setContent {
            CompositionLocalProvider(LocalContext provides RuntimeEnvironment.getApplication(), LocalSaveableStateRegistry provides registry) {
                // Reading frame here subscribes the content to it, so the change below invalidates
                // the composition.
                frame.value
                state = rememberDocumentState(Uri.parse("file:///sample.pdf"), startingPage = 1)
            }
        }

        // canBeSaved returns true for every value, so the registry accepts anything the state
        // saves.
        val registry = SaveableStateRegistry(null) { true }
        compose(registry)
        val first = state!!
        println("composed: ${first.documentUri}, page ${first.currentPage}")
        first.scrollToPage(4)
        println("scrolled to page ${first.currentPage}")

        frame.value = 1
        // Tells the runtime about the change to frame so the recomposer schedules work, which then
        // waits for a frame.
        Snapshot.sendApplyNotifications()
        // Firing a frame lets the recomposer run the pending recomposition.
        clock.sendFrame(0L)
        println("recomposed: same state ${state === first}, page ${state!!.currentPage}")

        val saved = registry.performSave()
        println("saved: $saved")
        compose(SaveableStateRegistry(saved) { true })
        println("restored: new state ${state !== first}, page ${state!!.currentPage}")
    }
}
