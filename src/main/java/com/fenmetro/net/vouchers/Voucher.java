/*
 * Represents one voucher code, stored as a "Voucher" entity keyed by the lower-cased code and
 * holding its set name and usage count. GenerateUID and CreateUnderParent make fresh codes. Get
 * loads a voucher and keeps the loaded entity, so getStringProperty can read further properties
 * such as ExchangeLog. OnUse changes only the in-memory count, so Store must follow to persist it.
 */
package com.fenmetro.net.vouchers;

import com.fenmetro.net.db.Entity;
import com.fenmetro.net.utils.EntityUtils;
import com.fenmetro.net.utils.PubFunc;

import java.security.SecureRandom;

public class Voucher {

    public static final String VOUCHER = "Voucher";

    public static final String PROPERTY_VOUCHER_SET = "VoucherSet";
    public static final String PROPERTY_USAGE_COUNT = "UsageCount";
    public static final String PROPERTY_STATUS = "Status";
    public static final String EXCHANGELOG = "ExchangeLog";

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Only the Entity constructor sets this, which means only vouchers loaded by Get have it; for
     * vouchers built with the no-arg constructor it is null and getStringProperty returns null.
     */
    Entity voucherEntity;
    private String VoucherSet;
    private long UsageCount;

    public Voucher(){}

    public Voucher(Entity entity) {
        voucherEntity = entity;
    }

    /**
     * Builds three four-character groups from the 36-symbol alphabet, for example
     * "k3f9-a0zz-7qm2", giving 36^12 possible codes, and draws again while the code is already
     * stored.
     */
    public static String GenerateUID() {

        String voucherId;
        do {
            voucherId = String.format("%s-%s-%s", GeneratePart(4), GeneratePart(4), GeneratePart(4));
        } while(Exists(voucherId));

        return voucherId;
    }

    public static boolean CreateUnderParent(String voucherSetName) {

        String guid = GenerateUID();

        Voucher voucher = new Voucher();
        voucher.VoucherSet = voucherSetName;

        return voucher.Store(guid);
    }

    public static Voucher Get(String voucherId) {

        Entity entity = EntityUtils.Get(VOUCHER, VoucherUtils.PrepareVoucherId(voucherId));
        if(null == entity) return null;

        Voucher voucher = new Voucher(entity);
        voucher.VoucherSet = (String)entity.getProperty(PROPERTY_VOUCHER_SET);
        // A missing count leaves the field at 0.
        if(entity.hasProperty(PROPERTY_USAGE_COUNT)) voucher.UsageCount = (long)entity.getProperty(PROPERTY_USAGE_COUNT);

        return voucher;
    }

    private static String GeneratePart(int numLetters) {
        SecureRandom rnd = new SecureRandom();

        char[] chars = new char[numLetters];
        for(int i = 0; i < numLetters; ++i) {
            int idx = rnd.nextInt(LETTERS.length());

            chars[i] = LETTERS.charAt(idx);
        }

        return new String(chars);
    }

    private static boolean Exists(String voucherId) {

        return EntityUtils.Exists(VOUCHER, VoucherUtils.PrepareVoucherId(voucherId));
    }

    public String VoucherSet() {

        return VoucherSet;
    }

    public long UsageCount() {

        return UsageCount;
    }

    public String getExchangeLog() {
        return getStringProperty(EXCHANGELOG);
    }
    public String getStringProperty(String key) {
        String propRs = null;
        if(voucherEntity !=null) {
            propRs = PubFunc.toString(voucherEntity.getProperty(key));
        }
        return propRs;
    }

    public Voucher OnUse() {

        ++UsageCount;
        return this;
    }

    /**
     * The entity is built fresh from the two fields, so it carries only VoucherSet (lower-cased)
     * and UsageCount, without Status or ExchangeLog.
     */
    public boolean Store(String voucherId) {

        voucherId = VoucherUtils.PrepareVoucherId(voucherId);
        Entity entity = new Entity(VOUCHER, voucherId);
        entity.setProperty(PROPERTY_VOUCHER_SET, VoucherUtils.PrepareVoucherId(VoucherSet));
        entity.setProperty(PROPERTY_USAGE_COUNT, UsageCount);

        return EntityUtils.Store(entity);
    }
}
