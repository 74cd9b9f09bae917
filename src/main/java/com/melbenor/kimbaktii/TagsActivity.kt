/*
 * Screen for picking tags and copying the chosen ones to the clipboard. onCreate connects a
 * tagListesi adapter to the tag RecyclerView and to two FlowLayouts, then hooks the clean and copy
 * buttons to that adapter. It also loads the toolbar menu for a User built here. onStart runs
 * after onCreate, so on first launch the menu is loaded in both, and on every later start the user
 * is restarted first.
 */
package com.melbenor.kimbaktii

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.Toast

import com.melbenor.kimbaktii.RecyclerView.tagListesi
import com.melbenor.kimbaktii.models.User

import org.apmem.tools.layouts.FlowLayout

class TagsActivity : AppCompatActivity() {
    var user: User? = null
    val M_TOOLBAR_TYPE = "toolbar_list"
    var tagListesi: tagListesi? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tags)
        // The User is created once per activity instance, so the later non-null assertion and let
        // block find it set.
        user = User(this, "status", User.status_OK.toString())

        tagListesi = tagListesi(this, findViewById<FlowLayout>(R.id.selectTagsListNoItem), findViewById<FlowLayout>(R.id.selectTagsList))
        val tagsList = findViewById<RecyclerView>(R.id.tagsList)
        tagsList.adapter = tagListesi

        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.tagsList).layoutManager = llm
        // The adapter is assigned earlier in onCreate, before any click can reach these listeners.
        findViewById<ImageView>(R.id.tagClean).setOnClickListener { tagListesi!!.cleanSelectTag() }
        findViewById<ImageView>(R.id.tagCopy).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the adapter's current selectTags value as plain text under a fixed label.
            val clip = ClipData.newPlainText("Copied Text", tagListesi!!.selectTags)
            clipboard.primaryClip = clip
            Toast.makeText(this@TagsActivity, resources.getString(R.string.copiedText), Toast.LENGTH_LONG).show()
        }

        MainActivity.loadMenu(this, user!!, M_TOOLBAR_TYPE)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the menu after restart() so the toolbar follows the user's refreshed state
        // whenever the screen comes back.
        user?.let {
            it.restart()
            MainActivity.loadMenu(this, it, M_TOOLBAR_TYPE)
        }

    }
}
