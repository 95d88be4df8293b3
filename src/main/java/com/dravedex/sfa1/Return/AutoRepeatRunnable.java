package com.dravedex.sfa1.Return;

class AutoRepeatRunnable implements Runnable {

    final AutoRepeatTouchListener owner;

    AutoRepeatRunnable(AutoRepeatTouchListener owner) {
        this.owner = owner;
    }

    // steps the quantity by the listener's step and reschedules itself every 100 ms while pressed
    @Override
    public void run() {
        // Any step that changed the quantity keeps the flag set; it reschedules whatever it returns,
        // and only the touch listener stops it.
        owner.repeating |= owner.adapter.applyReturnQuantity(owner.item.id, owner.step, owner.holder);
        owner.handler.postDelayed(this, 100);
    }
}
