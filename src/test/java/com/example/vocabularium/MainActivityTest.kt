package com.example.vocabularium

import com.example.vocabularium.TestApp.panel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun stop() = TestApp.stop()

    @Test fun startListsEveryStoredKeywordSortedIgnoringCaseAndAccents() {
        TestApp.store("Ödla" to "en reptil", "banan" to "en frukt", "Äpple" to "en frukt", "citron" to "sur", "apelsin" to "rund")
        val activity = TestApp.start()
        val list = { activity.panel(R.id.panel1).content.text.toString() }
        TestApp.settle { list().isNotEmpty() }
        assertEquals("apelsin\nÄpple\nbanan\ncitron\nÖdla", list())
    }
}
