/*
 * Drives a RecyclerView of credit-earning rows, where each row shows a text and a button whose
 * type string picks an action. The actions are: a Twitter login click, a daily credit claim, a
 * rewarded ad, an in-app purchase, a store-review reward, a share reward, or a buy-item dialog.
 * Network actions run on plain background threads, posting to per-user server endpoints under
 * Instagram.MY_URL. Each reply carries "login", "status", "message" and "user": a false "login"
 * logs the user out through CreditActivity, and UI changes go back through runOnUiThread. The
 * adapter shares the row list, the User and the toolbar type with every holder. The host must
 * assign the public mAd, mHelper and twitterLgnBtn fields before the matching buttons are pressed.
 */
package com.melbenor.kimbaktii.RecyclerView;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.melbenor.kimbaktii.Class.Instagram;
import com.melbenor.kimbaktii.Class.ioRequest;
import com.melbenor.kimbaktii.CreditActivity;
import com.melbenor.kimbaktii.Fragment.Alertler;
import com.melbenor.kimbaktii.MainActivity;
import com.melbenor.kimbaktii.R;
import com.melbenor.kimbaktii.Util.IabHelper;
import com.melbenor.kimbaktii.Util.IabResult;
import com.melbenor.kimbaktii.Util.Inventory;
import com.melbenor.kimbaktii.Util.Purchase;
import com.melbenor.kimbaktii.models.User;
import com.melbenor.kimbaktii.models.creditItem;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class creditListesi extends RecyclerView.Adapter<creditListesi.creditHolder> {

    private LayoutInflater inflater;
    private ArrayList<creditItem> list;
    private Context context;
    private User user;
    /**
     * Passed unchanged to MainActivity.Companion.loadMenu every time a credit action refreshes the
     * menu.
     */
    private String M_TOOLBAR_TYPE;

    /**
     * The list is kept by reference, so add and delete calls change the caller's list too. The
     * context is later cast to Activity and to CreditActivity, so it must be a CreditActivity.
     */
    public creditListesi(Context context, ArrayList<creditItem> recyclerData, User user, String M_TOOLBAR_TYPE) {
        this.list = recyclerData;
        this.user = user;
        this.context = context;
        this.M_TOOLBAR_TYPE = M_TOOLBAR_TYPE;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A plain cast: any non-Activity context throws ClassCastException on the first action that
     * needs an Activity.
     */
    public Activity getActivity() {
        return (Activity) context;
    }

    @Override
    public creditHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = inflater.inflate(R.layout.card_credit_list, parent, false);
        return new creditHolder(view);
    }

    /**
     * Host-supplied hooks, all null until set. When null, the Twitter and ad buttons do nothing
     * and the purchase button shows an "Error" toast. alert receives the dialog created for the
     * buy-item row.
     */
    public Dialog alert = null;
    public RewardedVideoAd mAd = null;
    public IabHelper mHelper = null;
    public TwitterLoginButton twitterLgnBtn = null;

    /**
     * Holders are recycled. Besides the bound row, they keep per-holder state (the daily-click
     * guard and the purchase identifiers) that survives rebinding to another position.
     */
    public class creditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView creditBarText;
        Button creditBarBtn;
        int position;
        creditItem item;
        String btnType = "";

        public creditHolder(View itemView) {
            super(itemView);
            creditBarText = itemView.findViewById(R.id.creditBarText);
            creditBarBtn = itemView.findViewById(R.id.creditBarBtn);
        }

        /**
         * Binds the row at position and records its type for onClick. It is also called directly
         * by dailyCreditBtn to redraw the row without an adapter notification.
         */
        public void setData(int position) {
            item = list.get(position);
            this.position = position;
            this.btnType = item.getBtnType();
            this.creditBarText.setText(item.getBarText());
            this.creditBarBtn.setOnClickListener(this);
            this.creditBarBtn.setText(item.getBtnText());
            // The row's btnClick flag acts as a one-shot auto-press. It is cleared before
            // performClick so that an action which calls setData again, such as the daily
            // countdown refresh, cannot trigger the click a second time.
            if(list.get(position).getBtnClick()) {
                list.get(position).setBtnClick(false);
                creditBarBtn.performClick();
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on exact string equality with the creditItem type constants. A type
            // matching none of them makes the button do nothing.
            if (btnType.equals(creditItem.TYPE_TWITTER_LOGIN)) {
                twitterLoginBtn();
            } else if (btnType.equals(creditItem.TYPE_DAILY_CREDIT)) {
                dailyCreditBtn();
            } else if (btnType.equals(creditItem.TYPE_ADS_CREDIT)) {
                adsCreditBtn();
            } else if (btnType.equals(creditItem.TYPE_BUY_CREDIT)) {
                buyCreditBtn();
            } else if (btnType.equals(creditItem.TYPE_COMMENT_CREDIT)) {
                commentCreditBtn();
            } else if (btnType.equals(creditItem.TYPE_BUY_ITEM)) {
                buyItem();
            } else if (btnType.equals(creditItem.TYPE_SHARE_ITEM)) {
                shareAndWinCreditBtn();
            }
        }

        /**
         * Forwards the press to the host's TwitterLoginButton. An auth failure thrown
         * synchronously is printed rather than shown.
         */
        private void twitterLoginBtn() {
            if(twitterLgnBtn != null) {
                try {
                    twitterLgnBtn.performClick();
                } catch (TwitterAuthException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Opens a share chooser with the message and subject from user settings, then immediately
         * claims the share reward on a background thread. startActivity returns at once, so the
         * claim does not depend on what the user picks.
         */
        private void shareAndWinCreditBtn() {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, user.getAyar(User.SHARE_MESSAGE_TEXT));
                intent.putExtra(Intent.EXTRA_SUBJECT, user.getAyar(User.SHARE_MESSAGE_SUBJECT));
                // If no activity can handle the chooser, ActivityNotFoundException jumps to the
                // toast below and the claim thread is never started.
                getActivity().startActivity(Intent.createChooser(intent, context.getString(R.string.shareAndWin)));
                (new Thread(new Runnable() {
                    public void run() {
                        HashMap<String, String> dataSet = new HashMap<String, String>();
                        dataSet.put("lang", context.getString(R.string.lang));
                        ioRequest response = new ioRequest(Instagram.MY_URL + "user/credit/share/" + user.getUser_id() + "/", dataSet);
                        response.init();
                        // A failed request ends the thread silently: no toast, and the row is not
                        // removed.
                        if (response.isOK()) {
                            try {
                                final JSONObject object = new JSONObject(response.getResponse());
                                // A false "login" means the server rejected the session. The user
                                // is cleared locally and CreditActivity shows its logged-out
                                // state.
                                if (!object.getBoolean("login")) {
                                    //Hatalı bir işlem yapmışsın cikisYap
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            user.setExitUser();
                                            ((CreditActivity) context).loadUserExit();
                                        }
                                    });
                                } else {
                                    //önceki işlemi onayla
                                    if (object.getString("status").equals("ok")) {
                                        // Only an "ok" status marks the share as done and
                                        // refreshes the user from the reply. The row removal and
                                        // the message below happen for any status once logged in.
                                        user.setAyar(User.SHARE_CLICK, "ok");
                                        user.userUpdate(object.getJSONObject("user"));
                                    }
                                    final String messageText = object.getString("message");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes every row with the share type, not just this
                                            // one, then rebuilds the menu with the updated user.
                                            deleteItem(creditItem.TYPE_SHARE_ITEM);
                                            MainActivity.Companion.loadMenu((Activity) context, user, M_TOOLBAR_TYPE);
                                            // An empty message suppresses the toast; a missing
                                            // "message" key would already have thrown in the
                                            // background thread.
                                            if (!messageText.equals(""))
                                                Toast.makeText(context, messageText, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })).start();
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(getActivity(), R.string.marketBulunamadi, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Opens this app's store page through a market: URI, then claims the review reward on a
         * background thread. The claim follows the same login, status and message handling as the
         * share action, but records COMMENT_CLICK and removes the comment rows.
         */
        private void commentCreditBtn() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.melbenor.kimbaktii"));
            try {
                getActivity().startActivity(intent);
                (new Thread(new Runnable() {
                    public void run() {
                        HashMap<String, String> dataSet = new HashMap<String, String>();
                        dataSet.put("lang", context.getString(R.string.lang));
                        ioRequest response = new ioRequest(Instagram.MY_URL + "user/credit/comment/" + user.getUser_id() + "/", dataSet);
                        response.init();
                        if (response.isOK()) {
                            try {
                                final JSONObject object = new JSONObject(response.getResponse());
                                if (!object.getBoolean("login")) {
                                    //Hatalı bir işlem yapmışsın cikisYap
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            user.setExitUser();
                                            ((CreditActivity) context).loadUserExit();
                                        }
                                    });
                                } else {
                                    //önceki işlemi onayla
                                    if (object.getString("status").equals("ok")) {
                                        user.setAyar(User.COMMENT_CLICK, "ok");
                                        user.userUpdate(object.getJSONObject("user"));
                                    }
                                    final String messageCommentText = object.getString("message");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteItem(creditItem.TYPE_COMMENT_CREDIT);
                                            MainActivity.Companion.loadMenu((Activity) context, user, M_TOOLBAR_TYPE);
                                            if (!messageCommentText.equals(""))
                                                Toast.makeText(context, messageCommentText, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })).start();
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(getActivity(), R.string.marketBulunamadi, Toast.LENGTH_LONG).show();
            }
        }

        Thread threadDaily = null;

        /**
         * Blocks a second claim while one request is in flight. It is reset at the end of the
         * thread whether the request failed, parsed or threw JSONException.
         */
        Boolean clickDailyBtn = false;
        private void dailyCreditBtn() {
            // The row text equals the dailyCredit string only when a claim is allowed. Any other
            // text is a countdown, which is recomputed from the user and redrawn before a "not
            // yet" toast.
            if(!item.getBarText().equals(context.getString(R.string.dailyCredit))) {
                list.get(position).setBarText(CreditActivity.Companion.getDailyTime(user, context));
                setData(position);
                Toast.makeText(context, R.string.dailyCreditZamanGelmedi, Toast.LENGTH_SHORT).show();
            } else {
                if(!clickDailyBtn) {
                    clickDailyBtn = true;
                    (new Thread(new Runnable() {
                        public void run() {
                            HashMap<String, String> dataSet = new HashMap<>();
                            dataSet.put("lang", context.getString(R.string.lang));
                            // Unlike the share and comment actions, this posts to the base credit
                            // path for the user, with only the language parameter.
                            ioRequest response = new ioRequest(Instagram.MY_URL + "user/credit/" + user.getUser_id() + "/", dataSet);
                            response.init();
                            if (response.isOK()) {
                                try {
                                    final JSONObject object = new JSONObject(response.getResponse());
                                    if (!object.getBoolean("login")) {
                                        (getActivity()).runOnUiThread(new Runnable() {
                                            public void run() {
                                                user.setExitUser();
                                                ((CreditActivity) context).loadUserExit();
                                            }
                                        });
                                    } else {
                                        if (object.getString("status").equals("ok")) {
                                            // Stores the claim time as epoch milliseconds before
                                            // the UI refresh computes the new countdown text
                                            // through getDailyTime(user, context).
                                            user.setAyar(User.D_CREDIT_TIME, String.valueOf(new Date().getTime()));
                                            user.userUpdate(object.getJSONObject("user"));
                                            (getActivity()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    list.get(position).setBarText(CreditActivity.Companion.getDailyTime(user, context));
                                                    setData(position);
                                                    MainActivity.Companion.loadMenu((Activity) context, user, M_TOOLBAR_TYPE);
                                                    Toast.makeText(context, R.string.dailyCreditUpdate, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else if (object.getString("message").equals("Again.Error")) {
                                            user.setAyar(User.D_CREDIT_TIME, String.valueOf(new Date().getTime()));
                                            (getActivity()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    list.get(position).setBarText(CreditActivity.Companion.getDailyTime(user, context));
                                                    setData(position);
                                                    MainActivity.Companion.loadMenu((Activity) context, user, M_TOOLBAR_TYPE);
                                                    Toast.makeText(context, R.string.dailyCreditZamanGelmedi, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            clickDailyBtn = false;
                        }
                    })).start();
                }
            }
        }

        /**
         * Shows the rewarded ad only when one is set and loaded; otherwise the press has no
         * effect.
         */
        private void adsCreditBtn() {
            if (mAd != null && mAd.isLoaded()) {
                mAd.show();
            }
        }

        /**
         * The created dialog is kept in the adapter-wide alert field, so it replaces any previous
         * reference.
         */
        public void buyItem () {
            alert = Alertler.loadBuyItem(getActivity());
        }

        /**
         * Handles every purchase report reply on its background thread. A null body, such as a
         * failed fetch, is ignored. Only an "ok" status updates the user, stamps D_CREDIT_TIME,
         * shows the message and reloads the menu.
         */
        private void buyCreditData(String data) {
            if(data != null) {
                try {
                    final JSONObject object = new JSONObject(data);
                    if (!object.getBoolean("login")) {
                        (getActivity()).runOnUiThread(new Runnable() {
                            public void run() {
                                user.setExitUser();
                                ((CreditActivity) context).loadUserExit();
                            }
                        });
                    } else {
                        if (object.getString("status").equals("ok")) {
                            user.setAyar(User.D_CREDIT_TIME, String.valueOf(new Date().getTime()));
                            user.userUpdate(object.getJSONObject("user"));
                            final String messageText = object.getString("message");
                            (getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!messageText.equals(""))
                                        Toast.makeText(context, messageText, Toast.LENGTH_LONG).show();
                                    MainActivity.Companion.loadMenu((Activity) context, user, M_TOOLBAR_TYPE);
                                }
                            });
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Purchase identifiers shared by buyCreditBtn's nested callbacks and threads. The threads
         * read these fields when they run, not when they are started.
         */
        String IO_TOKEN = "";
        String ITEM_ORDER_ID = "";
        String ITEM_ORDER_TOKEN = "";
        String ITEM_ORDER_SKU = "";

        /**
         * The SKU comes from the user's BUY_CREDIT_ID setting. These values are computed even when
         * mHelper is null and the method returns early.
         */
        private void buyCreditBtn() {
            ITEM_ORDER_SKU = user.getAyar(User.BUY_CREDIT_ID);
            ITEM_ORDER_TOKEN = "";
            // The string is built from the user id, an underscore, the current milliseconds and a
            // random 0–9998 with no separator. For example, id 42, time 1234 and random 56 give
            // "42_123456".
            IO_TOKEN = user.getUser_id() + "_" +  (new Date()).getTime() + (new SecureRandom()).nextInt(9999);
            if(mHelper == null) {
                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Starts the billing flow with request code 10001 and IO_TOKEN as the last
                // argument. The same token is sent with every server report for this purchase.
                mHelper.launchPurchaseFlow(((Activity)context), ITEM_ORDER_SKU, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                    {
                        // A failed or cancelled purchase, or one for a different SKU, ends the
                        // flow with no report and no feedback.
                        if (result.isSuccess() && purchase.getSku().equals(ITEM_ORDER_SKU)) {
                            ITEM_ORDER_ID = purchase.getOrderId();
                            ITEM_ORDER_TOKEN = purchase.getToken();
                            (new Thread(new Runnable() {
                                public void run() {
                                    HashMap<String, String> dataSet = new HashMap<String, String>();
                                    dataSet.put("type", "onIabPurchaseFinished");
                                    dataSet.put("token", IO_TOKEN);
                                    dataSet.put("order_id", ITEM_ORDER_ID);
                                    dataSet.put("order_sku", ITEM_ORDER_SKU);
                                    dataSet.put("order_token", ITEM_ORDER_TOKEN);
                                    buyCreditData(Instagram.getJSONFromUrl(Instagram.MY_URL + "user/credit/order/" + user.getUser_id() + "/", dataSet));
                                }
                            })).start();

                            // Then queries the inventory and consumes the owned purchase of this
                            // SKU. Each stage posts its own typed report, so the server can
                            // receive up to three reports for one token, and the threads may
                            // deliver them in any order.
                            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    if (result.isSuccess() && inventory.getPurchase(ITEM_ORDER_SKU) != null) {
                                        mHelper.consumeAsync(inventory.getPurchase(ITEM_ORDER_SKU), new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase1, IabResult result1) {
                                                // Overwrites the order id and token with those of
                                                // the consumed purchase, and passes its raw JSON
                                                // along as order_json.
                                                ITEM_ORDER_ID = purchase1.getOrderId();
                                                ITEM_ORDER_TOKEN = purchase1.getToken();
                                                final String json = purchase1.getOriginalJson();
                                                (new Thread(new Runnable() {
                                                    public void run() {
                                                        HashMap<String, String> dataSet = new HashMap<String, String>();
                                                        dataSet.put("type", "onConsumeFinished");
                                                        dataSet.put("token", IO_TOKEN);
                                                        dataSet.put("order_id", ITEM_ORDER_ID);
                                                        dataSet.put("order_sku", ITEM_ORDER_SKU);
                                                        dataSet.put("order_token", ITEM_ORDER_TOKEN);
                                                        dataSet.put("order_json", json);
                                                        buyCreditData(Instagram.getJSONFromUrl(Instagram.MY_URL + "user/credit/order/" + user.getUser_id() + "/", dataSet));
                                                    }
                                                })).start();

                                                // The final report, typed "ok", is sent only when
                                                // consumption succeeded. The "onConsumeFinished"
                                                // report above is sent either way.
                                                if (result1.isSuccess()) {
                                                    (new Thread(new Runnable() {
                                                        public void run() {
                                                            HashMap<String, String> dataSet = new HashMap<String, String>();
                                                            dataSet.put("type", "ok");
                                                            dataSet.put("token", IO_TOKEN);
                                                            dataSet.put("order_id", ITEM_ORDER_ID);
                                                            dataSet.put("order_sku", ITEM_ORDER_SKU);
                                                            dataSet.put("order_token", ITEM_ORDER_TOKEN);
                                                            dataSet.put("order_json", json);
                                                            buyCreditData(Instagram.getJSONFromUrl(Instagram.MY_URL + "user/credit/order/" + user.getUser_id() + "/", dataSet));
                                                        }
                                                    })).start();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }, IO_TOKEN);
            }catch (IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error.", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onBindViewHolder(creditHolder holder, int position) {
        // Binding goes through setData, so a row flagged with btnClick fires its action as soon as
        // it is bound.
        holder.setData(position);
    }

    /**
     * Notifying the range from position onward makes shifted rows rebind, so each holder's stored
     * position matches the list again.
     */
    public void addItem(creditItem countDownItem, int position) {
        this.list.add(position, countDownItem);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, list.size());
    }

    /**
     * Same range notification as addItem, for the rows that moved up after the removal.
     */
    public void deleteItem(int index) {
        this.list.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, list.size());
    }

    /**
     * Collects matching indices in ascending order. With matches at 1 and 3, index 3 is removed
     * before 1, so the second index still points at the right row.
     */
    public void deleteItem(String type) {
        ArrayList<Integer> deleteList = new ArrayList<Integer>();
        for(int i=0; i<list.size(); i++) {
            if(list.get(i).getBtnType().equals(type))
                deleteList.add(i);
        }
        // remove from the end so earlier indices stay valid
        for(int i=deleteList.size()-1; i>=0; i--) {
            // Unboxing to int makes the next call remove by position, not by an Integer value.
            int index = deleteList.get(i);
            this.list.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, list.size());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
