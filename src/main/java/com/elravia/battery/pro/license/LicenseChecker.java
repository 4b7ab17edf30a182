/*
 * Answers whether the device holds a valid license, either for one numbered level or for any
 * level, by asking KeyFileChecker.verifyKey about each level. Both methods first gather the same
 * inputs: the device id, a string built by passing each entry of ResourceIds.encodedPayloadC
 * through XorStringCodec.encodeByte, the payment uid, and DigestHelper's digest for the context. A
 * passing level-100 key makes both methods return true. Otherwise isLicensedForLevel checks only
 * the requested level, or for 100 requires all of levels 2 through 6, while isLicensed accepts any
 * single passing level. Both methods are static and keep no state between calls.
 */
package com.elravia.battery.pro.license;

import android.content.Context;

import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;
import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.control.KeyFileChecker;
import com.elravia.battery.pro.ResourceIds;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class LicenseChecker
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
    // These inputs are rebuilt on every call and passed unchanged to each verifyKey call below.
    String androidId = new IdentityProvider(context).getDeviceId();

    XorStringCodec codec = new XorStringCodec();
	StringBuffer buffer = new StringBuffer();
    // Each encoded byte goes through encodeByte and is appended as one char, so the string is as
    // long as the array.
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
    
    KeyFileChecker checker = new KeyFileChecker();
    // A valid level-100 key grants every level, so it is checked before the requested one.
    if (checker.verifyKey(100, ResourceIds.getResourceIdName(100), androidId, encodedPayloadC, fullVer, keyFile))
    {
		return true;
    }  
    else if (level == 100)
    {
      // All five calls run before the test, so every level from 2 through 6 is verified even after
      // an earlier one fails.
      boolean f1 = checker.verifyKey(2, 
				ResourceIds.getResourceIdName(2), androidId, encodedPayloadC, fullVer, keyFile);
      boolean f2 = checker.verifyKey(3,
	  			ResourceIds.getResourceIdName(3), androidId, encodedPayloadC, fullVer, keyFile);
     	boolean f4 = checker.verifyKey(4, 
					ResourceIds.getResourceIdName(4), androidId, encodedPayloadC, fullVer, keyFile);
     	boolean f5 = checker.verifyKey(5, 
					ResourceIds.getResourceIdName(5), androidId, encodedPayloadC, fullVer, keyFile);
     	boolean f6 = checker.verifyKey(6, 
					ResourceIds.getResourceIdName(6), androidId, encodedPayloadC, fullVer, keyFile);
		
	  // If any of them fails, control falls into the chain below, which has no branch for 100, so
	  // the method ends with false.
	  if (f1 && f2 && f4  && f5 && f6 )
		return true;
	}
	
	// Levels 2 to 6 each map to one verifyKey call with the same number; any other level,
	// including 0 or negatives, reaches the final false.
	if(level==2)
	{
		return checker.verifyKey(2, ResourceIds.getResourceIdName(2), androidId, encodedPayloadC, fullVer, keyFile);
	}
	else if(level==3)
	{
		return checker.verifyKey(3, ResourceIds.getResourceIdName(3), androidId, encodedPayloadC, fullVer, keyFile);
	}
	else if(level==4)
	{
		return checker.verifyKey(4, ResourceIds.getResourceIdName(4), androidId, encodedPayloadC, fullVer, keyFile);
	}
	else if(level ==5)
	{
		return checker.verifyKey(5, ResourceIds.getResourceIdName(5), androidId, encodedPayloadC, fullVer, keyFile);
	}
	else if(level ==6)
	{
		return checker.verifyKey(6, ResourceIds.getResourceIdName(6), androidId, encodedPayloadC, fullVer, keyFile);
	}
	
		return false;
  }

  public static boolean isLicensed(Context context) {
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
    
    KeyFileChecker checker = new KeyFileChecker();
	// All five levels are verified before the result is decided, and the level-100 check then runs
	// as a sixth call.
	boolean resultMaxStandby = checker.verifyKey(2, ResourceIds.getResourceIdName(2), androidId, encodedPayloadC, fullVer, keyFile);
	boolean resultEvaApp = checker.verifyKey(3, ResourceIds.getResourceIdName(3), androidId, encodedPayloadC, fullVer, keyFile);
    
	boolean resultNoAds = checker.verifyKey(4, ResourceIds.getResourceIdName(4), androidId, encodedPayloadC, fullVer, keyFile);
    boolean resultNewVer = checker.verifyKey(5, ResourceIds.getResourceIdName(5), androidId, encodedPayloadC, fullVer, keyFile);
    boolean resultAdHost = checker.verifyKey(6,ResourceIds.getResourceIdName(6), androidId, encodedPayloadC, fullVer, keyFile);
	
    // One passing key is enough; because the five results are already computed, the order of the
    // tests below does not change the answer.
    if (checker.verifyKey(100, ResourceIds.getResourceIdName(100), androidId, encodedPayloadC, fullVer, keyFile))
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
