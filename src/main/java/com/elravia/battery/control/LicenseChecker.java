/*
 * Decides whether the app is entitled to a requested tier. It asks a PaymentKeyStore to verify
 * keys built from the device id, a key string decoded from ResourceIds.encodedPayloadC,
 * IdentityProvider.getPaymentUid and DigestHelper.getDigest of the app context. If the tier-100
 * key verifies, every request succeeds. Otherwise a request for 100 needs tiers 2 through 6 all to
 * verify, and a request for tiers 2 to 6 checks only that tier. Any other value returns false.
 */
package com.elravia.battery.control;

import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.ResourceIds;
import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class LicenseChecker {
	public static StatusListener listener;

	public static boolean verifyLicense(int requiredTier) {

		String deviceId, decodedKey, signature, checksum;
		XorStringCodec decoder;
		StringBuffer codeBuf;
		PaymentKeyStore keyStore;
		boolean isValid, allValid, replyB, replyC, replyD, replyE, replyF;

		// check if entitled
		isValid = false;

		// closes the writer over the standard output stream
		OutputStreamWriter osw = new OutputStreamWriter(System.out);
		try {
			osw.close();
		} catch (IOException e) {
		} finally {
		}

		// get device id
		IdentityProvider fetcher = new IdentityProvider(
				BatteryApplication.app.getBaseContext());
		deviceId = fetcher.getDeviceId();
		decoder = new XorStringCodec();

		codeBuf = new StringBuffer();
		// Each payload element becomes one char of decodedKey through XorStringCodec.encodeByte.
		for (int i = 0; i < ResourceIds.encodedPayloadC.length; i++)
			codeBuf.append((char) decoder.encodeByte(ResourceIds.encodedPayloadC[i]));
		decodedKey = codeBuf.toString();
		checksum = IdentityProvider.getPaymentUid();
		signature = DigestHelper.getDigest(BatteryApplication.app.getBaseContext());

		// the second payload is decoded, the result is not used
		codeBuf = new StringBuffer();
		decoder = new XorStringCodec();
		for (int i = 0; i < ResourceIds.encodedPayloadD.length; i++)
			codeBuf.append((char) decoder.encodeByte(ResourceIds.encodedPayloadD[i]));
		codeBuf.toString();

		keyStore = new PaymentKeyStore();
		// Every verifyKey call gets the tier number, that tier's resource name, and the same four
		// strings.
		if (keyStore.verifyKey(100, ResourceIds.getResourceIdName(100),
				deviceId, decodedKey, checksum, signature)) {
			isValid = true;
		} else {

			// All five sub-tier checks run before the results are combined. If any fails, control
			// falls through to the chain below, which has no branch for 100, so false is returned.
			if (requiredTier == 100) {
				replyB = keyStore.verifyKey(2, ResourceIds.getResourceIdName(2),
						deviceId, decodedKey, checksum, signature);
				replyC = keyStore.verifyKey(3, ResourceIds.getResourceIdName(3),
						deviceId, decodedKey, checksum, signature);
				replyD = keyStore.verifyKey(4, ResourceIds.getResourceIdName(4),
						deviceId, decodedKey, checksum, signature);
				replyE = keyStore.verifyKey(5, ResourceIds.getResourceIdName(5),
						deviceId, decodedKey, checksum, signature);
				replyF = keyStore.verifyKey(6, ResourceIds.getResourceIdName(6),
						deviceId, decodedKey, checksum, signature);

				allValid = replyB && replyC && replyD && replyE && replyF;
				if (allValid) {
					isValid = true;
					return isValid;
				}
			}

			// Only the requested tier is checked here; for example, requiredTier 4 returns the
			// result of verifyKey(4, ...) alone.
			if (requiredTier == 2) {
				isValid = keyStore.verifyKey(2, ResourceIds.getResourceIdName(2),
						deviceId, decodedKey, checksum, signature);
			} else {
				if (requiredTier == 3) {
					isValid = keyStore.verifyKey(3, ResourceIds.getResourceIdName(3),
							deviceId, decodedKey, checksum, signature);
				} else {
					if (requiredTier == 4) {
						isValid = keyStore.verifyKey(4,
								ResourceIds.getResourceIdName(4), deviceId,
								decodedKey, checksum, signature);
					} else {
						if (requiredTier == 5) {
							isValid = keyStore.verifyKey(5,
									ResourceIds.getResourceIdName(5),
									deviceId, decodedKey, checksum, signature);
						} else {
							if (requiredTier == 6) {
								isValid = keyStore.verifyKey(6,
										ResourceIds.getResourceIdName(6),
										deviceId, decodedKey, checksum, signature);
							}
						}
					}
				}
			}
		}

		return isValid;
	}
}
