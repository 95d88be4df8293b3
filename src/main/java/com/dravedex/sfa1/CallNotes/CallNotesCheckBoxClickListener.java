/*
 * Flips the check box of one CallNotesProductAdapter2 row when the attached view is tapped. Both
 * locals below refer to the same check box of the holder, and its new state is the opposite of its
 * current one.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;
import android.widget.CheckBox;

final class CallNotesCheckBoxClickListener implements View.OnClickListener 
{
    final CallNotesProductAdapter2.ProductViewHolder holder;

    CallNotesCheckBoxClickListener(CallNotesProductAdapter2.ProductViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view)
    {
        CheckBox checkBox = this.holder.getCheckBox();
        CheckBox currentCheckBox = this.holder.getCheckBox();
        checkBox.setChecked(!currentCheckBox.isChecked());
    }
    
}
