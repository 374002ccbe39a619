package lib.widget.tint

import android.content.res.ColorStateList
import android.widget.CompoundButton

/** Colours the button (the radio circle or check box) of a compound button. */
fun CompoundButton.setButtonTintColor(color: Int) {
    buttonTintList = ColorStateList.valueOf(color)
}
