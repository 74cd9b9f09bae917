/*
 * Serves as the entry screen. It loads the user whose row has status OK, opens the login fragment
 * when there is none, and links to the credit and tags screens. login posts the typed name and
 * password to the server off the main thread. Then, on the UI thread, it writes a fresh users row
 * and the server's user data, and restarts the screen so onCreate finds the new account. loadMenu
 * is shared with the other screens to put the current account into the toolbar.
 */
package com.melbenor.kimbaktii

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.melbenor.kimbaktii.Class.Database
import com.melbenor.kimbaktii.Class.Instagram
import com.melbenor.kimbaktii.Fragment.FragmentLogin
import com.melbenor.kimbaktii.Parser.parseLoggedInUser
import com.melbenor.kimbaktii.models.User

import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    var user: User? = null
    val M_TOOLBAR_TYPE = "toolbar_main"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        user = User(this, "status", User.status_OK.toString())
        // getUser_id reads "" when no row has status OK, which is the sign that nobody is logged
        // in.
        if (user!!.getUser_id() == "") {
            // FragmentLogin shows its own view in a dialog, so it is added without a container.
            fragmentManager.beginTransaction().add(FragmentLogin(), "login").commit()
        }
        findViewById<Button>(R.id.creditBtn).setOnClickListener { startActivity(Intent(this, CreditActivity::class.java)) }
        findViewById<Button>(R.id.tagsBtn).setOnClickListener { startActivity(Intent(this, TagsActivity::class.java)) }
    }

    override fun onStart() {
        super.onStart()
        user?.let {
            // The row is read again on each start because other screens, such as the credit
            // screen, change it in the database. The toolbar is filled only when an account
            // exists.
            it.restart()
            if (it.getUser_id() != "") loadMenu(this, it, M_TOOLBAR_TYPE)
        }
    }

    /** The login button of activity_login: the account is stored with status OK and the screen reopens. */
    fun login(v: View) {
        // The button's parent is taken as the form holding both fields, so the two EditTexts must
        // share that parent with the button.
        val form = v.parent as View
        val password = form.findViewById<EditText>(R.id.password).text.toString()
        val dataSet = hashMapOf("username" to form.findViewById<EditText>(R.id.username).text.toString(), "password" to password)
        Thread {
            // A failed request ends the thread quietly, and the login form stays as it was.
            val response = Instagram.getJSONFromUrl(Instagram.MY_URL + "user/login/", dataSet) ?: return@Thread
            val json = JSONObject(response)
            val loggedInUser = parseLoggedInUser(json)
            runOnUiThread {
                if (loggedInUser.isOK) {
                    val values = ContentValues()
                    // Session columns start empty and counters start at 0. userUpdate below can
                    // overwrite them, because it writes only keys that are already columns of the
                    // loaded row.
                    for (key in arrayOf("token", "sessionid", "csrftoken")) values.put(key, "")
                    for (key in arrayOf("credit", "medias_count", "friends_count", "followers_count")) values.put(key, 0)
                    values.put("user_id", loggedInUser.pk)
                    values.put("username", loggedInUser.username)
                    values.put("password", password)
                    values.put("profile_pic_url", loggedInUser.profile_pic_url)
                    values.put("status", User.status_OK)
                    val db = Database(this).postSQL()
                    // Deleting any row with this id first leaves exactly one row per account, even
                    // after repeated logins.
                    db.delete(Database.TABLE_USERS, "user_id=?", arrayOf(loggedInUser.pk))
                    db.insert(Database.TABLE_USERS, null, values)
                    db.close()
                    // This User is looked up by user_id, not by status, so it finds the row just
                    // inserted. Keys of the reply's user object that are not columns become
                    // settings of that account.
                    User(this, "user_id", loggedInUser.pk).userUpdate(json.getJSONObject("user"))
                    // A new MainActivity runs onCreate again, now finds the status OK row, and
                    // skips the login.
                    finish()
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    // optString yields "" when the reply has no message, so the toast is then
                    // empty.
                    Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    companion object {
        /** Shows the user's name and credit in the toolbar; a list screen ("toolbar_list") gets the up button. */
        fun loadMenu(activity: Activity, user: User, type: String) {
            // A screen without a support action bar is left unchanged.
            val actionBar = (activity as AppCompatActivity).supportActionBar ?: return
            actionBar.title = user.getUsername()
            actionBar.subtitle = activity.getString(R.string.credit, user.getCredit())
            // Any type other than "toolbar_list" hides the up button.
            actionBar.setDisplayHomeAsUpEnabled(type == "toolbar_list")
        }
    }
}
