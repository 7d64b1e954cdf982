/*
 * Tests vouchers against the in-memory MongoDB from MongoTestBase, with sets stored in voucherset
 * and codes in voucher. createVoucher stores a set and its generated codes, and codes are looked
 * up and marked used whatever their case. IsValid applies the per-user, usage, date, product and
 * amount rules, and a malformed date leaves both collections unchanged.
 */
package com.fenmetro.net.vouchers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.net.db.Entity;
import com.fenmetro.net.db.MongoTestBase;
import com.fenmetro.net.db.mongo.MongoUtil;
import com.fenmetro.net.utils.EntityUtils;
import com.fenmetro.net.vouchers.VoucherSet.ApplyResult;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class VoucherTest extends MongoTestBase {

	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	void createVoucherThenUseACodeTypedInCapitals() throws Exception {
		// The set id is read back through the Author field rather than taken from the arguments.
		// Spring%20gift is stored decoded as Spring gift, 3 codes are generated, and 1,100;2,5
		// gives two rewards.
		VoucherUtils.createVoucher("ignored", "Spring%20gift", "ann", "3", "2", "5", "2020-01-01 00:00:00",
				"2099-01-01 00:00:00", "game", "10", "1,100;2,5", "0");
		String setName = MongoUtil.getDb().getCollection("voucherset").find(new Document("Author", "ann")).first().getString("_id");
		assertTrue(VoucherUtils.getAllVoucherSet().contains("Spring gift"));
		VoucherSet set = VoucherSet.Get(setName);
		assertEquals(3, set.GeneratedCount());
		assertEquals(2, set.Rewards().length);
		// The product matches whatever its case: GAME against game.
		assertEquals(ApplyResult.Ok, set.IsValid(0, new Date(), "GAME", 10, 0));

		List<Entity> codes = VoucherUtils.getVoucherCodeList(setName, 10);
		assertEquals(3, codes.size());
		String code = codes.get(0).getKey().getName();
		assertTrue(code.matches("[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{4}"), code);
		// Lookup, like marking a code used below, accepts the code upper-cased.
		assertTrue(VoucherUtils.getVoucherByCode(code.toUpperCase()).contains(setName));

		// A used code leaves the unused lists, no entity remains under the upper-cased key, and an
		// unknown code returns false.
		assertTrue(VoucherUtils.updateVoucherStatus(code.toUpperCase()));
		assertFalse(VoucherUtils.getVoucherCode(setName, 10).contains(code));
		assertEquals(2, VoucherUtils.getVoucherCodeList(setName, 10).size());
		assertFalse(EntityUtils.Exists(Voucher.VOUCHER, code.toUpperCase()));
		assertFalse(VoucherUtils.updateVoucherStatus("none-none-none"));

		String other = VoucherUtils.getVoucherCodeList(setName, 10).get(0).getKey().getName();
		// The second argument is an exchange log, stored URL-decoded: player%3D7 becomes player=7.
		assertTrue(VoucherUtils.updateVoucherStatus(other.toUpperCase(), "player%3D7"));
		assertEquals("player=7", Voucher.Get(other).getExchangeLog());
		assertEquals(1, VoucherUtils.getVoucherCodeList(setName, 10).size());

		String last = VoucherUtils.getVoucherCodeList(setName, 10).get(0).getKey().getName();
		// OnUse followed by Store counts one use and drops the code from the list of available
		// codes.
		Voucher voucher = Voucher.Get(last).OnUse();
		assertTrue(voucher.Store(last));
		assertEquals(1, Voucher.Get(last).UsageCount());
		assertEquals(setName, Voucher.Get(last).VoucherSet());
		assertTrue(VoucherUtils.getVoucherCodeList(setName, 10).isEmpty());

		assertTrue(VoucherUtils.RemoveVoucherSet(setName));
		assertNull(VoucherSet.Get(setName));
	}

	@Test
	void isValidRules() {
		Date now = new Date();
		Date from = new Date(now.getTime() - DAY);
		Date until = new Date(now.getTime() + DAY);
		// Each line breaks one rule: disabled, another product, the per-user limit reached (2 of
		// 2), total usage reached (1 of 1), a start still a day ahead, and an amount of 9 below
		// the minimum of 10.
		assertEquals(ApplyResult.VoucherInvalid, set(2, 0, from, until, true).IsValid(0, now, "game", 10, 0));
		assertEquals(ApplyResult.VoucherInvalid, set(2, 0, from, until, false).IsValid(0, now, "other", 10, 0));
		assertEquals(ApplyResult.VoucherAlreadyUsed, set(2, 0, from, until, false).IsValid(2, now, "game", 10, 0));
		assertEquals(ApplyResult.VoucherAlreadyUsed, set(2, 1, from, until, false).IsValid(1, now, "game", 10, 1));
		assertEquals(ApplyResult.VoucherInvalid, set(2, 0, until, null, false).IsValid(0, now, "game", 10, 0));
		assertEquals(ApplyResult.VoucherInvalid, set(2, 0, from, until, false).IsValid(0, now, "game", 9, 0));
		// A per-user limit of -1, a total limit of 0 and null dates lift those checks, so 5 uses
		// by one user and 3 in total still pass.
		assertEquals(ApplyResult.Ok, set(-1, 0, null, null, false).IsValid(5, now, "game", 10, 3));

		// A set whose end equals its start, a day ago, counts as expired. It is stored as Ended
		// and fetched as ended, so the id lookup ignores case.
		assertTrue(set(2, 0, from, from, false).Store("Ended"));
		assertEquals(ApplyResult.VoucherExpired, VoucherSet.Get("ended").IsValid(0, now, "game", 10, 0));

		// CreateFromJson fills GeneratedAt when the JSON leaves it out, and a ValidUntil in the
		// past gives VoucherExpired.
		VoucherSet fromJson = VoucherUtils.CreateFromJson("{\"Product\":\"game\",\"GeneratedCount\":2,\"MaxPerUserCount\":1,\"ValidUntil\":\"2000-01-01 00:00:00\"}");
		assertNotNull(fromJson.GeneratedAt);
		assertEquals(ApplyResult.VoucherExpired, fromJson.IsValid(0, now, "game", 1, 0));
	}

	private static VoucherSet set(long maxPerUser, long maxUsage, Date from, Date until, boolean disabled) {
		return new VoucherSet("d", "a", 1, maxPerUser, maxUsage, from, until, "game", 10,
				new VoucherItem[] { new VoucherItem(1, 1) }, disabled);
	}

	@Test
	void malformedDateStoresNothing() {
		// The start date has no time part, so parsing throws. The counts taken before and after
		// show that neither a set nor any codes were stored.
		long sets = MongoUtil.getDb().getCollection("voucherset").countDocuments();
		long codes = MongoUtil.getDb().getCollection("voucher").countDocuments();
		assertThrows(ParseException.class, () -> VoucherUtils.createVoucher("x", "d", "a", "1", "1", "1",
				"2020-01-01", "2099-01-01 00:00:00", "game", "1", "1,1", "0"));
		assertEquals(sets, MongoUtil.getDb().getCollection("voucherset").countDocuments());
		assertEquals(codes, MongoUtil.getDb().getCollection("voucher").countDocuments());
	}
}
