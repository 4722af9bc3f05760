/*
 * Runs a one-screen dictionary. A search field drives a primary panel, which shows a
 * prefix-filtered key list, the search history or a stored definition. A secondary panel shows
 * definitions of words clicked in the primary one. Boolean mode flags are shared by every click
 * handler, the text watcher and the word-click callbacks, and decide what each of them does.
 * Entering one mode often clears another first. Definitions are read and written through KvStore
 * inside lifecycleScope coroutines, and a list of searched keywords backs the arrow buttons.
 * Import and export pass a zip in cacheDir to WorkManager workers, then clean up and report with
 * toasts once the work is finished.
 */
package com.example.vocabularium

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.example.vocabularium.data.kv.KvDatabase
import com.example.vocabularium.data.kv.KvStore
import com.example.vocabularium.databinding.ActivityMainBinding
import com.example.vocabularium.ui.DefinitionPanelView
import com.example.vocabularium.worker.ExportWorker
import com.example.vocabularium.worker.ImportWorker

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * All modes, the history list and the current keyword live in plain fields, and savedInstanceState
 * is never read, so a recreated activity starts with empty history and no mode set.
 */
class MainActivity : AppCompatActivity() { /// Huvudaktiviteten för appen.

    /// SKÄRMINSTÄLLNINGAR
    private lateinit var binding: ActivityMainBinding
    /**
     * The keyword whose definition the primary panel belongs to. saveDefinition writes under it,
     * and cancelling an edit, a finished import and leaving key-value or history mode reload it.
     * It is null until the first keyword is chosen, so those reloads do nothing before then.
     */
    private var currentKeyword: String? = null
    /**
     * While true, panel1 is editable and the left and right buttons act as cancel and save.
     * enterKeyValueMode and enterHistoryMode refuse to start.
     */
    private var editMode = false
    /**
     * Only searchKeyword checks this for null. Loading and saving create their own KvStore and
     * never read it.
     */
    private var db: KvDatabase? = null

    /**
     * True while the search field's text has been moved into panel1; the dictionary button toggles
     * it.
     */
    private var dictionaryMode = false
    /**
     * Set while a returning onResume restores focus, so the touch listener does not switch into
     * key-value mode during that time.
     */
    private var resumingFromBackground = false

    /// HISTORIK
    private var historyMode = false
    private val searchHistory = mutableListOf<String>() /// Lista med sökord
    /**
     * Points at the entry being shown. Example: with [a, b, c] and two back presses the index is
     * 0; searching d then drops b and c and gives [a, d] with index 1.
     */
    private var historyIndex = -1 /// -1 = inget valt element

    /// TEXTSTEG
    private var lastTextButton: String? = null
    /**
     * Together with textStep, this lets getTextStep grow the size step on rapid repeated presses
     * of the same button.
     */
    private var lastTextButtonTime = 0L
    private var textStep = 1


    /// UPPSTART AV PROGRAMMET. Allra först körs denna kod
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /// Initiera skärmen
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        /// Ladda systemfönstren
        ViewCompat.requestApplyInsets(binding.mainContent)

        // Its only observable use here is the null check in searchKeyword.
        db = KvDatabase.get(this) /// Starta databasen


        setupButtons() /// Sätt upp knapparna
        setupSearchEditorListener() /// Sätt upp sökningen

        // Hides panel2 and wires both panels' word-click callbacks before any text is loaded into
        // them.
        setupPanels() /// Gör preliminära inställningar för skärmen

        /// ===== INSETS / TOPP/BOTTEN =====
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentRoot) { _, insets ->

            /// Hämta systemfönstrens storlekar (statusbar, IME, navbar)
            val statusInsetTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val imeInsetBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navInsetBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            /// Justera layouten så den inte hamnar bakom systemfälten
            applyInsets(statusInsetTop)

            /// Hantera IME (tangentbordet)
            val extraSpace = imeInsetBottom - binding.bottomBar.height
            // Example: a 900 px keyboard over a 150 px bottom bar pads the panels by 750 px. With
            // the keyboard hidden the difference is -150, clamped to 0.
            val adjustedIme = extraSpace.coerceAtLeast(0)
            applyIme(adjustedIme)


            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        /// ===== TILLBAKA-KNAPP =====
        /// Tillbakaknappen avslutar aktiviteten.
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Finishes even in edit mode, so text typed into panel1 is not saved.
                    finish()
                }
        })
    }


    override fun onResume() {
        super.onResume()

        // isNewStart is true only for the first onResume after creation. That call opens key-value
        // mode; later resumes just restore focus and the keyboard.
        if (isNewStart) {
            isNewStart = false

            /// Första start – öppna sökningen direkt
            binding.searchEditText.postDelayed({
                // The 300 ms delayed post runs after onResume has returned, so focus and
                // showSoftInput act on a field that is already on screen.
                enterKeyValueMode()
                binding.searchEditText.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.searchEditText, InputMethodManager.SHOW_IMPLICIT)
            }, 300)

        } else {
            /// Appen återvänder från bakgrunden
            resumingFromBackground = true
            /// Låt tangentbordet komma upp, men förstör inget
            binding.searchEditText.postDelayed({
                /// Bara säkerställ att fokus finns, men gör ingenting annat
                binding.searchEditText.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.searchEditText, InputMethodManager.SHOW_IMPLICIT)

                /// Återställ flaggan efteråt
                binding.searchEditText.post {
                    // A further post keeps the flag true until the events queued behind the focus
                    // request have run, so a touch delivered in between cannot enter key-value
                    // mode.
                    resumingFromBackground = false
                }
            }, 300)
        }
    }

    /**
     * While true, the text watcher refills panel1 with keys matching the search text, and panel1
     * word clicks or the search action pick a keyword.
     */
    private var keyValueMode = false /// Flagga för om vi är i keyvalue-läge

    /// Sant fram till första onResume
    private var isNewStart = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1001 is the request code used by importButtonPressed.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            data?.data?.let { uri ->

                val zipFile = File(cacheDir, "import.zip")
                // The picked document is copied to a fixed cacheDir file because the worker
                // receives only a path. Opening the file stream truncates any earlier import.zip.
                try {
                    contentResolver.openInputStream(uri)?.use { input ->
                        zipFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "Kunde inte läsa filen", Toast.LENGTH_LONG).show()
                    return
                }

                // The zip path under the key zipPath is the only input the worker gets.
                val workRequest = OneTimeWorkRequestBuilder<ImportWorker>()
                    .setInputData(workDataOf("zipPath" to zipFile.absolutePath))
                    .build()

                WorkManager.getInstance(this).enqueue(workRequest)

                /// Lyssna på resultatet och radera zip efteråt
                lifecycleScope.launch {
                    WorkManager.getInstance(this@MainActivity)
                        .getWorkInfoByIdFlow(workRequest.id)
                        .collect { info ->
                            if (info.state.isFinished) {
                                // The temporary zip is deleted for every finished state: success,
                                // failure or cancellation.
                                zipFile.delete()
                                if (info.state == WorkInfo.State.SUCCEEDED) {
                                    // Reloads the shown keyword so panel1 reflects the imported
                                    // data rather than the old definition.
                                    currentKeyword?.let { loadDefinition(it) }
                                    Toast.makeText(this@MainActivity, "Import klar", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(this@MainActivity, "Import misslyckades – befintlig data oförändrad", Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                }
            }
        }
    }


    private fun applyInsets(statusInsetTop: Int) {
        // Replaces all of the top bar's padding, so its left, right and bottom padding become 0.
        binding.topBar.setPadding(0, statusInsetTop, 0, 0)
    }

    private fun applyIme(adjustedIme: Int) {

        // Only the panels are lifted above the keyboard; the bottom bar's own height is subtracted
        // by the caller.
        binding.panelContainer.setPadding(0, 0, 0, adjustedIme)
    }


    private fun setupSearchEditorListener() {

        /// När användaren klickar i sökfältet -> aktivera keyvalue-läge
        binding.searchEditText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {

                /// Övriga lägen stänger av keyValueMode
                if (!editMode && !keyValueMode && !resumingFromBackground) {
                    // Acts only on finger-up. Edit mode, key-value mode that is already on, and
                    // background resumption all suppress the switch.
                    enterKeyValueMode()
                }
            }
            /// Inte konsumerad -> EditText får fokus och tangentbordet öppnas som vanligt
            false
        }

        binding.searchEditText.addTextChangedListener(object : TextWatcher { /// Uppdaterar keyvalue-listan när texten ändras.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Also fires for programmatic setText calls. enterKeyValueMode's setText("")
                // already lists every key, which is why other modes clear keyValueMode before
                // rewriting the search field.
                if (keyValueMode) {
                    // Trimmed, so typing "  ab " queries the prefix "ab".
                    val prefix = s?.toString()?.trim().orEmpty()
                    updateKeyValueList(prefix)
                }
            }
        })

        binding.searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                val query = binding.searchEditText.text.toString().trim()

                if (query.isNotEmpty()) {
                    if (keyValueMode) {
                        // The typed text becomes the keyword even if no listed key matches it.
                        exitKeyValueMode(query)
                    } else {
                        searchKeyword()
                    }

                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(binding.searchEditText.windowToken, 0)

                    binding.searchEditText.clearFocus()
                }
                // The action is consumed even when the query is blank, in which case nothing else
                // happens and the keyboard stays up.
                true
            } else {
                false
            }
        }
    }


    /**
     * In history mode the text filters the history instead of being looked up. Outside it, a blank
     * field does nothing.
     */
    fun searchKeyword() { /// Gör en sökning enligt programmets preferenser
        val kw = binding.searchEditText.text.toString().trim()
        when {
            
            /// 1. HISTORIKFÖNSTER
            historyMode -> { /// Söker historik om detta är aktivt
                searchInHistory(kw)
                return
            }

            /// 2. VANLIGA ORDBOKEN
            kw.isNotEmpty() -> {
                currentKeyword = kw
                addToHistory(kw)

                // Only db's presence is checked here; loadDefinition reads through KvStore.
                if (db != null) {
                    loadDefinition(kw)
                } else {
                    Toast.makeText(this, "Databasen inte redo", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Enables or disables all five bottom-bar buttons together.
     */
    private fun setBottomBarEnabled(enabled: Boolean) {
        binding.prevButton.isEnabled = enabled
        binding.ttsButton.isEnabled = enabled
        binding.qButton.isEnabled = enabled
        binding.pencilButton.isEnabled = enabled
        binding.nextButton.isEnabled = enabled
    }

    /// Slår på det normala ordboksläget
    private fun enterDictionaryMode() {
        dictionaryMode = true
        keyValueMode = false // else the text watcher lists the keys over the moved text
       // The moved text replaces whatever panel1 showed; exitDictionaryMode moves panel1's text
       // back.
       val current = binding.searchEditText.text.toString()
        binding.panel1.content.setText(current)
        binding.searchEditText.setText("")
    }

    /// Avslutar ordboksläget
    private fun exitDictionaryMode() {
        // Whatever panel1 holds at this point is what returns to the search field.
        dictionaryMode = false
        /*Hämta texten**/
        val saved = binding.panel1.content.text.toString()

        /*Textfältet hamnar högst upp.**/
        binding.searchEditText.setText(saved) // återställ sökfältet
        binding.panel1.content.setText("")    // töm panelen
    }


    private fun addToHistory(keyword: String) {
        // Re-searching the entry currently shown adds nothing. The same word elsewhere in the list
        // is still appended again.
        if (historyIndex >= 0 && historyIndex < searchHistory.size &&
            searchHistory[historyIndex] == keyword) return

        // Drops the forward entries past the current index before appending. With an empty list
        // the index is -1, so nothing is cleared and the first add sets it to 0.
        if (historyIndex < searchHistory.size - 1) {
            searchHistory.subList(historyIndex + 1, searchHistory.size).clear()
        }
        searchHistory.add(keyword)
        historyIndex = searchHistory.lastIndex
    }


    private fun navigateHistory(backward: Boolean) { /// Bläddrar i sökhistoriken.
        if (searchHistory.isEmpty()) return

        historyIndex = if (backward) {
            // Back at the first entry, or forward at the last, returns without changing anything.
            if (historyIndex <= 0) return
            historyIndex - 1
        } else {
            if (historyIndex >= searchHistory.lastIndex) return
            historyIndex + 1
        }

        val keyword = searchHistory[historyIndex]
        // Loading into the primary panel ends key-value mode first, as exitKeyValueMode does.
        if (binding.panel2.visibility != View.VISIBLE) keyValueMode = false
        binding.searchEditText.setText(keyword)
        currentKeyword = keyword

        // With panel2 open, navigation loads into the secondary panel and panel1 keeps its
        // content.
        if (binding.panel2.visibility == View.VISIBLE) {
            loadIntoPanel(binding.panel2, keyword)
        } else {
            loadDefinition(keyword)
        }
    }

    /**
     * Lists the newest entries first, matching by case-insensitive substring. A blank query
     * matches all. Example: [Apa, bok, apelsin] with "ap" gives "apelsin" then "Apa".
     */
    private fun searchInHistory(query: String) { /// Sökning i historiken.
        val results = searchHistory
            .asReversed()
            .filter { it.contains(query, ignoreCase = true) }

        // Visa historikens header
        binding.panel1.headerSearch.setText("Historik")

        // Visa historiken i panelen
        binding.panel1.content.setText(results.joinToString("\n"))

        // Sekundärpanelen döljs
        binding.panel2.visibility = View.GONE
    }

    private fun enterHistoryMode() {
        Log.d("TEXT_DEBUG", "enterHistoryMode() aktiverades")
        // Refused during editing or dictionary mode, so neither the edited text nor the moved text
        // is overwritten.
        if (editMode || dictionaryMode) return

        // With this set, searchKeyword filters the history and panel1 word clicks load the clicked
        // entry.
        historyMode = true
        keyValueMode = false // else the text watcher lists the keys over the history

        // Töm sökfältet
        binding.searchEditText.setText("")

        // Visa hela historiken
        searchInHistory("")
    }

    private fun exitHistoryMode() {
        Log.d("TEXT_DEBUG", "exitHistoryMode() aktiverades")

        // Nothing is reloaded here; the history button and word clicks load a definition
        // themselves.
        historyMode = false

        // Töm headern
        binding.panel1.headerSearch.setText("")

        // Töm panelen så att ordlistan kan laddas in eller visas.
        binding.panel1.content.setText("")
    }

    /// Gör knapparna olika beroende på om dom är redigerande eller inte
    private fun updateUiMode() {
        // Only the icons change. The click handlers check editMode on their own, so the icons and
        // behaviour are kept in step by calling this after every change to editMode.
        if (editMode) {
            /// Visa spara (högerknappen) och avbryt (vänsterknappen) i stället för pilarna
            binding.prevButton.setImageResource(R.drawable.ic_cancel) /// Avbryteknapp
            binding.qButton.setImageResource(R.drawable.ic_star)
            binding.nextButton.setImageResource(R.drawable.ic_check) /// Sparknapp
        } else {

            /// Ersätt symbolerna med de ursprungliga
            binding.prevButton.setImageResource(R.drawable.ic_arrow_left)
            binding.qButton.setImageResource(R.drawable.outline_search_24)
            binding.nextButton.setImageResource(R.drawable.ic_arrow_right)
        }
    }

    private fun getTextStep(button: String): Int { /// Hantera textändring i panelen.
        val now = System.currentTimeMillis()

        // Example: three presses of the same button, each within 500 ms of the last, give steps 1,
        // 2 and 4, so seven size changes in all. A slower press or the other button resets the
        // step to 1.
        if (lastTextButton == button && (now - lastTextButtonTime) < 500) {
            textStep *= 2 // bygg steget
        } else {
            textStep = 1  // återställ
        }

        lastTextButton = button
        lastTextButtonTime = now

        return textStep
    }

    private fun enterEditMode() {

        Log.d("TEXT_DEBUG", "enterEditMode() aktiverades")

        editMode = true

        /// Systemfönstren justeras.
        ViewCompat.requestApplyInsets(binding.mainContent)

        // panel1 is made editable before the post below so that focus and the caret land in an
        // editable field.
        binding.panel1.setEditable()

        binding.panel1.content.post {
            binding.panel1.content.requestFocus()
            // Puts the caret after the last character; missing text counts as length 0.
            binding.panel1.content.setSelection(binding.panel1.content.text?.length ?: 0)

            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.panel1.content, 0)

            // The icons change only in this post, but clicks already follow editMode, which was
            // set above.
            updateUiMode() /// Ändra symboler på pilknapparna
        }
    }

    private fun exitEditMode(save: Boolean) {

        /// Visa ett meddelande.
        Log.d("TEXT_DEBUG", "exitEditMode() aktiverades")
        editMode = false
        /// Systemfönstren justeras
        ViewCompat.requestApplyInsets(binding.mainContent)

        updateUiMode() /// Ändrar symboler på högra knappen etc.

        binding.panel1.setReadOnly()

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.panel1.content.windowToken, 0)

        // Saving writes panel1's text under currentKeyword. Cancelling reloads the stored text and
        // discards the edit; with no currentKeyword the edited text stays visible.
        if (save) {
            saveDefinition() /// Sparar texten i primärpanelen.
        } else {
            /// Ladda tillbaka originaltexten
            currentKeyword?.let { loadDefinition(it) }
        }
    }


    private fun setupPanels() { /// Inställningar för panelerna
        Log.d("TEXT_DEBUG", "setupPanels() aktiverades")

        // Initiera panel1
        binding.panel1.setPrimaryPanelMode()
        // Initiera panel2
        binding.panel2.setSecondaryPanelMode()
        binding.panel2.visibility = View.GONE

        // Words clicked inside panel2 replace panel2's own content, and panel1 is left alone.
        binding.panel2.onWordClicked = { word ->
            binding.panel2.headerSearch.setText(word)
            loadIntoPanel(binding.panel2, word)
        }

        binding.panel2.closeButton.setOnClickListener {
            hideSecondaryPanel()
        }

        binding.panel2.promoteButton.setOnClickListener {
            val word = binding.panel2.headerSearch.text.toString()
            // Read before hideSecondaryPanel so the promoted text and keyword come from panel2 as
            // it was shown.
            val content = binding.panel2.content.text

            currentKeyword = word

            // Om primärpanelen var i redigeringsläge, tvingas den ur det.
            if (editMode) {
                // The edit ends without saving, and the edited text is replaced by the promoted
                // definition below.
                editMode = false
                updateUiMode()
            }

            hideSecondaryPanel()

            // Om vi var i dictionaryMode måste vi också avsluta det
            if (dictionaryMode) {
                // Must run before panel1 is filled, because exitDictionaryMode empties panel1 and
                // rewrites the search field.
                exitDictionaryMode()
            }

            // Sätt primärpanelen till readonly
            binding.panel1.setReadOnly()

            // The text is copied straight from panel2 without a new lookup.
            binding.panel1.content.setText(content)
            binding.searchEditText.setText(word)
        }

        /// Ordklick i primärpanelen.
        binding.panel1.onWordClicked = setOnWordClicked@{ word ->

            if (keyValueMode) {

                /// Avsluta läget och ladda ordet
                exitKeyValueMode(word)
                return@setOnWordClicked
            }

            if (historyMode) {
                // Avsluta historik-läget
                exitHistoryMode()

                // Fyll i ordet i textfältet
                binding.searchEditText.setText(word)

                // Sätt och lägg till som nytt sökord
                currentKeyword = word
                // The word is also pushed onto the history, so the back arrow returns to the
                // keyword shown before.
                addToHistory(word)

                // Ladda ordet i primärpanelen
                loadDefinition(word)
                return@setOnWordClicked
            }
            // In every other mode a clicked word opens the secondary panel, and panel1 keeps its
            // content.
            openSecondary(word)
        }

        binding.panel2.headerSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                val query = binding.panel2.headerSearch.text.toString().trim()

                if (query.isNotEmpty()) {
                    binding.panel2.headerSearch.setText(query)
                    // Lookups typed into panel2's header leave the history and currentKeyword
                    // unchanged.
                    loadIntoPanel(binding.panel2, query)
                }
                true
            } else false
        }
    }

    private fun openSecondary(word: String) {
        // Visa panelen
        showSecondaryPanel()

        // Sätt initialt läget
        binding.panel2.setSecondaryPanelMode()

        // Ladda ordet i panelen
        loadIntoPanel(binding.panel2, word)
    }

    private fun loadIntoPanel(panel: DefinitionPanelView, keyword: String) {
        lifecycleScope.launch {
            // A keyword with no stored entry shows its header over an empty definition.
            val entry = KvStore(this@MainActivity).getByKeyword(keyword)

            panel.headerSearch.setText(keyword)
            panel.content.setText(entry?.definition.orEmpty())
        }
    }

    private fun showSecondaryPanel() {
        binding.panel2.visibility = View.VISIBLE

        val lp1 = binding.panel1.layoutParams as LinearLayout.LayoutParams
        val lp2 = binding.panel2.layoutParams as LinearLayout.LayoutParams

        // Zero height with equal weight makes both panels share the container's height equally.
        lp1.height = 0
        lp1.weight = 1f

        lp2.height = 0
        lp2.weight = 1f

        binding.panel1.layoutParams = lp1
        binding.panel2.layoutParams = lp2
    }

    private fun hideSecondaryPanel() {
        binding.panel2.visibility = View.GONE

        val lp1 = binding.panel1.layoutParams as LinearLayout.LayoutParams
        val lp2 = binding.panel2.layoutParams as LinearLayout.LayoutParams

        lp2.height = 0
        lp2.weight = 0f

        // panel1 again fills the container, and panel2 gets neither height nor weight.
        lp1.height = LinearLayout.LayoutParams.MATCH_PARENT
        lp1.weight = 0f

        binding.panel1.layoutParams = lp1
        binding.panel2.layoutParams = lp2
    }

    fun loadDefinition(keyword: String) {
        lifecycleScope.launch {
            /// Trygghetscheck
            editMode = false
            updateUiMode()

            // Säkerställ att panelen inte är redigerbar när vi laddar ett nytt ord
            binding.panel1.setReadOnly()

            val store = KvStore(this@MainActivity)
            val entry = store.getByKeyword(keyword)

            /// header = sökordet
            binding.panel1.headerSearch.setText(keyword)
            /// Visa definitionen
            binding.panel1.content.setText(entry?.definition.orEmpty())
        }
    }

    private fun saveDefinition() { /// Spara definition
        // Does nothing when no keyword is current.
        val keyword = currentKeyword ?: return
        // Read before the coroutine starts, so the saved text is the panel's text at the moment of
        // saving.
        val text = binding.panel1.content.text.toString()

        lifecycleScope.launch {
            /// Spara ordboksraden
            KvStore(this@MainActivity).saveKeyword(keyword, text)
        }
        // Focus is cleared right away, without waiting for the save to finish.
        binding.panel1.content.clearFocus()
    }


    private fun enterKeyValueMode() { /// Slå på keyvalue-läget.
        /// Går inte om redigeringsläget redan är aktiverat.
        if (editMode) return

        keyValueMode = true
        // The flag is set before the search field is emptied, so the watcher already lists keys
        // for the empty text.
        binding.panel1.setKeyValueMode()

        /// Töm sökrutan och visa alla sökord.
        binding.searchEditText.setText("")
        updateKeyValueList("")
    }

    private fun exitKeyValueMode(keyword: String) { /// Avsluta keyValue-läget.
        // Cleared before setText so the text watcher does not replace the definition with a key
        // list.
        keyValueMode = false

        /// Ladda definitionen som det handlar om.
        currentKeyword = keyword
        addToHistory(keyword)
        binding.searchEditText.setText(keyword)
        loadDefinition(keyword)
    }



    /// När användaren skriver i sökrutan -> uppdatera keyvalue-listan (primärpanelen).
    private fun updateKeyValueList(prefix: String) {
        lifecycleScope.launch {
            // The keys are shown one per line, so each one can be clicked as a word in panel1.
            val list = KvStore(this@MainActivity).getKeysByPrefix(prefix)
            binding.panel1.content.setText(
                list.joinToString("\n")
            )
            /// Inget headersökord i denna vy
            binding.panel1.headerSearch.setText("")
        }
    }

    private fun exportButtonPressed() { /// Exportera ordboken till en zip-fil.
        // Locale.US keeps the digits in the name ASCII, and the name has one-second resolution.
        val timestamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(Date())
        val fileName = "Vocabularium_$timestamp.zip"

        // ContentValues för att ange filnamn, typ och sökväg
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/zip")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/")
        }

        // Skapa URI i MediaStore.Downloads
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        // The Downloads entry is created before the worker runs and is deleted again if the export
        // fails.
        if (uri == null) {
            Toast.makeText(this, "Kunde inte skapa exportfil", Toast.LENGTH_LONG).show()
            return
        }

        // Temp zip i cacheDir
        val tempZip = File(cacheDir, fileName)

        lifecycleScope.launch {
            try {
                // Starta WorkManager
                val workRequest = OneTimeWorkRequestBuilder<ExportWorker>()
                    .setInputData(workDataOf("zipPath" to tempZip.absolutePath))
                    .build()

                // The worker writes to the temporary cache path; the Downloads entry is filled
                // only after it reports success.
                WorkManager.getInstance(this@MainActivity).enqueue(workRequest)

                // Lyssna på resultatet
                WorkManager.getInstance(this@MainActivity)
                    .getWorkInfoByIdFlow(workRequest.id)
                    .collect { workInfo ->
                        if (workInfo.state.isFinished) {
                            // Only a finished state acts, and only success copies the zip into the
                            // Downloads entry.
                            if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                                // Kopiera temp zip direkt till Downloads
                                contentResolver.openOutputStream(uri)?.use { outStream ->
                                    FileInputStream(tempZip).use { inStream ->
                                        inStream.copyTo(outStream)
                                    }
                                }

                                // Rensa temp
                                tempZip.delete()

                                // Toast med fullständigt filnamn
                                Toast.makeText(
                                    this@MainActivity,
                                    "Export klar: $fileName",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                // Om export misslyckades, radera tom MediaStore-fil och temp
                                tempZip.delete()
                                // Removes the Downloads entry, which was never written, so no
                                // empty zip is left behind.
                                contentResolver.delete(uri, null, null)

                                Toast.makeText(
                                    this@MainActivity,
                                    "Export misslyckades",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }

            } catch (e: Exception) {
                // A closed screen cancels only this listener, not the export, so nothing is deleted.
                if (e is CancellationException) throw e
                // Also covers a failed copy into Downloads after a successful worker run.
                e.printStackTrace()

                // Radera tom fil och MediaStore-post
                tempZip.delete()
                contentResolver.delete(uri, null, null)

                Toast.makeText(
                    this@MainActivity,
                    "Export misslyckades: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun importButtonPressed() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Limits the picker to zip documents. The result arrives in onActivityResult under
            // request code 1001.
            type = "application/zip"
        }
        startActivityForResult(intent, 1001)
    }

    private fun setupButtons() {
        binding.dictionaryButton.setOnClickListener {
            // The same button enters and leaves dictionary mode.
            if (!dictionaryMode) enterDictionaryMode()
            else exitDictionaryMode()
        }

        /// Vänsterknappen (både avbryt och pil vänster)
        binding.prevButton.setOnClickListener {
            // In edit mode the left arrow cancels; otherwise it steps back in the history.
            if (editMode) {
                exitEditMode(false)
            } else {
                navigateHistory(true)
            }
        }

        /// Högerknappen (både spara och pil höger)
        binding.nextButton.setOnClickListener {
            // In edit mode the right arrow saves; otherwise it steps forward in the history.
            if (editMode) {
                exitEditMode(true)
            } else {
                navigateHistory(false)
            }
        }

        /* Penna */
        binding.pencilButton.setOnClickListener {
            // The pencil is ignored in dictionary, history and key-value mode, where the panel
            // shows no definition, and while already editing.
            if (!dictionaryMode && !historyMode && !keyValueMode && !editMode) enterEditMode()
        }

        /* Specialknapp. */
        binding.qButton.setOnClickListener {
            // Outside edit mode, clearing the field fires the text watcher, so in key-value mode
            // every key gets listed.
            if (editMode) {
                /// Specialfunktion: visar ett meddelande
                Toast.makeText(this, "Specialblock", Toast.LENGTH_SHORT).show()
            } else {
                /// ORIGINALFUNKTION: Sök

                binding.searchEditText.text.clear()
                binding.searchEditText.requestFocus()
                // The keyboard is requested in a post, after requestFocus has taken effect.
                binding.searchEditText.post{
                    val imm = getSystemService(
                        INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(binding.searchEditText, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }

        binding.exportButton.setOnClickListener {
            exportButtonPressed()
        }

        binding.importButton.setOnClickListener {
            importButtonPressed()
        }


            binding.textIncreaseButton.setOnClickListener {
                val step = getTextStep("increase")
                // Both panels change by the same number of steps, so their sizes stay in step.
                repeat(step) {
                    binding.panel1.increaseTextSize()
                    binding.panel2.increaseTextSize()
                }
            }

        binding.textDecreaseButton.setOnClickListener {
            val step = getTextStep("decrease")
            repeat(step) {
                binding.panel1.decreaseTextSize()
                binding.panel2.decreaseTextSize()
            }
        }

        binding.keyValueButton.setOnClickListener {
            if (!keyValueMode) {
                enterKeyValueMode()

                // Fokusera tangentbordet
                binding.searchEditText.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.searchEditText, InputMethodManager.SHOW_IMPLICIT)

            } else {
                // Avsluta keyvalue-läget och gå tillbaka till senaste ord
                keyValueMode = false
                currentKeyword?.let { loadDefinition(it) }
            }
        }

        binding.historyButton.setOnClickListener {
            if (!historyMode) {
                enterHistoryMode()
            } else {
                exitHistoryMode()
                // Leaving history mode clears panel1, so the current keyword's definition is
                // loaded back.
                currentKeyword?.let { loadDefinition(it) }
            }
        }


        binding.leftCancelButton.setOnClickListener {
            // These left-side buttons repeat cancel and save and do nothing outside edit mode.
            if (editMode) exitEditMode(false)
        }

        binding.leftSaveButton.setOnClickListener {
            if (editMode) exitEditMode(true)
        }

        binding.leftStarButton.setOnClickListener {
            if (editMode) {
                // Specialfunktion
                Toast.makeText(this, "Specialblock", Toast.LENGTH_SHORT).show()
            }
        }


    }

}
