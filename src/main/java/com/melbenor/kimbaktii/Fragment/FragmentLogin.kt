/*
 * Shows the fragment's own login layout inside a modal dialog instead of in the fragment's
 * container. onCreateView inflates the layout, and onActivityCreated then moves that view into an
 * AlertDialog that only its Dismiss button can close. onDestroy cancels the dialog, which runs the
 * cancel listener, so a short toast can tell the user a login is needed as the fragment goes away.
 */
package com.melbenor.kimbaktii.Fragment

import android.app.Dialog
import android.app.Fragment
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.melbenor.kimbaktii.R

class FragmentLogin: Fragment() {
    var alert: Dialog? = null
    var islem = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_login, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val alertDialog = AlertDialog.Builder(activity)
        // The cancel listener runs after the fragment has left its activity, so it keeps its own.
        val hostActivity = activity

        // The dialog takes the view inflated in onCreateView, so that method must already have
        // run.
        alertDialog.setView(view)
        alertDialog.setCancelable(false)
        alertDialog.setNegativeButton("Dismiss", null)

        // setCancelable(false) stops back-press and outside taps from cancelling, so this listener
        // runs only when cancel() is called, as in onDestroy.
        alertDialog.setOnCancelListener {
            try {
                // No toast is shown while the host activity is closing.
                if (!hostActivity.isFinishing) {
                    Toast.makeText(hostActivity, R.string.needLogin, Toast.LENGTH_SHORT).show()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
        alert = alertDialog.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel() fires the cancel listener before closing the dialog.
        alert?.let { it.cancel() }
        alert?.let { it.dismiss() }
    }

}
