/*
 * Tests the splash against database.json files written to a temporary folder. A file with a
 * RadioURL node leads to a MainActivity start and fills the station globals, and nodes that are
 * missing leave the texts empty. A file without RadioURL, or one that isn't JSON, starts nothing
 * within the polling window.
 */
package com.melnevio.miniradio.activities

import android.content.Intent
import android.os.Looper
import com.melnevio.miniradio.config.radioDescriptionPass
import com.melnevio.miniradio.config.radioTitlePass
import com.melnevio.miniradio.config.radioUrlPass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule val folder = TemporaryFolder()

    /** Starts the splash on the given database.json and waits for the activity that it starts. */
    private fun startSplash(database: String): Intent? {
        File(folder.root, "database.json").writeText(database)
        // The property is set before the splash is built, so the read that the splash posts uses
        // this folder.
        System.setProperty("firebase.data", folder.root.path)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // At most 50 rounds of 20 ms, about one second; the first activity that gets started is
        // returned at once.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun readsTheStationAndStartsMainActivity() {
        val started = startSplash("""{"RadioURL": {"URL": "http://test/stream"},
            "RadioName": {"Name": "Test FM"}, "RadioInformation": {"Information": "All tests"}}""")

        assertEquals(MainActivity::class.java.name, started?.component?.className)
        assertEquals("http://test/stream", radioUrlPass)
        assertEquals("Test FM", radioTitlePass)
        assertEquals("All tests", radioDescriptionPass)
    }

    @Test
    fun missingNodesKeepTheSplashOrLeaveTextsEmpty() {
        // Both calls use the same folder, and the second call overwrites database.json with a file
        // that has a URL but no name or information.
        assertNull(startSplash("""{"RadioName": {"Name": "Test FM"}}"""))
        val started = startSplash("""{"RadioURL": {"URL": "http://test/stream"}}""")

        assertEquals(MainActivity::class.java.name, started?.component?.className)
        assertEquals("", radioTitlePass)
        assertEquals("", radioDescriptionPass)
    }

    @Test
    fun unreadableDataKeepsTheSplash() {
        // Text that isn't JSON makes the database read fail, so the listener's cancel path runs
        // and no screen starts.
        assertNull(startSplash("not json"))
    }
}
