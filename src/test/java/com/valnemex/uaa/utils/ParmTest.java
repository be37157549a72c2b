/*
 * Robolectric tests of the parameter classes. Each class parses a delimited string into fields and
 * prints it back with toString; too few fields or a non-numeric number throws.
 */
package com.valnemex.uaa.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParmTest {

	@Test
	public void avatarLoginRoundTripKeepsTrailingEmpties() {
		// The split argument is a regex, so the bar is escaped. The two trailing empty fields
		// survive into extValues and through the round trip.
		AvatarLoginParm parm = new AvatarLoginParm().parse("r1|Hero|30|4|Asia||", "\\|");
		assertEquals("r1", parm.roleId);
		assertEquals("Hero", parm.roleName);
		assertEquals(30, parm.roleLevel);
		assertEquals(4, parm.serverId);
		assertEquals("Asia", parm.serverName);
		assertArrayEquals(new Object[] { "", "" }, parm.extValues);
		assertEquals("r1|Hero|30|4|Asia||", parm.toString("|"));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void avatarLoginNeedsFiveFields() {
		new AvatarLoginParm().parse("r1|Hero|30|4", "\\|");
	}

	@Test(expected = NumberFormatException.class)
	public void avatarLoginNeedsANumericLevel() {
		new AvatarLoginParm().parse("r1|Hero|high|4|Asia", "\\|");
	}

	@Test
	public void payRoundTripWithItsOrder() {
		// The first field is a bill number split on underscores into server, account, role and the
		// rest. The price is a float, so "6" prints back as "6.0".
		Payparm pay = new Payparm("1_u2_r3_x|6|60 gems|gem_60|tok|e1");
		assertEquals("1", pay.billNo.serverId);
		assertEquals("u2", pay.billNo.accountId);
		assertEquals("r3", pay.billNo.roleId);
		assertArrayEquals(new Object[] { "x" }, pay.billNo.extValues);
		assertEquals(6f, pay.price, 0f);
		assertEquals("gem_60", pay.productId);
		assertEquals("tok", pay.accessToken);
		assertArrayEquals(new Object[] { "e1" }, pay.extValues);
		assertEquals("1_u2_r3_x|6.0|60 gems|gem_60|tok|e1", pay.toString("|"));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void payNeedsFiveFields() {
		new Payparm("1_2_3|6|gems|gem_60");
	}

	@Test(expected = NumberFormatException.class)
	public void payNeedsANumericPrice() {
		new Payparm("1_2_3|six|gems|gem_60|tok");
	}

	@Test
	public void extensionKeepsEveryField() {
		assertArrayEquals(new Object[] { "" }, new ExtensionParm("").extValues);
		// Each field is printed after a separator, hence the leading comma, and the empty middle
		// field stays.
		assertEquals(",a,,b", new ExtensionParm("a||b").toString(","));
	}

	@Test
	public void orderAndRoleNeedThreeParts() {
		// With only two non-empty parts, "1_2_" leaves the ids null and keeps both parts in
		// extValues. Trailing empty parts appear nowhere in the fields, yet toString returns
		// "1_2_3__" unchanged.
		OrderParm shortOrder = new OrderParm("1_2_");
		assertNull(shortOrder.serverId);
		assertArrayEquals(new Object[] { "1", "2" }, shortOrder.extValues);
		OrderParm order = new OrderParm("1_2_3__");
		assertEquals("3", order.roleId);
		assertArrayEquals(new Object[0], order.extValues);
		assertEquals("1_2_3__", order.toString());

		RoleParm shortRole = new RoleParm("r1|Hero||");
		assertNull(shortRole.roleId);
		assertArrayEquals(new Object[] { "r1", "Hero" }, shortRole.extValues);
		// RoleParm follows the same rule on bars, with roleLevel kept as text.
		RoleParm role = new RoleParm("r1|Hero|30|vip|");
		assertEquals("30", role.roleLevel);
		assertArrayEquals(new Object[] { "vip" }, role.extValues);
		assertEquals("r1|Hero|30|vip|", role.toString());
	}
}
