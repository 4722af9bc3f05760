/*
 * A compound panel that inflates a header row, with a search field and two buttons, above a
 * NoPasteEditText, and switches that field among three modes. Edit mode restores the saved key
 * listener and cursor. Read-only and key-value modes drop the key listener and make the text
 * selectable; key-value mode also turns off long-click, and only newlines split words in it.
 * Outside edit mode, a gesture detector turns a confirmed single tap into the word under the
 * finger and passes it to onWordClicked.
 */
package com.example.vocabularium.ui

import android.content.Context
import android.text.method.KeyListener
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.example.vocabularium.R

class DefinitionPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val headerSearch: AppCompatEditText
    val content: NoPasteEditText
    val closeButton: ImageButton
    val promoteButton: ImageButton
    val headerRow: LinearLayout

    private var isEditMode = false
    private var originalKeyListener: KeyListener? = null
    private var newLineAsOnlySeparator = false

    var onWordClicked: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL

        LayoutInflater.from(context)
            .inflate(R.layout.view_definition_panel, this, true)

        headerSearch = findViewById(R.id.headerSearch)
        content = findViewById(R.id.definitionContent)
        closeButton = findViewById(R.id.closeButton)
        promoteButton = findViewById(R.id.promoteButton)
        headerRow = findViewById(R.id.headerRow)

        // This keeps the listener from the inflated layout, so setEditable can restore it after
        // the other modes set it to null.
        originalKeyListener = content.keyListener

        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (isEditMode) return true

                // A tap that lands while text is selected triggers no lookup.
                if (content.hasSelection()) return true

                val text = content.text.toString()
                val offset = content.getOffsetForPosition(e.x, e.y)
                // An offset equal to the text length, or a negative one, yields no word.
                if (offset < 0 || offset >= text.length) return true

                val separators = if (newLineAsOnlySeparator) {
                    setOf('\n')
                } else {
                    setOf(' ', '\n', '.', ',', ';', '[', ']', '/')
                }

                // For "cat, dog", a tap at offset 6 moves start back to 5 and end forward to 8,
                // giving "dog". A tap on the comma at 3 gives "cat", because end stops at once.
                var start = offset
                while (start > 0 && text[start - 1] !in separators) start--

                var end = offset
                while (end < text.length && text[end] !in separators) end++

                val word = text.substring(start, end).trim()
                if (word.isNotEmpty()) onWordClicked?.invoke(word)

                return true
            }
        })

        content.setOnTouchListener { _, event ->
            if (!isEditMode) detector.onTouchEvent(event)
            // Returning false lets the EditText still handle the touch for cursor and selection;
            // the detector only watches the events.
            false
        }
    }

    fun setEditable() {
        Log.d("TEXT_DEBUG", "setEditable() aktiverades")

        isEditMode = true
        newLineAsOnlySeparator = false

        content.readOnlyMode = false
        content.keyListener = originalKeyListener
        content.isCursorVisible = true

        // All three modes leave the field focusable in touch mode.
        content.isFocusable = true
        content.isFocusableInTouchMode = true
    }

    fun setReadOnly() {
        Log.d("TEXT_DEBUG", "setReadOnly() aktiverades")

        isEditMode = false
        newLineAsOnlySeparator = false

        content.readOnlyMode = true

        content.isCursorVisible = false
        content.keyListener = null
        content.setTextIsSelectable(true)
        content.isLongClickable = true

        content.isFocusable = true
        content.isFocusableInTouchMode = true

        Log.d("TEXT_DEBUG", "selectable=${content.isTextSelectable}")
    }

    fun setKeyValueMode() {
        Log.d("TEXT_DEBUG", "setKeyValueMode() aktiverades")

        isEditMode = false
        newLineAsOnlySeparator = true

        content.readOnlyMode = true

        content.isCursorVisible = false
        content.keyListener = null
        content.setTextIsSelectable(true)
        content.isLongClickable = false   // stänger av automatisk selektion

        content.isFocusable = true
        content.isFocusableInTouchMode = true
    }

    fun setPrimaryPanelMode() {
        headerRow.visibility = GONE
    }

    fun setSecondaryPanelMode() {
        headerRow.visibility = VISIBLE
    }

    fun increaseTextSize() {
        // textSize is read in pixels but set in sp. For example, 48 px at scaledDensity 3 is 16
        // sp, which becomes 18 sp.
        val sp = content.textSize / resources.displayMetrics.scaledDensity
        content.textSize = sp + 2f
    }

    fun decreaseTextSize() {
        val sp = content.textSize / resources.displayMetrics.scaledDensity
        content.textSize = sp - 2f
    }
}
