/*
 * Checks ServiceUtil's identity generation and QR round trip, JSON encryption, SMS webhook
 * parsing, Mongo record mapping and profile building. It also checks random amount generation. The
 * tests need no network or database. Profile checks use driver-licence fields whose values equal
 * their own names, so each output shows which input field supplied it.
 */
package com.ixdevik.blockid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mongodb.BasicDBObject;

class ServiceUtilTest {

	static final String[] LICENSE_FIELDS = { "Customer First Name", "Customer Family Name", "Country Identification",
			"Full Address", "Customer ID Number", "Document Type", "Eye Color", "Issuing jurisdiction name",
			"Jurisdiction-specific vehicle class", "Height cm", "Document Expiration Date", "Document Issue Date",
			"Issuer Identification Number", "Document Discriminator" };

	@Test
	void generatesAnIdentityThatItsQrCodeCarries() throws Exception {
		// The QR content is encrypted JSON. Decrypting it must yield a key pair whose public key
		// derives the bid address and matches the private key.
		String encoded = ServiceUtil.generateQrCode();
		JSONObject identity = new JSONObject(ServiceUtil.decryptJson(encoded));
		BigInteger publicKey = new BigInteger(identity.getString("publicKey"));
		assertEquals(Keys.getAddress(publicKey), identity.getString("bid"));
		assertEquals(publicKey, Sign.publicKeyFromPrivate(new BigInteger(identity.getString("privateKey"))));

		// Draws the encrypted text into a 256 pixel PNG and reads it back with ZXing, proving the
		// text fits and survives scanning unchanged.
		byte[] png = QrCodeUtility.contentToPngBytes(encoded, 256);
		BinaryBitmap bitmap = new BinaryBitmap(
				new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))));
		assertEquals(encoded, new MultiFormatReader().decode(bitmap).getText());
	}

	@Test
	void decryptGivesBackWhatEncryptTook() {
		// The non-ASCII "ë" checks that the encrypt and decrypt round trip keeps character
		// encoding intact.
		String json = "{\"bid\":\"ab12\",\"name\":\"Zoë\"}";
		assertEquals(json, ServiceUtil.decryptJson(ServiceUtil.encryptJson(json)));
	}

	@Test
	void readsPhoneNumberAndBidOfAnSmsWebhookBody() throws Exception {
		// Form-encoded body: "%2B" becomes "+", "+" becomes a space and "%26" becomes "&". Only
		// From and Body are kept, renamed phoneNumber and bid.
		JSONObject parsed = ServiceUtil.parseForPhoneNumber("ToCountry=US&From=%2B15551234567&Body=ab+12%26c");
		assertEquals("+15551234567", parsed.getString("phoneNumber"));
		assertEquals("ab 12&c", parsed.getString("bid"));
		assertEquals(2, parsed.length());
	}

	@Test
	void mapsEachJsonValueToAString() {
		// Non-string values are stored as text: 5 becomes "5" and the nested object its JSON
		// string.
		BasicDBObject record = ServiceUtil.mapJSONTODBObject("{\"bid\":\"ab\",\"n\":5,\"o\":{\"k\":true}}");
		assertEquals("ab", record.get("bid"));
		assertEquals("5", record.get("n"));
		assertEquals("{\"k\":true}", record.get("o"));
	}

	@Test
	void populatesTheProfileFromPassportLicenseAndPhone() {
		// SecondaryId maps to firstname and PrimaryId to lastname, as the assertions below show.
		JSONObject passport = new JSONObject().put("SecondaryId", "Ann").put("PrimaryId", "Lee").put("Sex", "M")
				.put("Nationality", "NZL").put("DocumentNumber", "P1").put("MrtdDocumentType", "P");
		JSONObject license = new JSONObject();
		for (String field : LICENSE_FIELDS) {
			license.put(field, field);
		}

		Map<String, String> fromPassport = ServiceUtil.populateResponse(
				new BasicDBObject("passportData", passport.toString()).append("phoneNumber", "+1555"));
		assertEquals("Ann", fromPassport.get("firstname"));
		assertEquals("Lee", fromPassport.get("lastname"));
		assertEquals("NZL", fromPassport.get("nationality"));
		assertEquals("+1555", fromPassport.get("phone"));
		assertFalse(fromPassport.containsKey("address"));

		// Licence sex codes are translated: "1" gives M and "2" gives F.
		for (String[] sex : new String[][] { { "1", "M" }, { "2", "F" } }) {
			license.put("Sex", sex[0]);
			Map<String, String> fromLicense = ServiceUtil
					.populateResponse(new BasicDBObject("DriverLicenseData", license.toString()));
			assertEquals(sex[1], fromLicense.get("gender"));
			assertEquals("Customer First Name", fromLicense.get("firstname"));
			assertEquals("Country Identification", fromLicense.get("nationality"));
			// The address joins Full Address and Country Identification with ", ". A passport
			// alone yields no address.
			assertEquals("Full Address, Country Identification", fromLicense.get("address"));
			assertFalse(fromLicense.containsKey("phone"));
		}

		Map<String, String> fromBoth = ServiceUtil.populateResponse(new BasicDBObject("passportData",
				passport.toString()).append("DriverLicenseData", license.toString()));
		// With both documents present, names, gender and nationality come from the passport, while
		// the address still comes from the licence.
		assertEquals("Ann", fromBoth.get("firstname"));
		assertEquals("M", fromBoth.get("gender"));
		assertEquals("NZL", fromBoth.get("nationality"));
		assertEquals("Full Address, Country Identification", fromBoth.get("address"));
	}

	@Test
	void randomAmountStaysInRangeWithEightDecimals() {
		BigDecimal min = new BigDecimal("0.5");
		BigDecimal max = new BigDecimal("0.6");
		// A thousand draws check that every amount has exactly eight decimals and lies within the
		// inclusive range 0.5 to 0.6.
		for (int i = 0; i < 1000; i++) {
			BigDecimal amount = ServiceUtil.generateRandomBigDecimalFromRange(min, max);
			assertEquals(8, amount.scale());
			assertTrue(amount.compareTo(min) >= 0 && amount.compareTo(max) <= 0, amount.toString());
		}
	}
}
