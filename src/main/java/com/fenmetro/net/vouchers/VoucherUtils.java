/*
 * Static helpers, held in an interface, for voucher campaigns and their codes. Creating a campaign
 * means building a VoucherSet (from JSON through CreateFromJson, or from request strings through
 * createVoucher), storing it, then calling GenerateVouchersForSet, which reloads the set and
 * stores GeneratedCount fresh Voucher codes under it. The query helpers read MongoDB through
 * MongodbManager and return JSON built by GSONUtils. updateVoucherStatus marks a code as used by
 * writing Status 1. PrepareVoucherId lower-cases keys so that lookups and writes agree.
 */
package com.fenmetro.net.vouchers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenmetro.net.db.Entity;
import com.fenmetro.net.db.FilterOperator;
import com.fenmetro.net.db.Query;
import com.fenmetro.net.db.mongo.MongodbManager;
import com.fenmetro.net.utils.EntityUtils;
import com.fenmetro.net.utils.Log;
import com.fenmetro.net.utils.PrimaryKey;
import com.fenmetro.net.utils.StringUtil;
import com.fenmetro.net.utils.URLUtil;
import com.fenmetro.net.utils.json.GSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface VoucherUtils {

    public static VoucherSet CreateFromJson(String json) {

        Gson gson = GetGson();
        // Gson fills fields by name, such as "ValidFrom", reading dates in the GetGson pattern;
        // fields missing from the JSON keep their defaults, and empty input yields null.
        VoucherSet voucherSet = gson.fromJson(json, VoucherSet.class);
        if (null == voucherSet) return null;

        voucherSet.GeneratedAt = new Date();
        return voucherSet;
    }

    public static boolean GenerateVouchersForSet(String keyName) {

        // Reads the set back from storage, so it must already have been stored under keyName.
        VoucherSet voucherSet = VoucherSet.Get(keyName);
        if (null == voucherSet) {
            Log.Error("cannot found voucher set " + keyName);
            return false;
        }

        long desiredCount = voucherSet.GeneratedCount();

        long actualCount = 0L;

        Log.Info(String.format("desired count %d:, actual count %d", desiredCount, actualCount));
        // Each call creates GeneratedCount new codes regardless of any codes already present, and
        // it stops at the first failed store, leaving the codes made so far in place.
        while (actualCount < desiredCount) {

            if (false == Voucher.CreateUnderParent(keyName)) {
                Log.Error("cannot create voucher set " + keyName);
                return false;
            }

            ++actualCount;
        }

        return true;
    }

    public static boolean RemoveVoucherSet(String keyName) {

        return VoucherSet.Remove(keyName);
    }

    public static String PrepareVoucherId(String voucherId) {

        if (null == voucherId) return null;
        // Uses the default locale's case rules; null passes through unchanged.
        return voucherId.toLowerCase();
    }

    public static Gson GetGson() {
        // A new Gson is built on each call; its date pattern is the same one createVoucher parses
        // with.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    public static String toString(VoucherSet voucherSet) {

        return GetGson().toJson(voucherSet);
    }

    static long AlreadyGeneratedForSet(String keyName) {

        return 0;
    }

    static Map<String, Entity> AlreadyGeneratedCodes(String keyName) {

        Map<String, Entity> existingCodes = new HashMap<String, Entity>();

        return existingCodes;
    }
    
    /** 
     * 功能描述: 查询所有活动券码
     */
    static String getAllVoucherSet() {
    	List<String> vs = new ArrayList<>();
    	// The result is a JSON array whose elements are themselves JSON strings, one per entity,
    	// for at most 1000 sets.
    	Query q = new Query("VoucherSet");
		q.setLimit(1000);
		List<Entity> list = MongodbManager.getInstance().queryEntity(q);
    	for(Entity entity:list) {
    		vs.add(GSONUtils.ToJSONString(entity));
    	}
    	return GSONUtils.ToJSONString(vs);
    }
    

    /** 
     * 功能描述: 获取优惠券列表
     */
    static String getVoucherCode(String name,int size) {
    	Query query = new Query(Voucher.VOUCHER);
  		// The name is compared as given, while Voucher.Store writes the set name lower-cased, so a
  		// caller must pass it lower-cased to match; addList repeats the Status check in memory.
  		query.addFilter(new Query.FilterPredicate(Voucher.PROPERTY_VOUCHER_SET, FilterOperator.EQUAL, name));
		query.addFilter(new Query.FilterPredicate(Voucher.PROPERTY_USAGE_COUNT, FilterOperator.EQUAL, 0));
		query.addFilter(new Query.FilterPredicate(Voucher.PROPERTY_STATUS, FilterOperator.NOT_EQUAL, 1));
  		query.setLimit(size);
  		List<Entity> codes = MongodbManager.getInstance().queryEntity(query);
  		return GSONUtils.ToJSONString(addList(codes,size));  		
    }
    
    static List<Entity> getVoucherCodeList(String name,int size) {
    	Query query = new Query(Voucher.VOUCHER);
  		query.addFilter(new Query.FilterPredicate(Voucher.PROPERTY_VOUCHER_SET, FilterOperator.EQUAL, name));
		query.addFilter(new Query.FilterPredicate(Voucher.PROPERTY_USAGE_COUNT, FilterOperator.EQUAL, 0));
		query.addFilter(new Query.FilterPredicate(Voucher.PROPERTY_STATUS, FilterOperator.NOT_EQUAL, 1));
  		query.setLimit(size);
  		List<Entity> codes = MongodbManager.getInstance().queryEntity(query);
  		return addList(codes,size);
    }
    
    /**
     * Walks the list from its end, so later query results come first: five results with size 2
     * yield indices 4 and 3 if both fit. Because the size check comes after an add, a size of 0 or
     * less still returns one fitting entity.
     */
    static List<Entity> addList(List<Entity> list,int size){
    	List<Entity> rs = new ArrayList<>();
    	for(int i = list.size()-1;i>=0;i--) {
    		Entity code = list.get(i);
    		if(isFit(code)) {
    			rs.add(code);
    			if(rs.size()>=size) {
    				return rs;
    			}
    		}    		
    	}
    	return rs;
    }

    
    // a voucher with status 1 has already been used
    static boolean isFit(Entity code) {
    	 // Status must be stored as an Integer, as updateVoucherStatus writes it; a Long there
    	 // would throw ClassCastException at this cast.
    	 if(code.hasProperty(Voucher.PROPERTY_STATUS)) {
    		 long status = (int)code.getProperty(Voucher.PROPERTY_STATUS);
    		 if(status==1) {
    			 return false;
    		 }
    	 }
    	 return true;
    }
    
    /** 
     * 功能描述: 查询券码
     */
    static String getVoucherByCode(String code) {
    	Voucher vc = Voucher.Get(code);
    	return GSONUtils.ToJSONString(vc);
    }   
    
    /** 
     * 功能描述: 修改优惠券状态
     */
    static boolean updateVoucherStatus(String code) {
    	// Returns false for a null or empty code and for an unknown voucher.
    	if(code==null||code.isEmpty()) {   		
    		return false;
    	}else {
    		Voucher vc = Voucher.Get(code);
    		if(vc!=null) {
    			// Keyed lower-cased, as the lookup above and Voucher.Store key it.
    			Entity e = new Entity(Voucher.VOUCHER, PrepareVoucherId(code));
    			// The written entity carries only Status, not the voucher's set or usage count;
    			// the method returns true once the voucher exists, whatever EntityUtils.Store
    			// returns.
    			e.setProperty(Voucher.PROPERTY_STATUS, 1);
    			EntityUtils.Store(e);
    			return true;
    		}else {
    			return false;
    		}
    	}    	
    }
    
    static boolean updateVoucherStatus(String code,String jsons) {
    	if(code==null||code.isEmpty()) {
    		return false;
    	}else {
    		Voucher vc = Voucher.Get(code);
    		if(vc!=null) {
    			Entity e = new Entity(Voucher.VOUCHER, PrepareVoucherId(code));
    			e.setProperty(Voucher.PROPERTY_STATUS, 1);
    			// The exchange log arrives URL-encoded and is stored decoded under ExchangeLog,
    			// alongside Status 1.
    			jsons = URLUtil.decodeUTF8(jsons);
    			e.setProperty(Voucher.EXCHANGELOG, jsons);
    			EntityUtils.Store(e);
    			return true;
    		}else {
    			return false;
    		}
    	}    	
    }
    
    
    /**
     * 功能描述:创建优惠券活动.
     */
    static public void createVoucher(String name, String description, String author, String generatedCount, String maxPerUserCount,
                                     String maxVoucherUsageCount, String validFrom, String validUntil, String product, String minimalAppVersion,
                                     String rewards, String disable)
            throws ParseException, UnsupportedEncodingException {

        // Bad numbers throw NumberFormatException and bad dates throw ParseException before
        // anything is stored; the dates are read in the default time zone.
        long gC = Long.parseLong(generatedCount);
        long mPUC = Long.parseLong(maxPerUserCount);
        long mVUC = Long.parseLong(maxVoucherUsageCount);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date vF = sdf.parse(validFrom);
        Date vU = sdf.parse(validUntil);
        int mAV = Integer.parseInt(minimalAppVersion);

        List<VoucherItem> items = new ArrayList<VoucherItem>();
        // rewards is a ";"-separated list of ","-separated integers, and the first two integers of
        // each entry feed one VoucherItem: "1,100;2,5" gives (1,100) and (2,5). An entry with
        // fewer than two numbers fails at get(1).
        for (String reward : StringUtil.str2StrList(rewards, ";")) {
            VoucherItem item = new VoucherItem(StringUtil.str2IntList(reward, ",").get(0), StringUtil.str2IntList(reward, ",").get(1));
            items.add(item);
        }
        // Only "1" disables the set; any other text leaves it enabled.
        VoucherSet vs = new VoucherSet(URLDecoder.decode(description, "UTF-8"), URLDecoder.decode(author, "UTF-8"), gC, mPUC, mVUC, vF, vU, URLDecoder.decode(product, "UTF-8"), mAV,
                items.toArray(new VoucherItem[items.size()]), "1".equals(disable));
        // The name argument is replaced by a generated key, so the caller's value is never used.
        name = PrimaryKey.getPrimaryKey("voucherName");
        // Store's result is not checked; GenerateVouchersForSet reloads the set by the same
        // decoded key, and if the set is absent it returns false, which is discarded here.
        vs.Store(URLDecoder.decode(name, "UTF-8"));
        /**初始化券片,入库*/
        GenerateVouchersForSet(URLDecoder.decode(name, "UTF-8"));
    }
}
