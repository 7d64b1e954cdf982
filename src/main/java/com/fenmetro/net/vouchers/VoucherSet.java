/*
 * Defines a voucher campaign, stored as a "VoucherSet" entity: product, validity window,
 * generation count, usage caps, minimal app version, disabled flag and a rewards array. Instances
 * come from the full constructor, from Gson through VoucherUtils.CreateFromJson, or from Get.
 * Store writes every field back, with the rewards as a JSON string made by VoucherUtils.GetGson.
 * IsValid decides whether one redemption may proceed and reports the reason for a refusal through
 * ApplyResult.
 */
package com.fenmetro.net.vouchers;

import com.fenmetro.net.db.Entity;
import com.fenmetro.net.utils.EntityUtils;
import com.fenmetro.net.utils.Log;
import com.fenmetro.net.utils.StringUtil;

import java.util.Date;

public class VoucherSet {

    public static final String VOUCHER_SET = "VoucherSet";

    static final String PROPERTY_AUTHOR = "Author";
    static final String PROPERTY_PRODUCT = "Product";
    static final String PROPERTY_GENERATED_AT = "GeneratedAt";
    static final String PROPERTY_VALID_FROM = "ValidFrom";
    static final String PROPERTY_VALID_UNTIL = "ValidUntil";
    static final String PROPERTY_PURPOSE = "Purpose"; // not used at the moment
    static final String PROPERTY_DESCRIPTION = "Description";
    static final String PROPERTY_GENERATED_COUNT = "GeneratedCount";
    static final String PROPERTY_MAX_PER_USER_COUNT = "MaxPerUserCount";
    static final String PROPERTY_MAX_VOUCHER_USAGE_COUNT = "MaxVoucherUsageCount";
    static final String PROPERTY_REWARDS = "Rewards";
    static final String PROPERTY_DISABLED = "Disabled";
    static final String PROPERTY_MINIMAL_APP_VERSION = "MinAppVer";

    public static enum ApplyResult { Ok, VoucherExpired, VoucherAlreadyUsed, VoucherInvalid, NotSameChannel };

    private String Product;
    private long GeneratedCount;
    /**
     * Package-visible so that VoucherUtils.CreateFromJson can stamp it after Gson builds the
     * object.
     */
    Date GeneratedAt;
    private String Description;
    private String Author;
    private Date ValidFrom;
    private Date ValidUntil;
    private long MaxPerUserCount;
    private long MaxVoucherUsageCount;
    private VoucherItem[] Rewards;
    private boolean Disabled;
    /**
     * -1 means no app-version requirement; Gson runs the no-arg constructor first, so this default
     * survives JSON that lacks the field.
     */
    private int MinimalAppVersion = -1;

    public VoucherSet() {

        // NOOP
    }

    public VoucherSet(String description, String author,
                      long generatedCount,
                      long maxPerUserCount,
                      long maxVoucherUsageCount,
                      Date validFrom,
                      Date validUntil,
                      String product,
                      int requiredAppVersion,
                      VoucherItem[] rewards,
                      boolean disabled) {

        this.Description = description;
        this.Author = author;

        this.GeneratedCount = generatedCount;
        this.MaxPerUserCount = maxPerUserCount;
        this.MaxVoucherUsageCount = maxVoucherUsageCount;
        this.ValidFrom = validFrom;
        this.ValidUntil = validUntil;
        this.Product = product;
        this.MinimalAppVersion = requiredAppVersion;

        this.Rewards = rewards;
        this.Disabled = disabled;
        this.GeneratedAt = new Date();
    }

    /**
     * Returns null for a null or empty name or an unknown key; the name is lower-cased the same
     * way Store does it.
     */
    public static VoucherSet Get(String keyName) {
        if(true == StringUtil.NullOrEmpty(keyName)) return null;

        Entity entity = EntityUtils.Get(VOUCHER_SET, VoucherUtils.PrepareVoucherId(keyName));
        if(null == entity) return null;

        VoucherSet voucher = new VoucherSet();
        voucher.Product = (String)entity.getProperty(PROPERTY_PRODUCT);
        // The dates are stored as Date, as Store writes them. IsValid treats a null date as
        // unbounded.
        try {

            // The three casts share one try block, so if the GeneratedAt cast fails, ValidFrom and
            // ValidUntil are also left null.
            voucher.GeneratedAt = (Date)entity.getProperty(PROPERTY_GENERATED_AT);
            voucher.ValidFrom = (Date)entity.getProperty(PROPERTY_VALID_FROM);
            voucher.ValidUntil = (Date)entity.getProperty(PROPERTY_VALID_UNTIL);
        } catch(Exception ex) {

            // NOOP
        }
        
        // GeneratedCount, MaxPerUserCount and Disabled are unboxed without a presence check, so an
        // entity lacking any of them throws NullPointerException; only the usage cap and the app
        // version are optional.
        voucher.GeneratedCount = (long)entity.getProperty(PROPERTY_GENERATED_COUNT);

        voucher.MaxPerUserCount = (long)entity.getProperty(PROPERTY_MAX_PER_USER_COUNT);
        if(entity.hasProperty(PROPERTY_MAX_VOUCHER_USAGE_COUNT))
            voucher.MaxVoucherUsageCount = (long)entity.getProperty(PROPERTY_MAX_VOUCHER_USAGE_COUNT);
        voucher.Disabled = (boolean)entity.getProperty(PROPERTY_DISABLED);

        if(true == entity.hasProperty(PROPERTY_MINIMAL_APP_VERSION)) {

            // Read as Integer because Store writes the int field autoboxed.
            voucher.MinimalAppVersion = (Integer)entity.getProperty(PROPERTY_MINIMAL_APP_VERSION);
        }

        String json = (String)entity.getProperty(PROPERTY_REWARDS);
        // Parsed with the same Gson setup that Store used to write it.
        voucher.Rewards = VoucherUtils.GetGson().fromJson(json, VoucherItem[].class);

        voucher.Description = (String)entity.getProperty(PROPERTY_DESCRIPTION);
        voucher.Author = (String)entity.getProperty(PROPERTY_AUTHOR);
        return voucher;
    }

    public static boolean Remove(String keyName) {

        return EntityUtils.Remove(VOUCHER_SET, VoucherUtils.PrepareVoucherId(keyName));
    }

    public VoucherItem[] Rewards() {

        return Rewards;
    }

    public long GeneratedCount() {

        return GeneratedCount;
    }

    /**
     * The checks run in a fixed order and the first failing one decides the result: disabled,
     * product, per-user cap, voucher usage cap, start, end, app version. For example, a disabled
     * set past its end date reports VoucherInvalid, not VoucherExpired.
     */
    public ApplyResult IsValid(int userCount, Date when, String product, int appVersion, long voucherUsageCount) {

        if(true == Disabled) {
            Log.Debug("VOUCHER DISABLED");
            return ApplyResult.VoucherInvalid;
        }
        // A null Product accepts any product; otherwise the match ignores case, and a null
        // argument fails it.
        if(null != Product) {

            if(false == Product.equalsIgnoreCase(product)) {
                Log.Debug("PRODUCT");
                return ApplyResult.VoucherInvalid;
            }
        }
        // A negative cap turns this check off, while 0 rejects every user; with a cap of 2, a user
        // with 2 prior uses gets VoucherAlreadyUsed.
        if(MaxPerUserCount >= 0) {

            if(MaxPerUserCount <= userCount) {
                Log.Debug("MAXUSERCOUNT");
                return ApplyResult.VoucherAlreadyUsed;
            }
        }
        // Here 0 means unlimited; with a cap of 3, the voucher is refused once its usage count
        // reaches 3.
        if(MaxVoucherUsageCount > 0) {

            if(voucherUsageCount >= MaxVoucherUsageCount) {
                Log.Debug("MAXVOUCHERUSAGECOUNT");
                return ApplyResult.VoucherAlreadyUsed;
            }
        }
        // ValidFrom must be strictly before when, so a request at exactly ValidFrom is rejected,
        // while one at exactly ValidUntil still passes the next check.
        if(null != ValidFrom && false == ValidFrom.before(when)) {
            Log.Debug("VALIDFROM");
            return ApplyResult.VoucherInvalid;
        }
        if(null != ValidUntil && true == ValidUntil.before(when)) {
            Log.Debug("UNTIL");
            return ApplyResult.VoucherExpired;
        }
        if(-1 != MinimalAppVersion) {

            if(appVersion < MinimalAppVersion) {
                Log.Debug("UNTIL");
                return ApplyResult.VoucherInvalid;
            }
        }
        return ApplyResult.Ok;
    }

    /**
     * Every field is written, nulls included, under the lower-cased key that Get reads.
     */
    public boolean Store(String keyName) {

        Entity entity = new Entity(VOUCHER_SET, VoucherUtils.PrepareVoucherId(keyName));
        entity.setProperty(PROPERTY_PRODUCT, this.Product);
        entity.setProperty(PROPERTY_GENERATED_AT, this.GeneratedAt);
        entity.setProperty(PROPERTY_VALID_FROM, this.ValidFrom);
        entity.setProperty(PROPERTY_VALID_UNTIL, this.ValidUntil);
        entity.setProperty(PROPERTY_AUTHOR, this.Author);
        entity.setProperty(PROPERTY_DESCRIPTION, this.Description);
        entity.setProperty(PROPERTY_GENERATED_COUNT, this.GeneratedCount);
        entity.setProperty(PROPERTY_MAX_PER_USER_COUNT, this.MaxPerUserCount);
        entity.setProperty(PROPERTY_MAX_VOUCHER_USAGE_COUNT, this.MaxVoucherUsageCount);

        entity.setProperty(PROPERTY_DISABLED, this.Disabled);
        entity.setProperty(PROPERTY_MINIMAL_APP_VERSION, this.MinimalAppVersion);
        // Rewards go in as a JSON string, which Get parses back with the same date format.
        entity.setProperty(PROPERTY_REWARDS, VoucherUtils.GetGson().toJson(this.Rewards));

        return EntityUtils.Store(entity);
    }

    public String getAuthor() {
        return Author;
    }
}
