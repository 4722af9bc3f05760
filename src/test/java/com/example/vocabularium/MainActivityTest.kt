/*
 * Drives MainActivity through its views under Robolectric, as a user would: typing, pressing the
 * search key, tapping lines of a panel's text and clicking buttons. It then reads what the two
 * definition panels show and what KvStore holds. Each test seeds words with TestApp.store before
 * the activity starts, and start waits until the first panel lists them. Lookups and saves
 * complete asynchronously, so checks go through shows or settle, which pump the main looper until
 * the text matches, and click idles the looper after each press.
 */
package com.example.vocabularium

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.example.vocabularium.TestApp.panel
import com.example.vocabularium.TestApp.view
import com.example.vocabularium.data.kv.KvStore
import com.example.vocabularium.ui.DefinitionPanelView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun stop() = TestApp.stop()

    private lateinit var activity: MainActivity
    private val search get() = activity.view<EditText>(R.id.searchEditText)
    private val panel1 get() = activity.panel(R.id.panel1)
    private val panel2 get() = activity.panel(R.id.panel2)

    private fun start(vararg words: Pair<String, String>) {
        TestApp.store(*words)
        activity = TestApp.start()
        // Counts the non-empty lines, so an empty list also matches when start is called with no
        // words: splitting an empty text gives one empty line, which counts as zero.
        TestApp.settle { panel1.text().split("\n").count { it.isNotEmpty() } == words.size }
    }

    private fun DefinitionPanelView.text() = content.text.toString()
    private fun DefinitionPanelView.header() = headerSearch.text.toString()

    /** Shows what the app shows once its work is done: waits for the panel's text. */
    private fun DefinitionPanelView.shows(text: String) {
        // settle gives up after twenty seconds without failing, so the assertEquals that follows
        // is what fails, and it reports the text actually shown.
        TestApp.settle { text() == text }
        assertEquals(text, text())
    }

    /**
     * click idles the looper for TestApp's default 400 ms, so work posted by the button runs
     * before the next step.
     */
    private fun click(id: Int) = activity.view<View>(id).performClick().also { TestApp.idle() }

    /** Types the word, and once the typing's own work (a key list) is done, asks to search. */
    private fun lookUp(word: String) {
        search.setText(word)
        // Sleeping and then idling lets the key-list work started by setText finish before the
        // search action is sent.
        Thread.sleep(100)
        TestApp.idle()
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** A finger's tap at the start of the given line of the panel's text. */
    private fun DefinitionPanelView.tapLine(line: Int) {
        // The point lies one pixel inside the text's padding, at the top of the chosen line's
        // layout box, so it falls on that line's first character. A DOWN and an UP at the same
        // point 20 ms apart form the tap.
        val x = content.totalPaddingLeft + 1f
        val y = content.totalPaddingTop + content.layout.getLineTop(line) + 1f
        val time = SystemClock.uptimeMillis()
        content.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        content.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0))
        TestApp.idle()
    }

    /**
     * Robolectric records which drawable resource a button's icon came from, so a button's state
     * is checked by its icon.
     */
    private fun icon(id: Int) = shadowOf(activity.view<ImageButton>(id).drawable).createdFromResId

    @Test fun startListsEveryStoredKeywordSortedIgnoringCaseAndAccents() {
        start("Ödla" to "en reptil", "banan" to "en frukt", "Äpple" to "en frukt", "citron" to "sur", "apelsin" to "rund")
        // Sorting ignores case and accents: apelsin comes before Äpple because e sorts before p,
        // and Ödla sorts as odla after citron, not after z.
        assertEquals("apelsin\nÄpple\nbanan\ncitron\nÖdla", panel1.text())
    }

    @Test fun typingFiltersTheKeyListByPrefix() {
        start("hund" to "ett djur", "Hundra" to "ett tal", "katt" to "ett djur")
        search.setText("hun")
        panel1.shows("hund\nHundra")
    }

    @Test fun lookUpLoadsTheDefinitionAndAnEmptyQueryDoesNothing() {
        start("hund" to "ett djur")
        // A blank query must leave the key list as it was. The later lookup of mus, which has no
        // entry, shows an empty panel but still puts mus in the header.
        lookUp("  ")
        TestApp.idle()
        assertEquals("hund", panel1.text())

        lookUp("hund")
        panel1.shows("ett djur")
        assertEquals("hund", panel1.header())
        lookUp("mus")
        panel1.shows("")
        assertEquals("mus", panel1.header())
    }

    @Test fun tapOnTheKeyListLoadsThatWordAndTheButtonTogglesTheList() {
        start("hund" to "ett djur", "katt" to "ett annat djur")
        // The second line of the list, katt, is tapped. Its definition loads and katt also goes
        // into the search field, while keyValueButton switches between the list and that
        // definition.
        panel1.tapLine(1)
        panel1.shows("ett annat djur")
        assertEquals("katt", search.text.toString())

        click(R.id.keyValueButton)
        panel1.shows("hund\nkatt")
        click(R.id.keyValueButton)
        panel1.shows("ett annat djur")
    }

    @Test fun editSavesTrimmedTextCancelReloadsAndEmptyTextDeletes() {
        start("hund" to "ett djur")
        lookUp("hund")
        panel1.shows("ett djur")

        // Pencil turns prev, q and next into cancel, star and check. Check saves the trimmed text
        // and turns next back into the right arrow.
        click(R.id.pencilButton)
        assertEquals(listOf(R.drawable.ic_cancel, R.drawable.ic_star, R.drawable.ic_check),
            listOf(icon(R.id.prevButton), icon(R.id.qButton), icon(R.id.nextButton)))
        panel1.content.setText("  en vovve \n")
        click(R.id.nextButton)
        assertEquals(R.drawable.ic_arrow_right, icon(R.id.nextButton))
        TestApp.settle { runBlocking { KvStore(activity).getByKeyword("hund") }?.definition == "en vovve" }
        assertEquals("en vovve", runBlocking { KvStore(activity).getByKeyword("hund") }?.definition)

        click(R.id.pencilButton)
        panel1.content.setText("fel")
        // Cancel drops the edit and reloads the stored definition.
        click(R.id.leftCancelButton)
        panel1.shows("en vovve")

        click(R.id.pencilButton)
        panel1.content.setText(" ")
        // Saving blank text deletes the word, so getByKeyword then returns null.
        click(R.id.leftSaveButton)
        TestApp.settle { runBlocking { KvStore(activity).getByKeyword("hund") } == null }
        assertNull(runBlocking { KvStore(activity).getByKeyword("hund") })
    }

    @Test fun pencilIsIgnoredWhileThePanelShowsNoDefinition() {
        start("hund" to "ett djur")
        lookUp("hund")
        panel1.shows("ett djur")
        // In each of these modes the panel shows no definition, so pencil must leave prev's left
        // arrow in place. The second press of the mode button returns to the definition, and the
        // stored text stays unchanged.
        listOf(R.id.dictionaryButton, R.id.historyButton, R.id.keyValueButton).forEach { mode ->
            click(mode)
            click(R.id.pencilButton)
            assertEquals(R.drawable.ic_arrow_left, icon(R.id.prevButton))
            click(R.id.nextButton)
            click(mode)
        }
        assertEquals("ett djur", runBlocking { KvStore(activity).getByKeyword("hund") }?.definition)
    }

    @Test fun historyStepsLikeABrowser() {
        start("a" to "ett a", "b" to "ett b", "c" to "ett c", "d" to "ett d")
        // After a, b and c, prev goes back to b, then to a, and stops at a. Looking up d from a
        // then drops b and c as a browser would, so next from d stays at d and prev goes straight
        // to a.
        listOf("a", "b", "c").forEach { lookUp(it); panel1.shows("ett $it") }
        click(R.id.prevButton)
        panel1.shows("ett b")
        click(R.id.prevButton)
        panel1.shows("ett a")
        click(R.id.prevButton)
        panel1.shows("ett a")

        lookUp("d")
        panel1.shows("ett d")
        click(R.id.nextButton)
        panel1.shows("ett d")
        click(R.id.prevButton)
        panel1.shows("ett a")
        click(R.id.nextButton)
        panel1.shows("ett d")

        click(R.id.keyValueButton)
        panel1.shows("a\nb\nc\nd")
        Thread.sleep(100)
        click(R.id.prevButton)
        // prev from the key list loads a, the entry before d, and tapping in a's text then opens
        // the second panel.
        panel1.shows("ett a")
        panel1.tapLine(0)
        assertEquals(View.VISIBLE, panel2.visibility)
    }

    @Test fun historyListShowsFiltersAndLoadsSearchedWords() {
        start("hund" to "ett djur", "katt" to "ett annat djur", "Hundra" to "ett tal")
        listOf("hund", "katt", "Hundra").forEach { lookUp(it); panel1.shows(runBlocking { KvStore(activity).getByKeyword(it) }!!.definition) }
        click(R.id.keyValueButton)
        panel1.shows("hund\nHundra\nkatt")

        click(R.id.historyButton)
        // The history list is newest first. HUND filters it regardless of case, and tapping hund
        // loads it again, so history then holds hund at both ends: repeats are kept.
        panel1.shows("Hundra\nkatt\nhund")
        assertEquals("Historik", panel1.header())
        lookUp("HUND")
        panel1.shows("Hundra\nhund")
        panel1.tapLine(1)
        panel1.shows("ett djur")
        assertEquals("hund", panel1.header())

        click(R.id.historyButton)
        panel1.shows("hund\nHundra\nkatt\nhund")
        click(R.id.historyButton)
        panel1.shows("ett djur")
    }

    @Test fun secondPanelOpensOnAWordLoadsSearchesClosesAndPromotes() {
        start("hund" to "katt, ett djur", "katt" to "mus, ett annat djur", "mus" to "litet djur")
        lookUp("hund")
        panel1.shows("katt, ett djur")

        // Tapping the first line opens panel2 on katt, the first word without its comma, and a tap
        // in panel2 follows on to mus. A search in panel2's own header loads hund there, and prev
        // on panel1, with no earlier word, stays on hund.
        panel1.tapLine(0)
        assertEquals(View.VISIBLE, panel2.visibility)
        panel2.shows("mus, ett annat djur")
        assertEquals("katt", panel2.header())
        panel2.tapLine(0)
        panel2.shows("litet djur")
        assertEquals("mus", panel2.header())
        panel2.headerSearch.setText("hund")
        panel2.headerSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        panel2.shows("katt, ett djur")

        click(R.id.prevButton)
        panel2.shows("katt, ett djur")
        panel1.shows("katt, ett djur")

        panel2.closeButton.performClick()
        assertEquals(View.GONE, panel2.visibility)
        panel1.tapLine(0)
        panel2.shows("mus, ett annat djur")
        // Promote hides panel2 and moves its word's definition into panel1; katt's word goes into
        // the search field.
        panel2.promoteButton.performClick()
        TestApp.idle()
        assertEquals(View.GONE, panel2.visibility)
        assertEquals("mus, ett annat djur", panel1.text())
        assertEquals("katt", search.text.toString())
    }

    @Test fun dictionaryButtonMovesTheSearchTextIntoThePanelAndBack() {
        start("hund" to "ett djur", "katt" to "ett annat djur")
        search.setText("hund")
        panel1.shows("hund")
        // The key list for hund katt is empty because no key has that prefix. Each
        // dictionaryButton press moves the text between the search field and the panel; after a
        // lookup the press takes the looked-up word and empties the field.
        search.setText("hund katt")
        panel1.shows("")
        click(R.id.dictionaryButton)
        panel1.shows("hund katt")
        click(R.id.dictionaryButton)
        assertEquals("hund katt", search.text.toString())
        panel1.shows("")

        lookUp("hund")
        panel1.shows("ett djur")
        click(R.id.dictionaryButton)
        panel1.shows("hund")
        assertEquals("", search.text.toString())
        click(R.id.dictionaryButton)
        assertEquals("hund", search.text.toString())
        panel1.shows("")
    }

    @Test fun textSizeStepsDoubleOnQuickRepeats() {
        start()
        val size = { panel1.content.textSize / activity.resources.displayMetrics.scaledDensity }
        val before = size()
        // performClick is called with no looper idling between the presses, so they count as quick
        // repeats: the steps double as 2, 4, 8 and 16 sp, 30 in all, and panel2 follows panel1.
        repeat(4) { activity.view<View>(R.id.textIncreaseButton).performClick() }
        assertEquals(before + 2 * (1 + 2 + 4 + 8), size(), 0.01f)
        assertEquals(size(), panel2.content.textSize / activity.resources.displayMetrics.scaledDensity, 0.01f)

        // After 600 ms of looper time the step is back to 2, so one decrease leaves before + 28.
        TestApp.idle(600)
        click(R.id.textDecreaseButton)
        assertEquals(before + 28, size(), 0.01f)
    }

    @Test fun qClearsTheSearchOutsideEditModeAndStarToastsInEditMode() {
        start("hund" to "ett djur")
        lookUp("hund")
        panel1.shows("ett djur")
        // Outside edit mode, q empties and focuses the search field, and the left star shows
        // nothing. In edit mode, q and the left star both show the same toast.
        click(R.id.qButton)
        assertEquals("", search.text.toString())
        assertTrue(search.hasFocus())

        click(R.id.leftStarButton)
        assertNull(ShadowToast.getTextOfLatestToast())
        click(R.id.pencilButton)
        click(R.id.qButton)
        assertEquals("Specialblock", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        click(R.id.leftStarButton)
        assertEquals("Specialblock", ShadowToast.getTextOfLatestToast())
    }

    @Test fun backFinishesAndInsetsPadTheBars() {
        start()
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), androidx.core.graphics.Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsetsCompat.Type.ime(), androidx.core.graphics.Insets.of(0, 0, 0, 400))
            .build()
        ViewCompat.dispatchApplyWindowInsets(activity.view(R.id.contentRoot), insets)
        assertEquals(24, activity.view<View>(R.id.topBar).paddingTop)
        // The keyboard's 400 pixels pad the panel container only by the part the bottom bar does
        // not already cover: 400 minus the bar's height.
        assertEquals(400 - activity.view<View>(R.id.bottomBar).height, activity.view<View>(R.id.panelContainer).paddingBottom)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
