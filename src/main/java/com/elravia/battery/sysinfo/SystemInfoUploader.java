/*
 * Implements a Runnable that sends device details and CPU frequency settings to a configurable
 * server address in one POST. run builds three key=value fields joined by "&": the device id,
 * general info, and a CPU report, each passed through Codec.encode. It sends them with postRequest
 * and hands the reply text to the listener, if one is set. buildPayload produces the CPU report:
 * it first calls BatteryExec's cpufreqUpdateAll, then writes the name:value pairs gathered by
 * collectCpuParams. The server address is static and shared by all instances, so setServerUrl has
 * to be called before run.
 */
package com.elravia.battery.sysinfo;

import android.content.Context;
import android.util.Log;

import com.common.codec.Codec;
import com.common.device.IdentityProvider;
import com.common.report.UpdateListener;
import com.common.util.StringUtils;
import com.elravia.battery.control.CpuTokenParser;
import com.elravia.battery.pro.BatteryExec;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SystemInfoUploader implements Runnable {

	/**
	 * Empty by default. While it stays empty, postRequest does not connect and the listener
	 * receives an empty reply.
	 */
	public static String serverUrl = "";
	
	private final String logTag = "SystemInfoRunnable";
	
	/**
	 * Optional; when null, the reply is discarded.
	 */
	private UpdateListener callback;
	
	private IdentityProvider infoCollector;
	
    private final String cpuinfoMaxFreqKey = "cpuinfo_max_freq";
    private final String cpuinfoMinFreqKey = "cpuinfo_min_freq";
    private final String scalingAvailableFrequenciesKey = "scaling_available_frequencies";
    private final String scalingAvailableGovernorsKey = "scaling_available_governors";
    private final String scalingDriverKey = "scaling_driver";
    private final String scalingGovernorKey = "scaling_governor";
    private final String scalingMaxFreqKey = "scaling_max_freq";
    private final String scalingMinFreqKey = "scaling_min_freq";
    private final String scheduleKey = "schedule";
	/**
	 * Field names used in the request body that run builds.
	 */
	private String idKey = "id";
	private String infoKey = "info";
	private String dataKey = "data";
	
	
	public SystemInfoUploader(Context context) {
		infoCollector = new IdentityProvider(context);
	}
	
	public static void setServerUrl(String serverUrl) {
		SystemInfoUploader.serverUrl = serverUrl;
	}

	public final void setCallback(UpdateListener callback) {
		this.callback = callback;
	}
	
	@Override
	public final void run() {
	    String body = "";
	    
        StringBuffer sb = new StringBuffer();
        
        try {
        	// Fields are appended in the order id, info, data, giving a body like
        	// id=X&info=Y&data=Z. getBytes here uses the platform's default charset, while
        	// postRequest sends the body as UTF-8.
        	sb.append(idKey).append("=").append(Codec.encode(infoCollector.getDeviceId().getBytes())).append("&");
			sb.append(infoKey).append("=").append(Codec.encode(IdentityProvider.getInfo().getBytes())).append("&");
			sb.append(dataKey).append("=").append(Codec.encode(buildPayload().getBytes()));
			
			// Blocks the calling thread until the reply arrives or a timeout ends the request.
			body = postRequest(serverUrl, sb.toString());
			// Network errors are caught inside postRequest, so the listener then gets an empty or
			// partial reply. An exception while building the fields skips the listener entirely
			// and only reaches the log.
			if (callback != null) {
				callback.onUpdateResult(body, false);
			}
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Exception", e);
        }
	}

    /**
     * Returns the reply with a newline after each line, e.g. reply lines a and b give "a\nb\n". An
     * empty url or body returns "" without connecting.
     */
    private static String postRequest(String url, String body) {
		
		if (StringUtils.isEmpty(body) || StringUtils.isEmpty(url)) {
			return "";
		}
		
        OutputStream out = null;
        InputStream is = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
		
		try {
            URLConnection conn = new URL(url).openConnection();   
            conn.setRequestProperty("User-Agent", "Mozilla/4.0");            
            // Allows one minute (60 000 ms) each for connecting and for reading.
            conn.setConnectTimeout(60 * 1000);   
            conn.setReadTimeout(60 * 1000);   
            // With doOutput set, an HTTP connection sends a POST once its output stream is
            // written.
            conn.setDoOutput(true); // POST  
            
            out = conn.getOutputStream();
            byte[] param = body.getBytes("UTF-8");
            out.write(param, 0, param.length);   
    		
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String temp = reader.readLine();
            while(temp != null) {
            	sb.append(temp);
            	sb.append("\n");
                
            	temp = reader.readLine();
            }
		} catch(Exception e) {
			// Logs the error and returns whatever was read before it.
			Log.e("SystemInfoRunnable", "Exception", e);
		} finally {
		    // Failures while closing are ignored, so the text read so far is still returned.
		    try {
		        if(out != null) out.close();
		        if(reader != null) reader.close();
		        if (is != null) is.close();
		    } catch(Exception e) { }
		}
		
		return sb.toString();
	}
    
    /**
     * Builds the CPU name/value list from BatteryExec's last readings. A numeric reading that
     * throws is replaced by "0", while string readings are added as returned.
     */
    private static List collectCpuParams() {
        List list = new ArrayList();
        
        try {
            list.add(new BasicNameValuePair("cpuinfo_max_freq", String.valueOf(BatteryExec.getInstance().getLastCpuinfoMaxFreq())));
        } catch (Exception e) {

            list.add(new BasicNameValuePair("cpuinfo_max_freq", "0"));
        }
        
        try {
            // cpuinfo_min_freq
            list.add(new BasicNameValuePair("cpuinfo_min_freq", String.valueOf(BatteryExec.getInstance().getLastCpuinfoMinFreq())));
        } catch (Exception e) {
            
            list.add(new BasicNameValuePair("cpuinfo_min_freq", "0"));
        }
        
        // scaling_available_frequencies
        list.add(new BasicNameValuePair("scaling_available_frequencies", BatteryExec.getInstance().getLastScalingAvailableFrequencies()));
        
        // scaling_available_governors
        list.add(new BasicNameValuePair("scaling_available_governors", BatteryExec.getInstance().getLastScalingAvailableGovernors()));
        
        // scaling_driver
        list.add(new BasicNameValuePair("scaling_driver", BatteryExec.getInstance().getLastScalingDriver()));
        
        // scaling_governor
        list.add(new BasicNameValuePair("scaling_governor", BatteryExec.getInstance().getLastScalingGovernor()));
        
        try {
            // scaling_max_freq
            list.add(new BasicNameValuePair("scaling_max_freq", String.valueOf(BatteryExec.getInstance().getLastScalingMaxFreq())));
        } catch (Exception e) {
            
            list.add(new BasicNameValuePair("scaling_max_freq", "0"));
        }
        
        try {
            // scaling_min_freq
            list.add(new BasicNameValuePair("scaling_min_freq", String.valueOf(BatteryExec.getInstance().getLastScalingMinFreq())));
        } catch (Exception e) {
            
            list.add(new BasicNameValuePair("scaling_min_freq", "0"));
        }
        
        // schedule
        String schudleFile = "/sys/block/mmcblk0/queue/scheduler";
        // The scheduler entry is added only when the file exists and yields a non-empty first
        // token.
        File f_schudleFile = new File(schudleFile);
        if (f_schudleFile.exists()) {
            String[] classString = new String[1];
            // readProcFile writes its result into the one-slot array using the CpuTokenParser
            // flags.
            BatteryExec.readProcFile(schudleFile, CpuTokenParser.flags, classString, null, null);
            
            String sch = classString[0];
            if (!StringUtils.isEmpty(sch)) {
                list.add(new BasicNameValuePair("schedule", sch));
            }
        }
        
        return list;
    }
    
    /**
     * The getLast values read afterwards are whatever cpufreqUpdateAll left, e.g. a max frequency
     * of 1500000 becomes the line cpuinfo_max_freq:1500000.
     */
    private static String buildPayload() {
        BatteryExec.getInstance().cpufreqUpdateAll();

        StringBuffer sb = new StringBuffer();
        
        List paramList = collectCpuParams();
        if (paramList != null) {
            Iterator iterator = paramList.iterator();
            while(iterator.hasNext()) {
                NameValuePair pair = (NameValuePair) iterator.next();
                // Writes one line per pair, in name:value form.
                sb.append(pair.getName()).append(":").append(pair.getValue()).append("\n");
            }            
        }
        
        return sb.toString();
    }
}
