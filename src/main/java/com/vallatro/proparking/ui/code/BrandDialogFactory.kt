/*
 * Builds a BrandDialog on demand, and a brand picked in it is passed to BrandSelectedHandler for
 * the same activity.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.brandselect.BrandDialog

class BrandDialogFactory(private val activity: CodeEditActivity) : () -> BrandDialog {
    override fun invoke(): BrandDialog {
        return BrandDialog(activity,BrandSelectedHandler(activity))
    }
}
