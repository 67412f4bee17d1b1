/*
 * Wraps the game's channel list as given and keeps the caller's list itself, so later changes to
 * it show through.
 */
package com.lanbero.gamesdk.common.config;

import java.util.ArrayList;

/**
 * The payment channels the game offers, in order: "wxPay", "aliPay", "paypal".
 */
public class PayConfig {
    private final ArrayList<String> payList;

    public PayConfig(ArrayList<String> payList) {
        this.payList = payList;
    }

    public ArrayList<String> getPayList() {
        return payList;
    }
}
