package com.elravia.battery.control;

import android.os.Environment;

import com.common.util.StringUtils;
import com.elravia.battery.codec.XorStringCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class PaymentKeyStore {
	private final String powerSaveKeyFile = "powersavepaypro.key";
	private final String standbyKeyFile = "standbypaypro.key";
	private final String dailyKeyFile = "dailypaypro.key";
	private final String customKeyFile = "custompaypro.key";
	private final String gameVideoKeyFile = "gamevideopaypro.key";
	private final String specialKeyFile = "specialspaypro.key";
	private final byte KEYFILE_VERSION = 1;
	
	private String keyDirectory;
	
	public PaymentKeyStore(){
		File infoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "onebatterypro");
		keyDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "onebatterypro" + File.separator +"key";
		File keyFileDir = new File(keyDirectory);
		if(!infoDir.exists()){
			try{
				infoDir.mkdir();
			}catch (Exception e) {
			}
		}
		if (!keyFileDir.isDirectory()) {
			try{
				if(!keyFileDir.mkdirs()){
					keyFileDir.mkdirs();
				}
			}catch(Exception e){
				
			}
		}
	}
	
	public final String getKeyDirectory() {
		return keyDirectory;
	}

	public final boolean verifyKey(int mode, String payVerison1, String payVersion, String paymentId, String paymentUid, String paymentMac){
		OutputStreamWriter oOutput_FileWriter = new OutputStreamWriter(System.out);
		try {
			oOutput_FileWriter.close();
		} catch (IOException e) {

		}finally {
		}
		
		if(verifyKeyFile(100, payVerison1, payVersion, paymentId, paymentUid, paymentMac)){
			return true;
		}
		
		if (verifyKeyFile(mode, payVerison1, payVersion, paymentId, paymentUid, paymentMac)) {
			return true;
		}
		return false;
	}
	
	public static String readKeyValue(File keyFile){
		String keyValue = "";
		if (keyFile == null) {
			return keyValue;
		}
		
		OutputStreamWriter oOutput_FileWriter = new OutputStreamWriter(System.out);
		try {
			oOutput_FileWriter.close();
		} catch (IOException e) {

		}finally {
		}
		
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(keyFile));
			XorStringCodec xorStringCodec = new XorStringCodec();
			int tlv_id = XorStringCodec.readInt(dis);
			int version = 0;
			if (tlv_id == 1) {
				version = XorStringCodec.readInt(dis);
			}
			
			if(version == 0){
				return keyValue;
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 2) {
				xorStringCodec.readString(dis);
			}			
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 3) {
				xorStringCodec.readString(dis);
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 4) {
				keyValue = xorStringCodec.readString(dis);
			}
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return keyValue;
	}
	
	public static String readKeyParams(File keyFile){
		String params = "";
		if (keyFile == null) {
			return params;
		}
		
		OutputStreamWriter oOutput_FileWriter = new OutputStreamWriter(System.out);
		try {
			oOutput_FileWriter.close();
		} catch (IOException e) {

		}finally {
		}
		
		DataInputStream dis = null;
		String paymentType = "";
		String paymentId = "";
		String paymentUid = "";
		String paymentMac = "";
		try {
			dis = new DataInputStream(new FileInputStream(keyFile));
			XorStringCodec xorStringCodec = new XorStringCodec();
			int tlv_id = XorStringCodec.readInt(dis);
			int version = 0;
			if (tlv_id == 1) {
				version = XorStringCodec.readInt(dis);
			}
			
			if(version == 0){
				return params;
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 2) {
				xorStringCodec.readString(dis);
			}			
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 3) {
				xorStringCodec.readString(dis);
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 4) {
				paymentType = xorStringCodec.readString(dis);
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 5) {
				xorStringCodec.readString(dis);
			}			
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 6) {
				paymentId = xorStringCodec.readString(dis);
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 7) {
				paymentUid = xorStringCodec.readString(dis);
			}			
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 8) {
				xorStringCodec.readString(dis);
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 9) {
				xorStringCodec.readString(dis);
			}
			
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 10) {
				paymentMac = xorStringCodec.readString(dis);
			}
			
			if(paymentId == null){
				paymentId = "";
			}
			
			if(paymentMac == null){
				paymentMac = "";
			}
			
			if(paymentUid == null){
				paymentUid = "";
			}
			
			if(paymentType == null){
				paymentType = "";
			}
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
		
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("KeyID=").append(paymentType).append("&");
		sBuffer.append("Payment_ID=").append(paymentId).append("&");
		sBuffer.append("Payment_UID=").append(paymentUid).append("&");
		sBuffer.append("Payment_Mac=").append(paymentMac);
		params = sBuffer.toString();
		return params;
	}
	
	private boolean verifyKeyFile(int mode, String payVerison1, String payVersion, String paymentId, String paymentUid, String paymentMac){
		
		OutputStreamWriter oOutput_FileWriter = new OutputStreamWriter(System.out);
		try {
			oOutput_FileWriter.close();
		} catch (IOException e) {

		}finally {
		}
		
		if(mode == 100){
			payVerison1 = "2131296410";
		}
		
		File keyFile = new File(keyDirectory, getKeyFileName(mode));
		if (!keyFile.exists()) {
			return false;
		}

		DataInputStream dis = null;
		String pay1 = "";
		String pay2 = "";
		String pay3 = "";
		String pay4 = "";
		String payId = "";
		String payBack = "";
		String pay5 = "";
		String pay6 = "";
		String pay7 = "";
		try {
			dis = new DataInputStream(new FileInputStream(keyFile));

			XorStringCodec xorStringCodec = new XorStringCodec();
			int tlv_id = XorStringCodec.readInt(dis);
			int version = 0;
			if (tlv_id == 1) {
				version = XorStringCodec.readInt(dis);
			}

			if (version == 0) {
				return false;
			}

			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 2) {
				payId = xorStringCodec.readString(dis);
			}
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 3) {
				pay1 = xorStringCodec.readString(dis);
			}
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 4) {
				pay2 = xorStringCodec.readString(dis);
			}

			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 5) {
				pay3 = xorStringCodec.readString(dis);
			}

			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 6) {
				pay4 = xorStringCodec.readString(dis);
			}

			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 7) {
				payBack = xorStringCodec.readString(dis);
			}

			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 8) {
				pay5 = xorStringCodec.readString(dis);
			} else {
				pay5 = "";
			}

			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 9) {
				pay6 = xorStringCodec.readString(dis);
			} else {
				pay6 = "";
			}
			tlv_id = XorStringCodec.readInt(dis);
			if (tlv_id == 10) {
				pay7 = xorStringCodec.readString(dis);
			} else {
				pay7 = "";
			}
		} catch (Exception e) {

		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// the fields read so far decide the result, also when reading stopped early
			if(!(!StringUtils.isEmpty(pay5) && !StringUtils.isEmpty(pay1) && !StringUtils.isEmpty(pay2) && !StringUtils.isEmpty(pay3) && !StringUtils.isEmpty(pay3))){
				return false;
			}
			
			if(!StringUtils.isEmpty(pay5) && !StringUtils.isEmpty(pay1) && !StringUtils.isEmpty(pay3) && !StringUtils.isEmpty(pay6) && !StringUtils.isEmpty(payId)
					&& pay1.equals(payVerison1) && payId.equals(paymentId)){
				if(!StringUtils.isEmpty(pay4) && pay4.equals(payVersion)){
					return true;
				}
				if(!StringUtils.isEmpty(payBack) && payBack.equals(paymentUid)){
					return true;
				}
				if(!StringUtils.isEmpty(pay7) && pay7.equalsIgnoreCase(paymentMac)){
					return true;
				}
			}
		}
		return false;
	}

	public final void writeKeyFile(int mode, String payVerison1, String payVersion, String paymentId, String paymentUid, String paymentMac, String pay6, String pay7, String paymentType1, String paymentType2){
		OutputStreamWriter oOutput_FileWriter = new OutputStreamWriter(System.out);
		try {
			oOutput_FileWriter.close();
		} catch (IOException e) {

		}finally {
		}
		
		if(paymentId == null){
			paymentId = "";
		}
		
		if(paymentUid == null){
			paymentUid = "";
		}
		
		if(paymentMac == null){
			paymentMac = "";
		}
		
		if(pay6 == null){
			pay6 = "";
		}
		
		File keyFile = new File(keyDirectory, getKeyFileName(mode));
		DataOutputStream writer = null;
		try {
			writer = new DataOutputStream(new FileOutputStream(keyFile));

			XorStringCodec xorStringCodec = new XorStringCodec();
			XorStringCodec.writeInt(writer, 1); //标志符
			XorStringCodec.writeInt(writer, 1); //版本

			XorStringCodec.writeInt(writer, 2); // 支付Uid 标志符
			xorStringCodec.writeString(writer, paymentUid); // 支付uid
			XorStringCodec.writeInt(writer, 3);
			xorStringCodec.writeString(writer, payVerison1);
			
			XorStringCodec.writeInt(writer, 4);
			xorStringCodec.writeString(writer, payVersion);
			XorStringCodec.writeInt(writer, 5); //标志符
			xorStringCodec.writeString(writer, pay6);
			
			XorStringCodec.writeInt(writer, 6); // 支付ID 标志符
			xorStringCodec.writeString(writer, paymentId); // 支付ID
			XorStringCodec.writeInt(writer, 7); // 支付mac 标志符
			xorStringCodec.writeString(writer, paymentMac); // 支付mac
			
			XorStringCodec.writeInt(writer, 8);
			xorStringCodec.writeString(writer, pay7);
			XorStringCodec.writeInt(writer, 9);
			xorStringCodec.writeString(writer, paymentType1);
			
			XorStringCodec.writeInt(writer, 10);
			xorStringCodec.writeString(writer, paymentType2);
		} catch (Exception e) {

		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static String getKeyFileName(int keyType) {
		String keyName = null;
		switch (keyType) {
		case 2:
			keyName = "powersavepaypro.key";
			break;
		case 3:
			keyName = "gamevideopaypro.key";
			break;
		case 4:
			keyName = "dailypaypro.key";
			break;
		case 5:
			keyName = "standbypaypro.key";
			break;
		case 6:
			keyName = "custompaypro.key";
			break;
		case 100:
			keyName = "specialspaypro.key";
			break;
		default:
			keyName = "powersavepaypro.key";
			break;
		}
		return keyName;
	}
}
