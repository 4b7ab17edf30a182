/*
 * Answers whether a requested tier is entitled using a KeyFileChecker. It gets the device id,
 * decodes a key string from ResourceIds.encodedPayloadC, and reads IdentityProvider.getChecksum
 * and DigestHelper.getSignature. A verified tier-100 key grants any request. Failing that, a
 * request for 100 needs all of tiers 2 to 6 to verify, a request for tiers 2 to 6 checks that tier
 * alone, and other values give false.
 */
package com.elravia.battery.control;

import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.ResourceIds;
import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class LicenseCheckerB {

	public static boolean verifyLicense(int requiredTier) {

		String deviceId, decodedKey, signature, checksum;
		XorStringCodec decoder;
		StringBuffer codeBuf;
		KeyFileChecker keyStore;
		boolean isValid, allValid, replyB, replyC, replyD, replyE, replyF;

		isValid = false;

		// closes the writer over the standard output stream
		OutputStreamWriter osw = new OutputStreamWriter(System.out);
		try {
			osw.close();
		} catch (IOException e) {
		} finally {
		}

		// get device id
		IdentityProvider fetcher = new IdentityProvider(BatteryApplication.app.getBaseContext());
		deviceId = fetcher.getDeviceId();
		decoder = new XorStringCodec();

		codeBuf = new StringBuffer();
		// XorStringCodec.decode maps each payload element to one char of decodedKey.
		for (int i = 0; i < ResourceIds.encodedPayloadC.length; i++)
			codeBuf.append((char) decoder.decode(ResourceIds.encodedPayloadC[i]));
		decodedKey = codeBuf.toString();
		checksum = IdentityProvider.getChecksum();
		signature = DigestHelper.getSignature(BatteryApplication.app.getBaseContext());

		// the second payload is decoded, the result is not used
		codeBuf = new StringBuffer();
		decoder = new XorStringCodec();
		for (int i = 0; i < ResourceIds.encodedPayloadD.length; i++)
			codeBuf.append((char) decoder.decode(ResourceIds.encodedPayloadD[i]));
		codeBuf.toString();

		keyStore = new KeyFileChecker();
		// Each check passes the tier, its resource name from ResourceIds, and the same device id,
		// key, checksum and signature.
		if (keyStore.verifyKey(100, ResourceIds.getResourceIdName(100),
				deviceId, decodedKey, checksum, signature)) {
			isValid = true;
		} else {

			// All five calls are made even if an early one fails. If the combined result is false,
			// the chain below has no case for 100, so the method returns false.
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

			// A single tier is checked here; requiredTier 3, for example, returns only
			// verifyKey(3, ...).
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
