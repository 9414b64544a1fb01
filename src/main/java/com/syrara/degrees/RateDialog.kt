/*
 * Decides when to ask the user for a rating, then builds and runs a two-step dialog for it.
 * rateApp keeps a launch count and a first-launch time in the default shared preferences. Once
 * both thresholds are met, it resets them and calls showRateDialog, which takes getLayout's views
 * by position. The first button tap swaps the prompt text and rebinds both buttons. The second tap
 * opens the store, opens an email, or declines; each of these three turns the prompt off for good
 * and then calls the activity's superOnBackPressed.
 */
package com.syrara.degrees

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.gravity
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor

/**
 * Both thresholds must be met. Three days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
 */
private var DAYS_UNTIL_PROMPT = 3
private var LAUNCHES_UNTIL_PROMPT = 5

/**
 * Returns true only when this call showed the dialog. Once PREFERENCE_RATE_DIALOG is false,
 * nothing is read or written and the result is false. Example: on the fifth launch, four days
 * after the first launch, the dialog shows and the counters reset.
 */
fun rateApp(ctx: Context): Boolean {
    var needRate = false
    val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
    if (prefs.getBoolean(PREFERENCE_RATE_DIALOG, true)) {
        // Increment launch counter
        val editor = prefs.edit()
        // A missing count reads as 0, so the first launch stores 1.
        val launchCount = prefs.getLong(PREFERENCE_LAUNCHES_COUNT, 0) + 1
        editor.putLong(PREFERENCE_LAUNCHES_COUNT, launchCount)
        // Get date of first launch
        var launchDate = prefs.getLong(PREFERENCE_LAUNCH_DATE, 0)
        // Zero means no date has been recorded yet, so the first launch stores the current time.
        if (launchDate == 0L) {
            launchDate = System.currentTimeMillis()
            editor.putLong(PREFERENCE_LAUNCH_DATE, launchDate)
        }
        // Wait at least n days before opening
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= launchDate + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
            // After the reset, the next prompt needs another five launches and three more days.
            // The editor is shared with the dialog's buttons, which commit it again later.
            editor.putLong(PREFERENCE_LAUNCHES_COUNT, 0)
            editor.putLong(PREFERENCE_LAUNCH_DATE, System.currentTimeMillis())
            showRateDialog(ctx, editor)
            // show does not block, so this commit runs before the user answers.
            editor.commit()
            needRate = true
        } else {
            editor.commit()
        }
    }
    return needRate
}

/**
 * ctx must be a MainActivity, or the cast throws ClassCastException.
 */
fun showRateDialog(ctx: Context, editor: SharedPreferences.Editor) {
    val activity = ctx as MainActivity
    val dialog = Dialog(activity)

    // These indices must match the order of getLayout's returned array.
    val views = getLayout(activity)
    val layout = views[0] as LinearLayout
    val text = views[1] as TextView
    val btnNo = views[2] as Button
    val btnYes = views[3] as Button

    dialog.setContentView(layout)
    // Cancelling dismisses the dialog and passes on the back press but leaves the prompt enabled,
    // so it can return once the thresholds are met again.
    dialog.setOnCancelListener {
        dialog.dismiss()
        activity.superOnBackPressed()
    }

    val willRate = {
        editor.putBoolean(PREFERENCE_RATE_DIALOG, false)
        editor.commit()
        var uri = Uri.parse("market://details?id=com.example.degrees")
        var gotoMarket = Intent(Intent.ACTION_VIEW, uri)
        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            // If no app handles the market URI, the web store URL is tried instead. In either
            // case, finally closes the dialog.
            activity.startActivity(gotoMarket)
        } catch (e: ActivityNotFoundException) {
            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.degrees")
            gotoMarket = Intent(Intent.ACTION_VIEW, uri)
            gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            activity.startActivity(gotoMarket)
        } finally {
            dialog.dismiss()
            activity.superOnBackPressed()
        }
    }
    val noThx = {
        editor.putBoolean(PREFERENCE_RATE_DIALOG, false)
        editor.commit()
        dialog.dismiss()
        activity.superOnBackPressed()
    }
    val willMail = {
        editor.putBoolean(PREFERENCE_RATE_DIALOG, false)
        editor.commit()
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.resources.getString(R.string.app_name))

        if (emailIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(emailIntent)
        }

        dialog.dismiss()
        activity.superOnBackPressed()
    }
    // The first answer picks the follow-up: Yes leads to the rating question, No to the feedback
    // question. Each reassigns both listeners, replacing these first-step handlers.
    btnYes.setOnClickListener {
        text.text = activity.resources.getString(R.string.rate)
        btnYes.text = activity.resources.getString(R.string.sure)
        btnNo.text = activity.resources.getString(R.string.nothx)
        btnYes.setOnClickListener { willRate() }
        btnNo.setOnClickListener { noThx() }
    }
    btnNo.setOnClickListener {
        text.text = activity.resources.getString(R.string.feedback)
        btnYes.text = activity.resources.getString(R.string.sure)
        btnNo.text = activity.resources.getString(R.string.nothx)
        btnYes.setOnClickListener { willMail() }
        btnNo.setOnClickListener { noThx() }
    }

    dialog.show()
}

/**
 * Returns the outer layout, prompt text, No button and Yes button in that order, and
 * showRateDialog casts them by index. Padding values are pixels.
 */
fun getLayout(ctx: Context) : Array<View> {

    val layout = LinearLayout(ctx)
    layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
    layout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorAccent))
    layout.orientation = LinearLayout.VERTICAL
    layout.padding = 16
    layout.setGravity(Gravity.CENTER_VERTICAL)

    val text = TextView(ctx)
    text.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
    text.padding = 8
    text.text = ctx.resources.getString(R.string.doYouLike)
    text.textColor = ContextCompat.getColor(ctx, R.color.colorFont)
    text.textSize = 16f

    val ll = LinearLayout(ctx)
    ll.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
    ll.gravity = Gravity.CENTER
    ll.setPadding(0,0,0,8)

    val btnNo = Button(ctx, null, R.attr.borderlessButtonStyle)
    btnNo.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

    btnNo.text = ctx.resources.getString(R.string.no)
    btnNo.setPadding(0,0,8,0)
    btnNo.textColor = ContextCompat.getColor(ctx, R.color.red)

    val btnYes = Button(ctx, null, R.attr.borderlessButtonStyle)
    btnYes.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

    btnYes.text = ctx.resources.getString(R.string.yes)
    btnYes.setPadding(8,0,0,0)
    btnYes.textColor = ContextCompat.getColor(ctx, R.color.green)

    // Adding No first puts it to the left of Yes in the horizontal row.
    ll.addView(btnNo)
    ll.addView(btnYes)

    layout.addView(text)
    layout.addView(ll)

    return arrayOf(layout, text, btnNo, btnYes)
}
