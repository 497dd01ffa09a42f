/*
 * Keeps the app's wallet state in one lazily created instance: balances per account id, a currency
 * index, account info and an RSA key. Each fetch method sends an HTTP request built from the
 * current account's auth token and service URL, parses a successful reply with Gson and stores the
 * result, while failures are ignored. Balance and currency results go through onBalanceUpdated and
 * updateCurrency, which store the value first and then notify every registered listener. Getters
 * read the stored state and return placeholders ("- - - -", an empty string, ClientType.UNDEFINED)
 * when nothing has been stored for the current account yet.
 */
package com.obnevio.wallet;

import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.GetBalanceReply;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.EmptyModel;
import com.obnevio.wallet.request.reply.model.PlaceholderModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import formatting.ValueFormatter;

import http.HttpClient;

import callback.ResponseCallback;

import app.net.http.UserAgentInterceptor;

import voicereply.AvailableTimeReply;

import walletreply.AccountInfo;
import walletreply.RsaKeyReply;

/**
 * 钱包管理器
 */

public class WalletManager {
    /**
     * Notified from onBalanceUpdated; the add method rejects null and listeners already present
     * (by equals).
     */
    private List<BalanceListener> balanceListeners;
    private List<CurrencyListener> currencyListeners;

    /**
     * Keyed by account id, so switching accounts reads that account's last stored balance; an
     * entry can hold null when a reply carried no balanceInfo, and every reader treats that like a
     * missing entry.
     */
    private Map<Integer, BalanceInfo> balances;
    /**
     * -1 marks "not received yet"; the constructor sets it and getCurrencyCode returns an empty
     * string while it holds.
     */
    private int currencyIndex;

    /**
     * Two fixed decimals, e.g. 1234 cents becomes 12.34f and is printed as "12.34".
     */
    private DecimalFormat balanceFormat;
    private AccountInfo accountInfo;
    /**
     * Replaced by fetchRsaKey whenever a non-null RSA reply arrives.
     */
    private EmptyModel rsaKey;

    private Boolean passwordSet;

    public static WalletManager getInstance() {
        // The holder class is initialized on first access, so the JVM's class-initialization rules
        // build the instance once even with concurrent first calls.
        return WalletManager.SingletonHolder.instance;
    }

    public void addBalanceListener(BalanceListener listener) {
        if (listener != null && !balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }

    public void addCurrencyListener(CurrencyListener listener) {
        if (listener != null && !currencyListeners.contains(listener)) {
            currencyListeners.add(listener);
        }
    }

    /**
     * 获取交易码状态
     *
     * @return 是否设置交易码
     */
    public Boolean hasPassword() {
        return passwordSet;
    }

    /**
     * 获取余额
     */
    public void fetchBalance() {
        // Falls back to an empty token if any step of the account lookup throws; the request is
        // still built and sent with an empty header.
        String token = "";
        try {
            token = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception exception) {

        }

        // GET with the token under "auth-token" and clientType fixed at "3"; the URL is the
        // current account's service URL plus the balance path.
        HttpClient.getInstance().get().addHeader("auth-token", token).addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl() + "/third/wallet/balances/v1")
                .addParam("clientType", "3")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        // A null reply (Gson returns null for empty content) skips the update; a
                        // reply whose balanceInfo is null is still passed on and stored as null.
                        GetBalanceReply reply = new Gson().fromJson(content, GetBalanceReply.class);
                        if (reply != null) {
                            onBalanceUpdated(reply.balanceInfo);
                        }
                    }

                    // On failure the stored balance and listeners are left untouched.
                    @Override
                    public void onFailure(int code, String reason) {

                    }
                });
    }

    /**
     * 获取语音可用时长
     */
    public void fetchAvailableTime() {
        String token = "";
        try {
            token = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception exception) {

        }

        // Unlike the wallet endpoints, this POST puts the token under the "auth" header and sends
        // a Gson-serialized new RequestParams as a JSON body.
        HttpClient.getInstance().post().addHeader("auth", token).addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl() + "/third/voice/api/voice/getAvailableTime")
                .jsonContent(true)
                .content(new Gson().toJson(new RequestParams(), RequestParams.class))
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        AvailableTimeReply response = new Gson().fromJson(content, AvailableTimeReply.class);
                        if (response != null) {
                            // The reply's value becomes the currency index, which also notifies
                            // currency listeners.
                            updateCurrency(response.value);
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {

                    }
                });
    }

    /**
     * 获取当前数值格式化后的文字
     *
     * @return 格式化后的文字，尚未获取时为空字符串
     */
    public String getCurrencyCode() {
        if (currencyIndex == -1) {
            return "";
        }

        // The stored index is handed to ValueFormatter; the same call produces the symbol passed
        // to currency listeners.
        return ValueFormatter.format(currencyIndex);
    }

    /**
     * 获取账号信息
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * 获取用户当前可用余额
     *
     * @return 当前可用余额
     */
    public String getFormattedBalance() {
        // Looks up the current account id; a missing or null entry yields the placeholder.
        if (balances.get(ServiceLocator.accountManager().getCurrentAccount().getId()) == null) {
            return "- - - -";
        }
        // Cents are divided as a float, e.g. nonITunesBalanceInCents 1999 gives 19.99f and the
        // pattern prints "19.99".
        return balanceFormat.format(balances.get(ServiceLocator.accountManager().getCurrentAccount().getId()).nonITunesBalanceInCents * 1.0f / 100);
    }

    /**
     * 获取当前余额原始信息
     *
     * @return 余额信息
     */
    public BalanceInfo getBalanceInfo() {
        // Null until a balance for the current account has been stored.
        return balances.get(ServiceLocator.accountManager().getCurrentAccount().getId());
    }

    /**
     * 获取RSA密钥
     */
    public void fetchRsaKey() {
        String token = "";
        try {
            token = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception exception) {

        }

        // GET for the RSA key, authenticated the same way as the balance request.
        HttpClient.getInstance().get().addHeader("auth-token", token).addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl() + "/third/wallet/accounts/v1/rsa/key")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        RsaKeyReply response = new Gson().fromJson(content, RsaKeyReply.class);
                        if (response != null) {
                            rsaKey = response.key;
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {

                    }
                });
    }

    /**
     * 钱包是否加载完毕
     *
     * @return 当前始终返回 true
     */
    public boolean isReady() {
        AccountInfo info = accountInfo;
        if (info != null) {
            PlaceholderModel accountModel = info.accountModel;
        }
        return true;
    }

    public ClientType getPreviousPayClient() {
        // Reads the stored balance twice, both times under the current account id; without a
        // stored balance the answer is ClientType.UNDEFINED.
        if (balances.get(ServiceLocator.accountManager().getCurrentAccount().getId()) != null) {
            return balances.get(ServiceLocator.accountManager().getCurrentAccount().getId()).previousPayClient;
        }

        return ClientType.UNDEFINED;
    }

    /**
     * 获取用户账号信息
     */
    public void fetchAccountInfo() {
        String token = "";
        try {
            token = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception exception) {

        }

        HttpClient.getInstance().get().addHeader("auth-token", token).addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl() + "/third/wallet/accounts/v1")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        // The whole parsed reply replaces accountInfo; empty content parses to
                        // null and clears what was stored before.
                        accountInfo = new Gson().fromJson(content, AccountInfo.class);
                    }

                    @Override
                    public void onFailure(int code, String reason) {

                    }
                });
    }

    /**
     * 加密交易码，目前未实现，始终返回空字符串
     */
    public String encryptPassword(String password) {
        return "";
    }

    public void removeBalanceListener(BalanceListener listener) {
        // No effect if the listener was never registered.
        balanceListeners.remove(listener);
    }

    public void removeCurrencyListener(CurrencyListener listener) {
        currencyListeners.remove(listener);
    }

    public void onBalanceUpdated(BalanceInfo balanceInfo) {
        // Stored before notifying so that getFormattedBalance, called per listener, already reads
        // the new value; a null balanceInfo makes listeners receive "- - - -" and an empty unit.
        balances.put(ServiceLocator.accountManager().getCurrentAccount().getId(), balanceInfo);
        // The list is iterated directly, so listeners must not add or remove listeners from inside
        // the callback.
        for (BalanceListener listener : balanceListeners) {
            if (listener == null) {
                continue;
            }
            listener.onBalanceChanged(getFormattedBalance(), balanceInfo != null ? balanceInfo.balanceUnit : "");
        }
    }

    /**
     * The index is stored unchecked; passing -1 puts getCurrencyCode back into its "not received"
     * state.
     */
    public void updateCurrency(int index) {
        this.currencyIndex = index;
        for (CurrencyListener listener : currencyListeners) {
            if (listener == null) {
                continue;
            }
            listener.onCurrencyChanged(currencyIndex, ValueFormatter.format(index));
        }
    }

    private WalletManager() {
        balanceListeners = new ArrayList<>();
        currencyListeners = new ArrayList<>();

        balances = new HashMap<>();
        balanceFormat = new DecimalFormat("0.00");

        // Sentinel read by getCurrencyCode until the first currency update.
        currencyIndex = -1;
    }

    private static class SingletonHolder {
        private static WalletManager instance = new WalletManager();
    }

    public interface BalanceListener {
        /**
         * Receives the text from getFormattedBalance and the reply's balance unit, or an empty
         * unit when the balance is null.
         */
        void onBalanceChanged(String formattedBalance, String balanceUnit);
    }

    public interface CurrencyListener {
        /**
         * Receives the raw index together with ValueFormatter's text for it.
         */
        void onCurrencyChanged(int index, String currencySymbol);
    }
}
