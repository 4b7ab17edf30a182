/*
 * Decides whether a battery mode is unlocked by checking payment keys against four inputs: the
 * device id, a string decoded from ResourceIds.encodedPayloadC, a payment uid and the app's
 * signature digest. A valid key 100 unlocks any request. Without it, type 100 needs all five keys
 * 2 to 6 to pass, and types 2 to 6 each need only the key with the same number. Any other type is
 * locked.
 */
package com.elravia.battery.format;

import android.content.Context;

import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;
import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.control.PaymentKeyStore;
import com.elravia.battery.pro.ResourceIds;

public final class ActivationChecker {
	
	/**
	 * @param context
	 * @param contentType
	 * @return
	 */
	public static boolean isModePaid(Context context, int contentType){
			
		// All four inputs are gathered once and passed unchanged to every verifyKey call below.
		String deviceIdString = new IdentityProvider(context).getDeviceId();
		
		XorStringCodec xorCoder = new XorStringCodec();
		String tmpCstring = "";
		for(int i =0 ; i<ResourceIds.encodedPayloadC.length; i++) {
			// Each entry is passed through the codec's encodeByte and appended as one char, in
			// array order.
			char tmpc = (char)xorCoder.encodeByte(ResourceIds.encodedPayloadC[i]);			
			tmpCstring = tmpCstring + String.valueOf(tmpc);
		}
		
		String systemIdString = IdentityProvider.getPaymentUid();
		String HexSHA1Signature = DigestHelper.getDigest(context);
		
		// decoded but not used further
		XorStringCodec xorCodeD = new XorStringCodec();
		String tmpDCstring = "";
		for(int j =0 ; j<ResourceIds.encodedPayloadD.length; j++) {
			char tmpDc = (char)xorCodeD.encodeByte(ResourceIds.encodedPayloadD[j]);			
			tmpDCstring = tmpDCstring + String.valueOf(tmpDc);
		}
        PaymentKeyStore keyStore = new PaymentKeyStore();
        boolean isValidKey = false;
        isValidKey = keyStore.verifyKey(100, 
        		ResourceIds.getResourceIdName(100), 
        		deviceIdString, 
        		tmpCstring, 
        		systemIdString, 
        		HexSHA1Signature);
        // A valid key 100 returns true before any per-mode key is checked, whatever contentType
        // is.
        if(isValidKey) {
        	return true;
        } else {
        	
        	if(contentType == 100) {
        		// All five verifyKey calls run before the combined test, so no check is skipped
        		// early. If any fails, control falls into the chain below, which has no branch for
        		// 100 and returns false.
        		boolean validXKey = keyStore.verifyKey(2, 
        				ResourceIds.getResourceIdName(2), 
        				deviceIdString, 
        				tmpCstring, 
        				systemIdString, 
        				HexSHA1Signature);
        		boolean validYKey = keyStore.verifyKey(3,
        				ResourceIds.getResourceIdName(3), 
               		 	deviceIdString, 
               		 	tmpCstring, 
               		 	systemIdString, 
               		 	HexSHA1Signature);
        		boolean validZKey = keyStore.verifyKey(4, 
        				ResourceIds.getResourceIdName(4), 
        				deviceIdString, 
        				tmpCstring, 
        				systemIdString, 
        				HexSHA1Signature);
        		boolean validAAKey = keyStore.verifyKey(5, 
        				ResourceIds.getResourceIdName(5), 
        				deviceIdString, 
        				tmpCstring,
        				systemIdString, 
        				HexSHA1Signature);
        		boolean validBBKey = keyStore.verifyKey(6, 
        				ResourceIds.getResourceIdName(6), 
        				deviceIdString, 
        				tmpCstring,
        				systemIdString, 
        				HexSHA1Signature);
        		if(validXKey && validYKey && validZKey 
        				&& validAAKey && validBBKey) {
        			return true;
        		}
        	}
        	
        	// Types map one-to-one to key numbers. For example, contentType 4 passes only when key
        	// 4 verifies.
        	if(contentType == 2) {
        		return keyStore.verifyKey(2, 
        			ResourceIds.getResourceIdName(2), 
        			 deviceIdString, 
        			 tmpCstring, 
        			 systemIdString, 
        			 HexSHA1Signature);
        	} else if(contentType == 3) {
        		return keyStore.verifyKey(3,
        			 ResourceIds.getResourceIdName(3),
           		 	 deviceIdString, 
           		 	 tmpCstring, 
           		 	 systemIdString, 
           		 	 HexSHA1Signature);
        	}else if(contentType == 4) {
        		return keyStore.verifyKey(4, 
        			 ResourceIds.getResourceIdName(4), 
        			 deviceIdString, 
        			 tmpCstring, 
        			 systemIdString, 
        			 HexSHA1Signature);
        	}else if(contentType == 5) {
        		return keyStore.verifyKey(5, 
        			 ResourceIds.getResourceIdName(5), 
        			 deviceIdString, 
        			 tmpCstring, 
        			 systemIdString, 
        			 HexSHA1Signature);
        	}else if(contentType == 6) {
        		return keyStore.verifyKey(6, 
        			 ResourceIds.getResourceIdName(6), 
        			 deviceIdString, 
        			 tmpCstring, 
        			 systemIdString, 
        			 HexSHA1Signature);
        	}else {
        		// Reached for unknown types and for type 100 when at least one of keys 2 to 6
        		// failed.
        		return false;
        	}
			
		}
		
	}

}
