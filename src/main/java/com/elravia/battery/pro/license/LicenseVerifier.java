/*
 * Decides whether the device is licensed, for one numbered level or for any level, by asking
 * PaymentKeyStore.verifyKey about each level number together with its resource name. Both methods
 * first build the same inputs: the device id from IdentityProvider, a string made by passing each
 * entry of ResourceIds.encodedPayloadC through XorStringCodec.encodeByte, the payment uid, and
 * DigestHelper's digest of the context. A level-100 key that passes makes either method return
 * true. isLicensedForLevel otherwise checks just the requested level, or all of 2 through 6 when
 * 100 is asked for, while isLicensed returns true if any one level passes. The methods are static
 * and share no state.
 */
package com.elravia.battery.pro.license;

import android.content.Context;

import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;
import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.control.PaymentKeyStore;
import com.elravia.battery.pro.ResourceIds;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class LicenseVerifier
{
  public static boolean isLicensedForLevel(Context context, int level)
  {
	OutputStreamWriter out = new OutputStreamWriter(System.out);
    try
    {
      out.close();
    }
    catch (IOException e)
    {
	}
		// Every verifyKey call below receives these same inputs, recomputed on each call of the
		// method.
		String androidId = new IdentityProvider(context).getDeviceId();
	
	    XorStringCodec codec = new XorStringCodec();
		StringBuffer buffer = new StringBuffer();
	    // One char per encoded byte, each produced by encodeByte, in array order.
	    for (int i = 0; i < ResourceIds.encodedPayloadC.length; i++)
	      buffer.append((char)codec.encodeByte(ResourceIds.encodedPayloadC[i]));
	    String encodedPayloadC = buffer.toString();
	    
		String fullVer = IdentityProvider.getPaymentUid();
		String keyFile = DigestHelper.getDigest(context);
	    
	    StringBuffer codecBuffer = new StringBuffer();
		XorStringCodec xorCodec = new XorStringCodec();
	    for (int j = 0; j <ResourceIds.encodedPayloadD.length; j++)
	    {
	      char key =  (char)xorCodec.encodeByte(ResourceIds.encodedPayloadD[j]);
	      codecBuffer.append(key);
	    }
	    String encodedPayloadD = codecBuffer.toString();
	    
	    PaymentKeyStore KeyStore = new PaymentKeyStore();
	    // Level 100 is checked first because a passing key there answers yes for any requested
	    // level.
	    if (KeyStore.verifyKey(100, ResourceIds.getResourceIdName(100), androidId, encodedPayloadC, fullVer, keyFile))
	    {
			return true;
	    }  
	    else if (level == 100)
	    {
	      // For level 100 without its own key, the five separate levels are all verified before
	      // their results are combined.
	      boolean f1 = KeyStore.verifyKey(2,ResourceIds.getResourceIdName(2), androidId, encodedPayloadC, fullVer, keyFile);
	      boolean f2 = KeyStore.verifyKey(3, ResourceIds.getResourceIdName(3), androidId, encodedPayloadC, fullVer, keyFile);
	      boolean f4 = KeyStore.verifyKey(4,  ResourceIds.getResourceIdName(4), androidId, encodedPayloadC, fullVer, keyFile);
	      boolean f5 = KeyStore.verifyKey(5,  ResourceIds.getResourceIdName(5), androidId, encodedPayloadC, fullVer, keyFile);
		  boolean f6 = KeyStore.verifyKey(6, ResourceIds.getResourceIdName(6), androidId, encodedPayloadC, fullVer, keyFile);
		  
		  // A single failure falls through to the chain below, where 100 has no branch, so the
		  // result is false.
		  if (f1 && f2 && f4 && f5 && f6)
			return true;
		}
		
		// Each of levels 2 to 6 becomes one verifyKey call with that same number.
		if (level == 2)
		{
			return KeyStore.verifyKey(2, ResourceIds.getResourceIdName(2), androidId, encodedPayloadC, fullVer, keyFile);
		}
		else if(level == 3)
		{
			return KeyStore.verifyKey(3, ResourceIds.getResourceIdName(3), androidId, encodedPayloadC, fullVer, keyFile);
		}
		else if(level == 4)
		{
			return KeyStore.verifyKey(4, ResourceIds.getResourceIdName(4), androidId, encodedPayloadC, fullVer, keyFile);
		}
		else if(level == 5)
		{
			return KeyStore.verifyKey(5, ResourceIds.getResourceIdName(5), androidId, encodedPayloadC, fullVer, keyFile);
		}
		else if(level == 6)
		{
			return KeyStore.verifyKey(6, ResourceIds.getResourceIdName(6), androidId, encodedPayloadC, fullVer, keyFile);
		}
		// Any level outside 2 to 6 and 100, such as 0, 1 or 7, is unlicensed.
		return false;
  }

  public static boolean isLicensed(Context context) 
  {	
		OutputStreamWriter out = new OutputStreamWriter(System.out);
	    try
	    {
	      out.close();
	    }
	    catch (IOException e)
	    {
		}
	    
    String androidId = new IdentityProvider(context).getDeviceId();

    XorStringCodec codec = new XorStringCodec();
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < ResourceIds.encodedPayloadC.length; i++)
      buffer.append((char)codec.encodeByte(ResourceIds.encodedPayloadC[i]));
    String encodedPayloadC = buffer.toString();
    
    String fullVer = IdentityProvider.getPaymentUid();
    String keyFile = DigestHelper.getDigest(context);
    
    StringBuffer codecBuffer = new StringBuffer();
	XorStringCodec xorCodec = new XorStringCodec();
    for (int i = 0; i <ResourceIds.encodedPayloadD.length; i++)
    {
      char c =  (char)xorCodec.encodeByte(ResourceIds.encodedPayloadD[i]);
      codecBuffer.append(c);
    }
    String encodedPayloadD = codecBuffer.toString();
    
    PaymentKeyStore localKeyStore = new PaymentKeyStore();
	// The five level checks run before any result is tested, so each method call always makes all
	// six verifyKey calls.
	boolean resultMaxStandby = localKeyStore.verifyKey(2, ResourceIds.getResourceIdName(2), androidId, encodedPayloadC, fullVer, keyFile);
	boolean resultEvaApp = localKeyStore.verifyKey(3, ResourceIds.getResourceIdName(3), androidId, encodedPayloadC, fullVer, keyFile);
    
	boolean resultNoAds = localKeyStore.verifyKey(4, ResourceIds.getResourceIdName(4), androidId, encodedPayloadC, fullVer, keyFile);
    boolean resultNewVer = localKeyStore.verifyKey(5, ResourceIds.getResourceIdName(5), androidId, encodedPayloadC, fullVer, keyFile);
    boolean resultAdHost = localKeyStore.verifyKey(6,ResourceIds.getResourceIdName(6), androidId, encodedPayloadC, fullVer, keyFile);
	
    // Returns true as soon as one check passes; with the results precomputed, the order of these
    // tests does not change the outcome.
    if (localKeyStore.verifyKey(100, ResourceIds.getResourceIdName(100), androidId, encodedPayloadC, fullVer, keyFile))
      return true;
    if (resultAdHost)
      return true;
    if (resultNewVer)
      return true;
    if (resultNoAds)
      return true;
    if (resultEvaApp)
      return true;
    if (resultMaxStandby)
      return true;
    return false;
  }
}
