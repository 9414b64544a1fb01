/*
 * Fragment for one page of the intro, whose layout resource id travels in its arguments Bundle:
 * newInstance stores it and onCreateView inflates it, so a slide built with the bare constructor
 * fails on arguments!!.
 */
package com.syrara.degrees

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * One intro slide: shows the layout given to newInstance.
 */
class IntroSlide : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(arguments!!.getInt(ARG_LAYOUT_RES_ID), container, false)
    }

    companion object {
        private const val ARG_LAYOUT_RES_ID = "layoutResId"

        fun newInstance(layoutResId: Int): IntroSlide {
            val slide = IntroSlide()
            slide.arguments = Bundle().apply { putInt(ARG_LAYOUT_RES_ID, layoutResId) }
            return slide
        }
    }
}
