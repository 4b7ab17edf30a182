/*
 * Decides whether a license of a given type is present by checking keys through PaymentKeyStore.
 * It builds a payload by passing each entry of ResourceIds.encodedPayloadC through XorStringCodec,
 * gathers the device id, payment uid and digest, and passes them to verifyKey together with a
 * resource name for each type. A valid key of type 100 grants every type. Otherwise a request for
 * type 100 succeeds only when keys 2 through 6 all verify, and types 2 to 6 are each checked
 * against their own key.
 */
package com.elravia.battery.control;

import android.content.Context;

import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;
import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.pro.ResourceIds;

public final class LicenseChecker2
{
  public static boolean isLicensed(Context context, int type)
  {
    String deviceId = new IdentityProvider(context).getDeviceId();
    XorStringCodec codec1 = new XorStringCodec();
    StringBuffer buffer1 = new StringBuffer();
    // Each encoded entry becomes one char of the payload string.
    for (int i = 0; i < ResourceIds.encodedPayloadC.length; i++)
      buffer1.append((char)codec1.encodeByte(ResourceIds.encodedPayloadC[i]));
    String payload = buffer1.toString();
    String version = IdentityProvider.getPaymentUid();
    String digest = DigestHelper.getDigest(context);
    StringBuffer buffer2 = new StringBuffer();
    XorStringCodec codec2 = new XorStringCodec();
    for (int j = 0; j < ResourceIds.encodedPayloadD.length; j++)
      buffer2.append((char)codec2.encodeByte(ResourceIds.encodedPayloadD[j]));
    buffer2.toString();
    PaymentKeyStore keyStore = new PaymentKeyStore();
    boolean result;
    // The type 100 key is checked first, whatever type was asked for, so it grants any type.
    if (keyStore.verifyKey(100, ResourceIds.getResourceIdName(100), deviceId, payload, version, digest))
    {
      result = true;
    }
    else
    {
      // Example: type 100 without a valid key 100 returns true only if keys 2, 3, 4, 5 and 6 all
      // verify. If any one fails, control falls through to the checks below; none of them matches
      // 100, so the result is false.
      if (type == 100)
      {
        boolean valid2 = keyStore.verifyKey(2, ResourceIds.getResourceIdName(2), deviceId, payload, version, digest);
        boolean valid3 = keyStore.verifyKey(3, ResourceIds.getResourceIdName(3), deviceId, payload, version, digest);
        boolean valid4 = keyStore.verifyKey(4, ResourceIds.getResourceIdName(4), deviceId, payload, version, digest);
        boolean valid5 = keyStore.verifyKey(5, ResourceIds.getResourceIdName(5), deviceId, payload, version, digest);
        boolean valid6 = keyStore.verifyKey(6, ResourceIds.getResourceIdName(6), deviceId, payload, version, digest);
        if (valid2 && valid3 && valid4 && valid5 && valid6)
          return true;
      }
      // Any type other than 2 through 6 gives false here.
      if (type == 2)
        result = keyStore.verifyKey(2, ResourceIds.getResourceIdName(2), deviceId, payload, version, digest);
      else if (type == 3)
        result = keyStore.verifyKey(3, ResourceIds.getResourceIdName(3), deviceId, payload, version, digest);
      else if (type == 4)
        result = keyStore.verifyKey(4, ResourceIds.getResourceIdName(4), deviceId, payload, version, digest);
      else if (type == 5)
        result = keyStore.verifyKey(5, ResourceIds.getResourceIdName(5), deviceId, payload, version, digest);
      else if (type == 6)
        result = keyStore.verifyKey(6, ResourceIds.getResourceIdName(6), deviceId, payload, version, digest);
      else
        result = false;
    }
    return result;
  }
}
