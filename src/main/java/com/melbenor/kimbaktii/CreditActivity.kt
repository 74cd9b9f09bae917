/*
 * Builds the credit screen. onCreate turns the fixed list of credit types into rows for the
 * creditListesi adapter, hands that adapter the rewarded ad, the purchase helper and the Twitter
 * button its rows use, and puts the user's name and credit in the toolbar. Rewards from the ad and
 * from the Twitter login come back through askCredit. It posts to the server on a worker thread,
 * then returns to the UI thread to refresh the toolbar and show the server's message, or to go
 * back to the main screen when the server reports the login as gone.
 */
package com.melbenor.kimbaktii

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Toast

import com.google.android.gms.ads.reward.RewardedVideoAd
import com.melbenor.kimbaktii.Class.Instagram
import com.melbenor.kimbaktii.RecyclerView.creditListesi
import com.melbenor.kimbaktii.Util.IabHelper
import com.melbenor.kimbaktii.models.User
import com.melbenor.kimbaktii.models.creditItem
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.identity.TwitterLoginButton

import org.json.JSONObject

import java.util.Date

class CreditActivity : AppCompatActivity() {
    var user: User? = null
    val M_TOOLBAR_TYPE = "toolbar_list"
    var creditListesi: creditListesi? = null
    val mAd = RewardedVideoAd()
    var mHelper: IabHelper? = null
    var twitterLgnBtn: TwitterLoginButton? = null
    /**
     * Order matters: position i here must match item i of R.array.creditBarTexts and
     * R.array.creditBtnTexts, which onCreate reads by the same index.
     */
    val types = arrayOf(creditItem.TYPE_DAILY_CREDIT, creditItem.TYPE_SHARE_ITEM, creditItem.TYPE_COMMENT_CREDIT, creditItem.TYPE_ADS_CREDIT,
            creditItem.TYPE_BUY_ITEM, creditItem.TYPE_BUY_CREDIT, creditItem.TYPE_TWITTER_LOGIN)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit)
        user = User(this, "status", User.status_OK.toString())
        val barTexts = resources.getStringArray(R.array.creditBarTexts)
        val btnTexts = resources.getStringArray(R.array.creditBtnTexts)
        val list = ArrayList<creditItem>()
        for (i in types.indices) {
            // Rows whose one-time task is stored as "ok" are skipped, but i still indexes the full
            // arrays, so the remaining rows keep their own texts. Example: with COMMENT_CLICK set
            // to "ok", the list has 6 rows and the ads row still takes barTexts[3].
            if (types[i] == creditItem.TYPE_COMMENT_CREDIT && user!!.getAyar(User.COMMENT_CLICK) == "ok") continue
            if (types[i] == creditItem.TYPE_SHARE_ITEM && user!!.getAyar(User.SHARE_CLICK) == "ok") continue
            // The daily row shows a countdown or the ready text from getDailyTime instead of a
            // fixed bar text.
            val barText = if (types[i] == creditItem.TYPE_DAILY_CREDIT) getDailyTime(user!!, this) else barTexts[i]
            list.add(creditItem(barText, btnTexts[i], types[i]))
        }
        creditListesi = creditListesi(this, list, user, M_TOOLBAR_TYPE)

        // After each reward the server is asked for the ads credit and a new ad starts loading, so
        // the next tap can find one ready.
        mAd.setRewardedVideoAdListener {
            askCredit("ads")
            mAd.loadAd()
        }
        mAd.loadAd()
        mHelper = IabHelper()
        twitterLgnBtn = TwitterLoginButton(this)
        // A successful Twitter login posts its result to the server as twitter_user. A failure
        // only shows the exception message.
        twitterLgnBtn!!.setCallback(object : Callback<String>() {
            override fun success(result: String) = askCredit("twitter", "twitter_user" to result)
            override fun failure(exception: TwitterAuthException) {
                Toast.makeText(this@CreditActivity, exception.message, Toast.LENGTH_LONG).show()
            }
        })
        // The adapter reaches the ad, the helper and the button through these fields, and they are
        // set here, before the adapter is attached to the list below.
        creditListesi!!.mAd = mAd
        creditListesi!!.mHelper = mHelper
        creditListesi!!.twitterLgnBtn = twitterLgnBtn

        val creditList = findViewById<RecyclerView>(R.id.creditList)
        creditList.layoutManager = LinearLayoutManager(this)
        creditList.adapter = creditListesi
        MainActivity.loadMenu(this, user!!, M_TOOLBAR_TYPE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The purchase helper sees the result first. Only when it returns false, or there is no
        // helper, does the result go to the default handling and then to the Twitter button.
        if (mHelper?.handleActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
            twitterLgnBtn?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** Asks the server for the credit that the rewarded ad or the Twitter login earns. */
    fun askCredit(path: String, vararg data: Pair<String, String>) {
        // The spread pairs come after lang, so a pair with the key "lang" would replace it.
        val dataSet = hashMapOf("lang" to getString(R.string.lang), *data)
        // Example: path "ads" and user id 42 give MY_URL + "user/credit/ads/42/".
        val url = Instagram.MY_URL + "user/credit/" + path + "/" + user!!.getUser_id() + "/"
        Thread {
            // No reply ends the thread with nothing shown and nothing changed.
            val json = JSONObject(Instagram.getJSONFromUrl(url, dataSet) ?: return@Thread)
            // A login of false means the server no longer accepts this account. The row is marked
            // logged out and the screen hands back to MainActivity, both on the UI thread, and no
            // message is shown.
            if (!json.getBoolean("login")) {
                runOnUiThread {
                    user!!.setExitUser()
                    loadUserExit()
                }
                return@Thread
            }
            // Only a status of "ok" stores the returned user. The toolbar refresh and the message
            // below run either way, so a refused request still shows the server's text.
            if (json.getString("status") == "ok") user!!.userUpdate(json.getJSONObject("user"))
            runOnUiThread {
                MainActivity.loadMenu(this, user!!, M_TOOLBAR_TYPE)
                Toast.makeText(this, json.getString("message"), Toast.LENGTH_LONG).show()
            }
        }.start()
    }

    /** Back to the main screen, which asks for a login again. */
    fun loadUserExit() {
        // MainActivity loads the row with status OK, finds none after setExitUser, and so shows
        // the login. finish keeps this screen from staying under it.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    companion object {
        /**
         * One day in milliseconds: 86,400,000.
         */
        const val DAY = 24 * 60 * 60 * 1000L

        /** R.string.dailyCredit once a day has passed since D_CREDIT_TIME, else the time left. */
        fun getDailyTime(user: User, context: Context): String {
            // A missing or non-numeric D_CREDIT_TIME counts as 0, so the daily credit reads as
            // ready. Example: a claim made 23 h ago leaves 3,600,000 ms.
            val left = (user.getAyar(User.D_CREDIT_TIME).toLongOrNull() ?: 0L) + DAY - Date().time
            if (left <= 0) return context.getString(R.string.dailyCredit)
            // Integer division truncates each part. Example: 3,600,000 ms shows 01:00:00, and
            // 3,599,999 ms shows 00:59:59.
            return String.format("%02d:%02d:%02d", left / 3600000, left / 60000 % 60, left / 1000 % 60)
        }
    }
}
