/*
 * Tracks Wi-Fi state for the native game. initHandler stores a context, and once
 * ArcaneJniManager.setWifiHandler sends the first message, networkRSSIHandler polls the Wi-Fi
 * connection, maps its RSSI to a level from 0 to 4 with getWifiState and reports changes through
 * ArcaneJniManager.setWifiState. Static fields hold the context, the last reported level and an
 * optional Wi-Fi lock. The other helpers query connectivity, hold or release the lock, toggle
 * Wi-Fi and join an access point by SSID.
 */
package com.fenvilia.skytombstone.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

public class NetworkManager
{

	/**
	 * Null until initHandler runs; the handler's system-service lookups throw while it is null.
	 */
	private static android.content.Context arcaneRef;
	/**
	 * Not assigned in this class, so unless set elsewhere it holds 0; it is reported as the level
	 * whenever Wi-Fi is not connected.
	 */
	static int SIGNAL_RSSI_STATE;

    static WifiManager.WifiLock wifiLock;
    static WifiInfo wifiInfo;
    /**
     * Last reported level; because it starts at 0, a first reading of 0 is not reported.
     */
    static int WIFI_RSSI_STATE;
    
    // Polls the Wi-Fi signal level every 2 seconds and reports changes
    static Handler networkRSSIHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	try
        	{
		        ConnectivityManager cm = (ConnectivityManager)arcaneRef.getSystemService(Context.CONNECTIVITY_SERVICE);
		        if(cm != null)
		        {
			        // Checks only the Wi-Fi network, not whichever network is active.
			        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(activeNetwork != null)
					{
			            if (activeNetwork.isConnected())
			            {
			            	WifiManager wifi = (WifiManager)arcaneRef.getSystemService(Context.WIFI_SERVICE);
							if(wifi != null)
							{
								WifiInfo info = wifi.getConnectionInfo();
								if(info != null)
								{
									int rssiState = getWifiState(info.getRssi());
									// Reports only on a change; for example, RSSI moving from -60
									// to -75 changes the level from 3 to 2 and reports 2.
									if (WIFI_RSSI_STATE != rssiState)
									{
										ArcaneJniManager.setWifiState(rssiState);
									}
									WIFI_RSSI_STATE = rssiState;
								}
							}
			            }
			        	else
			        	{
			        		// While Wi-Fi is disconnected, this report is sent on every poll, not
			        		// only on a change.
			        		ArcaneJniManager.setWifiState(SIGNAL_RSSI_STATE);
			        		WIFI_RSSI_STATE = SIGNAL_RSSI_STATE;
			        	}
					}
		        }
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
	        // Rescheduled even after an exception, such as arcaneRef still being null, so once
	        // started the loop never stops.
	        networkRSSIHandler.sendEmptyMessageDelayed(0, 2000);
        }
    };

    /**
     * Must run before polling starts; wifiInfo is cached here, while the handler fetches fresh
     * connection info on each poll.
     */
    public static void initHandler(android.content.Context ref)
    {
        arcaneRef = ref;
        WifiManager wifi = (WifiManager)ref.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifi.getConnectionInfo();
    }

	public static boolean isConnectNetwork(android.content.Context context)
	{
		// Always true, without looking at the context.
		return true;
    }

    /**
     * Gives the same result as isWifiConnect: true only when the Wi-Fi network info exists and is
     * connected. A null context is caught and gives false.
     */
    public static boolean isConnectWifi(android.content.Context context)
    {
    	boolean result = false;
    	try
    	{
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	
	    	if(connectivityManager != null)
	    	{		
				NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(activeNetwork != null)
				{
					result = activeNetwork.isConnected();
				}
	    	}
    	}
    	catch(NullPointerException e)
    	{
    		result = false;
    	}
    	
    	return result;
    }

    public static void acquireWifiLock(android.content.Context context)
    {
        // Creates and acquires the lock only once; later calls do nothing until realeseWifiLock
        // clears it.
        if (wifiLock == null)
        {
		    android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager)context.getSystemService(android.content.Context.WIFI_SERVICE);
		    wifiLock = wm.createWifiLock("wifilock");
		    // With reference counting, the lock is held until release has been called as many
		    // times as acquire; here each is called once.
		    wifiLock.setReferenceCounted(true);
		    wifiLock.acquire();
        }
    }
    
    public static void realeseWifiLock(android.content.Context context)
    {
    	if (wifiLock != null)
        {
	    	wifiLock.release();
	    	// Cleared so the next acquireWifiLock builds a new lock.
	    	wifiLock = null;
	    }
    }

    public static boolean isWifiConnect(android.content.Context context)
    {
        boolean result = false;
    	try
    	{
			ConnectivityManager connectivityManager = (ConnectivityManager)(context.getSystemService(Context.CONNECTIVITY_SERVICE));
	    	
	    	if(connectivityManager != null)
	    	{		
				NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if(activeNetwork != null && activeNetwork.isConnected())
				{
					result = true;
				}
	    	}
    	}
    	catch(NullPointerException e)
    	{
    		result = false;
    	}
        
        return result;
    }

    public void toggleWiFi(android.content.Context context, boolean status)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Acts only when the requested state differs from the current one.
        if (status == true && !wifiManager.isWifiEnabled())
        {
            wifiManager.setWifiEnabled(true);
        }
        else if (status == false && wifiManager.isWifiEnabled())
        {
            wifiManager.setWifiEnabled(false);
        }
    }

    public String getScanResultSecurity(ScanResult scanResult)
    {
        final String cap = scanResult.capabilities;
        final String[] securityModes = { "WEP", "PSK", "EAP" };
        // Walks the array backwards, so EAP wins over PSK and PSK wins over WEP;
        // "[WPA-EAP-CCMP][WPA2-PSK-CCMP]" gives "EAP", and capabilities containing none of the
        // three give "OPEN".
        for (int i = securityModes.length - 1; i >= 0; i--)
        {
            if (cap.contains(securityModes[i]))
            {
                return securityModes[i];
            }
        }
        return "OPEN";
    }

    public void connectToAP(android.content.Context context, String networkSSID, String networkPass)
    {
        // One configuration object is reused for every scan result whose SSID matches.
        WifiConfiguration conf = new WifiConfiguration();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wifiManager.getScanResults())
        {
            if (result.SSID.equals(networkSSID))
            {
                String securityMode = getScanResultSecurity(result);
                if (securityMode.equalsIgnoreCase("OPEN"))
                {
                    // WifiConfiguration expects the SSID and keys in double quotes.
                    conf.SSID = "\"" + networkSSID + "\"";
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiManager.enableNetwork(wifiManager.addNetwork(conf), true);
                    wifiManager.setWifiEnabled(true);
                    continue;
                }
                else if (securityMode.equalsIgnoreCase("WEP"))
                {
                    conf.SSID = "\"" + networkSSID + "\"";
                    conf.wepKeys[0] = "\"" + networkPass + "\"";
                    conf.wepTxKeyIndex = 0;
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiManager.enableNetwork(wifiManager.addNetwork(conf), true);
                    wifiManager.setWifiEnabled(true);
                    continue;
                }
                // Any mode other than OPEN and WEP, EAP included, is set up as a WPA/WPA2
                // pre-shared key network.
                conf.SSID = "\"" + networkSSID + "\"";
                conf.preSharedKey = "\"" + networkPass + "\"";
                conf.hiddenSSID = true;
                conf.status = WifiConfiguration.Status.ENABLED;
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiManager.enableNetwork(wifiManager.addNetwork(conf), true);
                wifiManager.saveConfiguration();
                wifiManager.setWifiEnabled(true);
            }
        }
    }

	/**
	 * Maps RSSI in dBm to 0–4: -50 gives 4, -60 gives 3, -75 gives 2, -85 gives 1 and -95 gives 0.
	 * Boundary values go to the higher level, so -55 gives 4 and -70 gives 3.
	 */
	public static int getWifiState(int wifiLevel)
	{
		int wifiSignal = 4;
		
		if(wifiLevel >= -55)
		{
			wifiSignal = 4;				
		}
		else if(wifiLevel <-55 && wifiLevel >= -70)
		{
			wifiSignal = 3;
		}
		else if(wifiLevel <-70 && wifiLevel >= -80)
		{
			wifiSignal = 2;
		}
		else if(wifiLevel <-80 && wifiLevel >= -90)
		{
			wifiSignal = 1;
		}
		else
		{
			wifiSignal = 0;
		}
		return wifiSignal;
	}
}
