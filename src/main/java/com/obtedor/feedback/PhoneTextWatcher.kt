/*
 * Implements every TextWatcher callback with an empty body, so attaching it leaves the phone
 * field's text unchanged.
 */
package com.obtedor.feedback

import android.text.Editable
import android.text.TextWatcher

class PhoneTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
    }
}
