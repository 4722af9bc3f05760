/*
 * Adds logging to NoPasteEditText without changing its behavior. Text edits, touches, clicks,
 * selection changes, context menu items, key presses, focus changes and action mode callback
 * assignments are logged under one tag and then passed on to the superclass. After each edit,
 * every span on the text is listed.
 */
package com.example.vocabularium.ui

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.ActionMode
import android.view.KeyEvent
import android.view.MotionEvent

/**
 * EditText som NoPasteEditText, men med full textdiagnostik.
 */
open class DebugEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : NoPasteEditText(context, attrs, defStyleAttr) {

    /**
     * The same tag is used by DefinitionPanelView's mode logs, so one logcat filter shows both.
     */
    private val tag = "TEXT_DEBUG"

    init {
        // For typing one character at offset 5, the log shows before start=5 count=0 after=1, then
        // changed start=5 before=0 count=1.
        addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d(tag, "before: start=$start count=$count after=$after len=${s?.length}")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(tag, "changed: start=$start before=$before count=$count len=${s?.length}")
            }

            override fun afterTextChanged(s: Editable?) {
                Log.d(tag, "after: len=${s?.length}")
                // The spans are dumped after the edit has been applied, so they show the final
                // state of the text.
                dumpSpans()
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        Log.d(tag, "touch: ${event.action}")
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        Log.d(tag, "click")
        return super.performClick()
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        Log.d(tag, "selection: $selStart -> $selEnd")
        super.onSelectionChanged(selStart, selEnd)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        Log.d(tag, "menu id: $id")
        return super.onTextContextMenuItem(id)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(tag, "down: $keyCode")
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(tag, "up: $keyCode")
        return super.onKeyUp(keyCode, event)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        Log.d(tag, "focus: $focused")
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * This logs only when a callback is assigned, not when an action mode actually starts.
     */
    override fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback?) {
        Log.d(tag, "action mode")
        super.setCustomSelectionActionModeCallback(actionModeCallback)
    }

    /**
     * getSpans over the whole text with Any::class.java returns spans of every type.
     * Selection.getSelectionStart gives -1 when the text has no selection.
     */
    private fun dumpSpans() {
        val text = text ?: return
        val spans = text.getSpans(0, text.length, Any::class.java)
        Log.d(tag, "SPAN COUNT = ${spans.size}")
        for (span in spans) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            Log.d(tag, "span=${span.javaClass.simpleName} $start->$end")
        }
        Log.d(tag, "cursor=${Selection.getSelectionStart(text)}")
    }
}
