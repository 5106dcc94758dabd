/*
 * Builds an uppercase hex MD5 signature over a parameter map. The keys are sorted, each key is
 * followed by its value, and the whole string is wrapped in the given appKey on both sides. sign
 * builds that string, hashes it with encryptMD5 and formats the hash with byte2hex.
 */
package com.sellavia.hoopeu.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class QualerixSignUtils {
    /**
     * app的密钥
     * @param param 请求的数据
     * @param appKey 应用的appkey
     * @return sign签名
     */
    public String sign(Map<String, String> param, String appKey){
        // 按照首字母的顺序排序你的参数。
        String[] keysArr = param.keySet().toArray(new String[0]);
        // Sorting in natural String order makes the signature independent of the map's iteration
        // order. For example, {b=2, a=1} with appKey K hashes "Ka1b2K".
        Arrays.sort(keysArr);

        StringBuilder encrypt = new StringBuilder();

        // 在排序后的参数的前面和后面 拼装上你的appSecret
        encrypt.append(appKey);
        for (String k : keysArr) {
            // StringBuilder appends a null value as the text "null".
            String v = param.get(k);
            encrypt.append(k);
            encrypt.append(v);
        }

        encrypt.append(appKey);
        byte[] tmp = encryptMD5(encrypt.toString());
        return byte2hex(tmp);
    }

    private byte[] encryptMD5(String string) {

        byte[] hash;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            hash = messageDigest.digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable the hash is empty, so sign returns an empty string.
            hash = new byte[0];
        }

        return hash;
    }

    private String byte2hex(byte[] hash) {

        StringBuilder hex = new StringBuilder();
        String stmp;

        for (byte h : hash) {
            // Masking with 0xFF maps a signed byte to 0..255, so byte -1 gives "ff" rather than
            // "ffffffff". A single-digit result such as "a" for 10 gets a leading zero, giving
            // "0A", so each byte becomes two characters and an MD5 hash becomes 32.
            stmp = (Integer.toHexString(h & 0xFF));
            if (stmp.length() == 1){
                hex.append("0");
            }
            hex.append(stmp.toUpperCase());
        }
        return hex.toString();
    }

    public static void main(String[] args) {

    }

}
