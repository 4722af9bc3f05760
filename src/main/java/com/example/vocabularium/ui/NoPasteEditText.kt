/*
 * An EditText with a readOnlyMode flag that stops cut and paste from the text context menu. When
 * the field is editable and empty, a long click focuses it and puts the cursor at the start.
 */
package com.example.vocabularium.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

open class NoPasteEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle

) : AppCompatEditText(context, attrs, defStyleAttr) {

    var readOnlyMode: Boolean = false

    override fun onTextContextMenuItem(id: Int): Boolean {

        if (readOnlyMode && (id == android.R.id.cut || id == android.R.id.paste)) {
            // Returning false marks the item as not handled, so super never performs the cut or
            // paste; copy and select-all still pass through.
            return false
        }

        return super.onTextContextMenuItem(id)
    }

    override fun performLongClick(): Boolean {
        if (!readOnlyMode && text.isNullOrEmpty()) {
            requestFocus()
            setSelection(0)
        }
        return super.performLongClick()

    }
}
