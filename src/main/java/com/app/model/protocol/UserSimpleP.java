/*
 * Holds the signed-in user as one object: session id, profile, membership level and expiry,
 * merchant certification, withdraw password flag, wallet amounts, default address and bank card.
 * Most fields are read-only. Setters exist only for merchant_auth and its text,
 * is_withdraw_password, choose_type and user_address, so those are the only parts the client can
 * change in place.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.AddressesInfoB;
import com.app.model.protocol.bean.BankCardsB;

/**
 * The user: session, profile, membership and wallet. choose_type is set by the client to the
 * level of the merchant to create.
 */
public class UserSimpleP extends BaseProtocol {
    private String sid;
    private String mobile;
    private String avatar_url;
    private String avatar_small_url;
    private String invite_code;
    /**
     * An int code rather than an enum, so comparisons must use the listed numbers; it reads 0 when
     * unset.
     */
    private int member_level;//5 标准 10 黄金 15 钻石 20 合伙人
    private String member_level_text;
    private String member_expire_text;
    /**
     * Expiry comes as this flag; member_expire_text is only a String, and this class never parses
     * it.
     */
    private boolean is_expired;
    /**
     * Reads 0 when unset, which is outside the documented states.
     */
    private int merchant_auth;//1 已认证 3 待审核
    private String merchant_auth_text;
    private int is_withdraw_password;//1 已设置
    private int choose_type;
    /**
     * Money amounts and member counts are all Strings, so this class does no arithmetic or
     * rounding on them.
     */
    private String balance;
    private String withdrew_amount;
    private String standard_member_num;
    private String surplus_standard_member_num;
    private String surplus_gold_member_num;
    private String surplus_diamond_member_num;
    /**
     * Null when unset; the setter replaces the whole address object, not single fields.
     */
    private AddressesInfoB user_address;
    /**
     * Read-only here and null when unset.
     */
    private BankCardsB default_bank;

    public String getSid() {
        return sid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public int getMember_level() {
        return member_level;
    }

    public String getMember_level_text() {
        return member_level_text;
    }

    public String getMember_expire_text() {
        return member_expire_text;
    }

    public boolean isIs_expired() {
        return is_expired;
    }

    public int getMerchant_auth() {
        return merchant_auth;
    }

    public void setMerchant_auth(int merchant_auth) {
        this.merchant_auth = merchant_auth;
    }

    public String getMerchant_auth_text() {
        return merchant_auth_text;
    }

    public void setMerchant_auth_text(String merchant_auth_text) {
        this.merchant_auth_text = merchant_auth_text;
    }

    public int getIs_withdraw_password() {
        return is_withdraw_password;
    }

    public void setIs_withdraw_password(int is_withdraw_password) {
        this.is_withdraw_password = is_withdraw_password;
    }

    public int getChoose_type() {
        return choose_type;
    }

    public void setChoose_type(int choose_type) {
        this.choose_type = choose_type;
    }

    public String getBalance() {
        return balance;
    }

    public String getWithdrew_amount() {
        return withdrew_amount;
    }

    public String getStandard_member_num() {
        return standard_member_num;
    }

    public String getSurplus_standard_member_num() {
        return surplus_standard_member_num;
    }

    public String getSurplus_gold_member_num() {
        return surplus_gold_member_num;
    }

    public String getSurplus_diamond_member_num() {
        return surplus_diamond_member_num;
    }

    public AddressesInfoB getUser_address() {
        return user_address;
    }

    public void setUser_address(AddressesInfoB user_address) {
        this.user_address = user_address;
    }

    public BankCardsB getDefault_bank() {
        return default_bank;
    }
}
