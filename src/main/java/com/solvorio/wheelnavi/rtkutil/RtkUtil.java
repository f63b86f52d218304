/*
 * Helpers for NMEA text: coordinates in degree-minute form become signed decimal degrees, a
 * sentence gets a new checksum, a GGA sentence gets an ID written into field 14, and the wlan0 MAC
 * address is read. InsertIdToGGA rebuilds the sentence and passes it to GetChecksumUpdate, so the
 * checksum matches the edited text.
 */
package com.solvorio.wheelnavi.rtkutil;

import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class RtkUtil {
    public static String TAG = "RtkUtil";
    /**
     * Expects exactly two degree digits; "3733.4500","N" gives 37 + 33.45/60 = 37.5575, and "S"
     * negates it.
     */
    public static double latitude2Decimal(String value, String direction)
    {
        double resultValue = Double.parseDouble(value.substring(2))/60;
        resultValue = Double.parseDouble(value.substring(0,2))+ resultValue;
        if(direction.startsWith("S"))
        {
            resultValue = -resultValue;
        }
        return resultValue;

    }

    /**
     * Expects three degree digits; "12658.2000","W" gives -(126 + 58.2/60) = -126.97.
     */
    public static double longitude2Decimal(String value, String direction)
    {
        double resultValue = Double.parseDouble(value.substring(3))/60;
        resultValue = Double.parseDouble(value.substring(0,3))+ resultValue;
        if(direction.startsWith("W"))
        {
            resultValue = -resultValue;
        }
        return resultValue;

    }

    //NMEA 수정시 checksum 설정용..
    public static String GetChecksumUpdate(String changeNmea)
    {
        int nBegin = changeNmea.indexOf("$")+1;
        int nEnd = changeNmea.indexOf("*");
        if ((nBegin < 0 ) || (nEnd < 0)) {
            Log.d("nmea 유효성체크", "nmea 에러");
            return "";
        }

        // The checksum is the XOR of every byte between '$' and '*'. Removing CRLF does not shift
        // these indexes because the CRLF follows the '*'.
        String checkdata = changeNmea.replace("\r\n", "").substring(nBegin,nEnd);
        //checksum
        int sum = checkdata.getBytes()[0];
        for (int idx=1; idx<checkdata.getBytes().length; idx++) {
            sum ^= checkdata.getBytes()[idx];
        }
        // The leading "0" pads one-digit sums: 0x5 gives "05", and 0x4a gives "04a", whose last
        // two characters are "4a" (lowercase hex).
        String hexSum ="0" + Integer.toHexString(sum);
        int hexLen = hexSum.length();
        // The rebuilt sentence always ends with CRLF, whatever line ending the input had.
        changeNmea = "$"+checkdata+"*" +hexSum.substring(hexLen-2,hexLen)+"\r\n";

        return changeNmea;
    }

    //NMEA GGA 문자열에 auto안되는 rtk 유저 Id 삽입용.
    public static String InsertIdToGGA(String changeNmea, String ID)
    {
        try {
            String[] strArrValue = changeNmea.split(",");
            // In GGA, index 14 is the last field before "*hh", so the ID replaces it and the old
            // checksum text is kept for now. A sentence with fewer than 15 fields throws here and
            // falls through to return the input unchanged.
            strArrValue[14] = ID + "*" + changeNmea.split("[*]")[1];
            String tempNMEA = "";
            // Rejoins the fields with commas; the substring below drops the extra trailing comma
            // before the checksum is recomputed.
            for (int idx = 0; idx < strArrValue.length; idx++)
            {
                tempNMEA +=strArrValue[idx]+",";
            }
            //checksum 재설정
            return GetChecksumUpdate(tempNMEA.substring(0, tempNMEA.length()-1));
        }
        catch (Exception ae)
        {
            ae.printStackTrace();
            Log.e(TAG+"InsertIdToGGA ", "예외발생:"+ae.getMessage());
        }
        return changeNmea;
    }




    /**
     * Returns "" when there is no wlan0, when it has no hardware address, or when the lookup
     * throws.
     */
    public static String getMacAddress() {
        String macAddress = "";
        try {
            List<NetworkInterface> all = Collections
                    .list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {

                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    Log.d(TAG, "MAC" + nif.getName()+ " Empty MacAddr");
                }else {

                    StringBuilder res = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++) {
                        // %02X prints a byte as two uppercase hex digits, so 0xA1 becomes "A1:".
                        res.append(String.format("%02X:", macBytes[i]));
                    }

                    if (res.length() > 0) {
                        // Drops the final colon, giving a result such as "AA:BB:CC:DD:EE:FF".
                        res.deleteCharAt(res.length() - 1);
                    }
                    Log.d(TAG, "ntrip MAC 주소(wlan0) : " + nif.getName()+ " MacAddr = " + res.toString());
                    macAddress = res.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddress;
    }

}
