/*
 * Determines tier entitlement through a PaymentKeyStore. It feeds the store the device id, a key
 * string decoded from ResourceIds.encodedPayloadC, IdentityProvider.getChecksum and
 * DigestHelper.getSignature. When the tier-100 key verifies, the answer is true for any request.
 * Otherwise a request for 100 requires tiers 2 through 6 all to verify, a request for tiers 2 to 6
 * tests only that tier, and any other number yields false.
 */
package com.elravia.battery.control;

import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.ResourceIds;
import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class LicenseCheckerC {
	public static StatusListener listener;

	public static boolean verifyLicense(int requiredTier) {

		String deviceId, decodedKey, signature, checksum;
		XorStringCodec decoder;
		StringBuffer codeBuf;
		PaymentKeyStore keyStore;
		boolean isValid, supportedKey, replyB, replyC, replyD, replyE, replyF;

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
		// One char of decodedKey is produced per payload element by XorStringCodec.decode.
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

		keyStore = new PaymentKeyStore();
		// verifyKey always receives the tier, its ResourceIds name, and the same four strings.
		if (keyStore.verifyKey(100, ResourceIds.getResourceIdName(100),
				deviceId, decodedKey, checksum, signature)) {
			isValid = true;
		} else {

			// Each of the five checks runs regardless of the others. Unless all pass, the chain
			// below finds no branch for 100 and false is returned.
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

				supportedKey = replyB && replyC && replyD && replyE && replyF;
				if (supportedKey) {
					isValid = true;
					return isValid;
				}
			}

			// Just the requested tier is verified; requiredTier 6, for example, returns
			// verifyKey(6, ...) alone.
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
