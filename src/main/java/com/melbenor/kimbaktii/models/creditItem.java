/*
 * Holds the data of one credit row and has no logic of its own. creditListesi reads the texts and
 * the type, and may replace barText, for example with a new countdown, or set btnClick.
 */
package com.melbenor.kimbaktii.models;

/**
 * One row of the credit screen: the text of its bar, the text of its button and the type that
 * tells creditListesi what the button does. btnClick makes the row click its button once bound.
 */
public class creditItem {

    /**
     * These are the types CreditActivity lists, in that order, and the values creditListesi
     * compares rows against, for example in deleteItem.
     */
    public static final String TYPE_DAILY_CREDIT = "daily_credit";
    public static final String TYPE_SHARE_ITEM = "share_item";
    public static final String TYPE_COMMENT_CREDIT = "comment_credit";
    public static final String TYPE_ADS_CREDIT = "ads_credit";
    public static final String TYPE_BUY_ITEM = "buy_item";
    public static final String TYPE_BUY_CREDIT = "buy_credit";
    public static final String TYPE_TWITTER_LOGIN = "twitter_login";

    private String barText;
    private String btnText;
    private String btnType;
    /**
     * A Boolean object that starts as false, so getBtnClick can return null only after
     * setBtnClick(null).
     */
    private Boolean btnClick = false;

    public creditItem(String barText, String btnText, String btnType) {
        this.barText = barText;
        this.btnText = btnText;
        this.btnType = btnType;
    }

    public String getBarText() {
        return barText;
    }

    public void setBarText(String barText) {
        this.barText = barText;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getBtnType() {
        return btnType;
    }

    public Boolean getBtnClick() {
        return btnClick;
    }

    public void setBtnClick(Boolean btnClick) {
        this.btnClick = btnClick;
    }
}
