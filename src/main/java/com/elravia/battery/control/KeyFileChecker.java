/*
 * Checks whether a key file on external storage unlocks a feature for the current device and user.
 * The constructor prepares the key directory. verifyKey asks verifyKeyFile to try the fixed code
 * 100 and then the caller's code. verifyKeyFile picks a file name from that code, reads tagged
 * fields with XorStringCodec and compares them with the caller's identity strings.
 */
package com.elravia.battery.control;

import android.os.Environment;

import com.elravia.battery.codec.XorStringCodec;
import com.common.util.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class KeyFileChecker {

    private final byte keyVersion = 1;

    /**
     * Absolute path of the key subdirectory under external storage, set once in the constructor
     * and used as the parent of every key file.
     */
    private String keyDirectory;

    private final String powerSaveKeyName = "powersavepaypro.key";

    private final String standbyKeyName = "standbypaypro.key";

    private final String dailyKeyName = "dailypaypro.key";

    private final String customKeyName = "custompaypro.key";

    private final String gameVideoKeyName = "gamevideopaypro.key";

    private final String specialsKeyName = "specialspaypro.key";

    /**
     * Creates the parent folder and then the key folder; failures are swallowed, so a missing
     * directory only shows up later as keyFile.exists() returning false.
     */
    public KeyFileChecker() {
		final File commonDirFile = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "onebatterypro");
		keyDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() +
				File.separator + "onebatterypro" + File.separator + "key";
		final File keysDirFile = new File(keyDirectory);
		if (!commonDirFile.exists()) {
			try {
				commonDirFile.mkdir();
			} catch (Exception ignored) {
			}
		}
		if (!keysDirFile.isDirectory()) {
			try {
				// mkdirs is called a second time only when the first call reports false, and the
				// result of that retry is not checked.
				final boolean succes = keysDirFile.mkdirs();
				if (!succes) {
					keysDirFile.mkdirs();
				}
			} catch (Exception ignored) {
			}
		}
	}
    
    /**
     * Returns true as soon as the code-100 key file passes; otherwise it tries the file chosen by
     * customDayLong, and both calls get the same identity arguments.
     */
    public final boolean verifyKey(int customDayLong, String uniqueDeviceID, String userIdEmail, String operationalDeviceID,
                                   String operationalBuild, String operationalDeviceModel) {
    	boolean key = verifyKeyFile(100, uniqueDeviceID, userIdEmail, operationalDeviceID, operationalBuild, operationalDeviceModel);
    	if (key) {
    		return true;
    	}
    	key = verifyKeyFile(customDayLong, uniqueDeviceID, userIdEmail, operationalDeviceID, operationalBuild, operationalDeviceModel);
    	if (key) {
    		return true;
    	}
    	
		return false;
	}

	private boolean verifyKeyFile(int dayLong, String uniqueDeviceID, String userIdEmail, String operationalDeviceID,
			String operationalBuild, String operationalDeviceModel) {

		String IDFile = "";
		String keyEmail = "";
		String keyDeviceID = "";
		String keybuild = "";
		String keyModel = "";
		String keyDailyMode = "";
		String keyCustomMode = "";
		String keyGameVideoMode = "";
		String keyStandbyMode = "";
		
		// For code 100 the caller's uniqueDeviceID is replaced by a fixed value before comparison,
		// so that file is matched against a constant instead of the passed argument.
		if (dayLong == 100) {
			uniqueDeviceID = "2131296410";
		}

		String KeyPath = keyDirectory;
		String KeyFile = "";
	  // Maps the code to a file name: 100 specials, 2 power save, 5 standby, 4 daily, 6 custom and
	  // 3 game/video; any other code, such as 7, falls back to the power save file.
	  switch (dayLong) {
	  	case 100:
	  		KeyFile = specialsKeyName;
	  		break;
	    case 2:
	      KeyFile = powerSaveKeyName;
	      break;
	    case 5:
	      KeyFile = standbyKeyName;
	      break;
	    case 4:
	      KeyFile = dailyKeyName;
	      break;
	    case 6:
	      KeyFile = customKeyName;
	      break;
	    case 3:
	      KeyFile = gameVideoKeyName;
	      break;
	    default:
	    	KeyFile = powerSaveKeyName;
	    	break;
	  }
	  File keyFile = new File(KeyPath, KeyFile);
	  if (!keyFile.exists()) {
		  return false;
	  }
	  DataInputStream dataInputStream = null;	
		try {
			FileInputStream fileInputStream = new FileInputStream(keyFile);
	      	dataInputStream = new DataInputStream(fileInputStream);		
			XorStringCodec xorStringCodec = new XorStringCodec();
			int version = 0;
			// The file is a sequence of int tags, each followed by a value: tag 1 with an int
			// version, then tags 2 to 10 with strings. A tag int is consumed even when it does not
			// match, so the fields must appear in this order.
			if ( XorStringCodec.readInt(dataInputStream) == 1) {
				version = XorStringCodec.readInt(dataInputStream);				
			}
			
			// A missing tag 1 or a version of 0 rejects the file.
			if (version == 0) {
				return false;
			}

			if ( XorStringCodec.readInt(dataInputStream) == 2) {
				IDFile = xorStringCodec.readString(dataInputStream); 
			}
          
			if ( XorStringCodec.readInt(dataInputStream) == 3) {
				keyEmail = xorStringCodec.readString(dataInputStream); 
			}
			if ( XorStringCodec.readInt(dataInputStream) == 4) {
				keyDeviceID = xorStringCodec.readString(dataInputStream); 
			}		
			if ( XorStringCodec.readInt(dataInputStream) == 5) {
				keybuild = xorStringCodec.readString(dataInputStream); 
			}			
			if ( XorStringCodec.readInt(dataInputStream) == 6) {
				keyModel = xorStringCodec.readString(dataInputStream); 
			}		
			if ( XorStringCodec.readInt(dataInputStream) == 7) {
				keyDailyMode = xorStringCodec.readString(dataInputStream); 
			}			
			if ( XorStringCodec.readInt(dataInputStream) == 8) {
				keyCustomMode = xorStringCodec.readString(dataInputStream); 
			}	
			if ( XorStringCodec.readInt(dataInputStream) == 9) {
				keyGameVideoMode = xorStringCodec.readString(dataInputStream); 
			}					
			if ( XorStringCodec.readInt(dataInputStream) == 10) {
				keyStandbyMode = xorStringCodec.readString(dataInputStream); 
			}				
			
        } catch (Exception ignored) {
        } finally {
      	  // Any exception during reading is ignored, so fields read so far are kept and the rest
      	  // stay empty, and the checks below then decide the result.
      	  if (dataInputStream != null) {
      		  try {
      			  dataInputStream.close();
      		  } catch (IOException e) {
      			  e.printStackTrace();
      		  }
      	  }

			// the check runs on every path, including after a failed read
			if (StringUtils.isEmpty(keyCustomMode)
					|| StringUtils.isEmpty(keyEmail)
					|| StringUtils.isEmpty(keyDeviceID)
					|| StringUtils.isEmpty(keybuild)
					|| StringUtils.isEmpty(keybuild)) {
		        return false;
		    }
			// Acceptance needs keyEmail equal to uniqueDeviceID and IDFile equal to
			// operationalDeviceID, plus any one of the three matches below; for example, a
			// matching keyModel alone is enough even when keyDailyMode and keyStandbyMode are
			// empty.
			if (!StringUtils.isEmpty(keyCustomMode)
					&& !StringUtils.isEmpty(keyEmail)
					&& !StringUtils.isEmpty(keybuild)
					&& !StringUtils.isEmpty(keyGameVideoMode)
					&& !StringUtils.isEmpty(IDFile)
					&& keyEmail.equals(uniqueDeviceID)
		        		&& IDFile.equals(operationalDeviceID)) {
				if (!StringUtils.isEmpty(keyModel) &&
					keyModel.equals(userIdEmail)) {
					return true;
				}
				if (!StringUtils.isEmpty(keyDailyMode) &&
					keyDailyMode.equals(operationalBuild)) {
					return true;
				}
				// Only this comparison ignores case.
				if (!StringUtils.isEmpty(keyStandbyMode) &&
					keyStandbyMode.equalsIgnoreCase(operationalDeviceModel)) {
					return true;
				}
			}
        }
					
		return false;
	}

	  
}
