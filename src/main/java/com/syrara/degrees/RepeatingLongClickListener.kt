/*
 * Touch listener that turns a held press into repeated clicks. ACTION_DOWN clicks once and
 * schedules the repeat runnable on a main-thread handler, which reschedules itself every
 * repeatDelay until ACTION_UP or ACTION_CANCEL removes it and clears heldView.
 */
package com.syrara.degrees

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * Calls clickListener on press, again after initialDelay, then every repeatDelay while the view is
 * held; release or cancel stops it.
 */
class RepeatingLongClickListener(
    val initialDelay: Long,
    val repeatDelay: Long,
    val clickListener: View.OnClickListener
) : View.OnTouchListener {

    private val handler = Handler(Looper.getMainLooper())
    private var heldView: View? = null

    private val repeat: Runnable = object : Runnable {
        override fun run() {
            val view = heldView ?: return
            // The next tick is queued before the listener runs, so the chain goes on even if
            // onClick throws.
            handler.postDelayed(this, repeatDelay)
            clickListener.onClick(view)
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Drops any chain left from an earlier press, so two chains never run at once.
                handler.removeCallbacks(repeat)
                heldView = view
                view.isPressed = true
                clickListener.onClick(view)
                handler.postDelayed(repeat, initialDelay)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handler.removeCallbacks(repeat)
                heldView = null
                view.isPressed = false
            }
            else -> return false
        }
        return true
    }
}
