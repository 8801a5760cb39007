package com.dortano.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提供HMAC系列消息摘要算法的实现
 * HMAC的全称是Hash Message Authentication Code，翻译过来即哈希（散列）消息鉴别码
 */

public class HmacUtil {

    private static final String ENCODING = "UTF-8";

    private static final String HmacMD5 = "HmacMD5";

    private static final String HmacSHA1 = "HmacSHA1";

    private static final String HmacSHA256 = "HmacSHA256";

    private static final String HmacSHA384 = "HmacSHA384";

    private static final String HmacSHA512 = "HmacSHA512";
    
	/**
	 * genSignature always uses this algorithm, so genSignature(sk, s) gives the same string as
	 * encodeHmacSHA256(s, sk). Note that the argument order is reversed.
	 */
	private final static String HASH = "HmacSHA256";

    /**
     * 对URL编码后的字符串计算HMAC，返回小写十六进制字符串
     *
     * @param encodeStr 需要编码的字符
     * @param secret    密钥
     * @param hmac      hmac算法名
     * @return 返回编码后的结果
     * @throws Exception 异常
     */
    public static String encodeHmac(String encodeStr,String secret,String hmac ) throws Exception{
    	String result = "";
        // The key is the UTF-8 bytes of secret, tagged with the given algorithm name, and the Mac
        // below is looked up by that same name.
        SecretKey key = new SecretKeySpec(secret.getBytes(ENCODING), hmac);
        String msg = encodeStr;
        // The HMAC is computed over the URL-encoded text, not the raw text, so a space is signed
        // as "+". Anyone checking the result must encode the same way first.
        msg=URLEncoder.encode(msg, ENCODING);
        Mac mac = Mac.getInstance(key.getAlgorithm());
        mac.init(key);
        // SN_Math produces uppercase hex, and it is lowercased here. The result has two characters
        // per digest byte, for example 64 for HmacSHA256.
        result=SN_Math.byteArrayToHexString(mac.doFinal(msg.getBytes(ENCODING))).toLowerCase();
        return result;
    }

    /**
     * 实现encodeHmacMD5加密
     *
     * @param str    待编码的字符
     * @param secret 密钥
     * @return String 返回编码后的结果
     * @throws Exception 异常
     */
    public static String encodeHmacMD5(String str, String secret) throws Exception {
        return encodeHmac(str, secret, HmacMD5);
    }

    /**
     * 实现 encodeHmacSHA加密
     *
     * @param str    待编码的字符
     * @param secret 密钥
     * @return String 返回编码后的结果
     * @throws Exception 异常
     */
    public static String encodeHmacSHA(String str, String secret) throws Exception {
        return encodeHmac(str, secret, HmacSHA1);
    }

    /**
     * 实现encodeHmacSHA256加密
     *
     * @param str    待编码的字符
     * @param secret 密钥
     * @return String 返回编码后的结果
     * @throws Exception 异常
     */
    public static String encodeHmacSHA256(String str, String secret) throws Exception {
        return encodeHmac(str ,secret, HmacSHA256);
    }

    /**
     * 实现encodeHmacSHA384加密
     *
     * @param str    待编码的字符
     * @param secret 密钥
     * @return String 返回编码后的结果
     * @throws Exception 异常
     */
    public static String encodeHmacSHA384(String str, String secret) throws Exception {
        return encodeHmac(str, secret, HmacSHA384);
    }

    /**
     * 实现encodeHmacSHA512加密
     *
     * @param str    待编码的字符
     * @param secret 密钥
     * @return String 返回编码后的结果
     * @throws Exception 异常
     */
    public static String encodeHmacSHA512(String str, String secret) throws Exception {
        return encodeHmac(str, secret, HmacSHA512);
    }
	
	  /**
     * 生成签名
     * @param sk	secretkey
     * @param stringToSign   待签名字符串
     * @return 签名，出错时为空字符串
     */
    public static String genSignature(String sk, String stringToSign) {
        String strSign = "";
        try {
        	// This is the same URL encoding as in encodeHmac, so both paths sign identical bytes.
        	String paramString=URLEncoder.encode(stringToSign, "UTF-8");
            Mac localMac = null;
            try {
                localMac = Mac.getInstance(HASH);
                localMac
                        .init(new SecretKeySpec(sk.getBytes("UTF-8"), HASH));
                byte[] arrayOfByte = localMac.doFinal(paramString
                        .getBytes("UTF-8"));
                StringBuilder localStringBuilder = new StringBuilder(
                        2 * arrayOfByte.length);
                for (byte data : arrayOfByte) {
                    // Masking with 0xFF turns the signed byte into 0..255, so (byte)-1 becomes
                    // "ff" rather than "ffffffff".
                    String tHexString = Integer.toHexString(0xFF & data);
                    // A single-digit value gets a leading zero so every byte takes exactly two
                    // characters, for example 0x0a becomes "0a".
                    if (tHexString.length() == 1) {
                        localStringBuilder.append("0");
                    }
                    localStringBuilder.append(tHexString);
                }
                strSign = localStringBuilder.toString().toLowerCase();
            } catch (Exception e) {
            }

        } catch (UnsupportedEncodingException e) {
        }
        return strSign;
    }

    public static void main(String[] args) throws Exception {
        String str = "asdasd";
        String secret = "sf1111111111111111111111111111";

        System.out.println("HmacMD5："+encodeHmacMD5(str,secret));

        System.out.println("HmacSHA1："+encodeHmacSHA(str,secret));

        System.out.println("HmacSHA256："+encodeHmacSHA256(str,secret));
        
        // This line should print the same value as the HmacSHA256 line above.
        System.out.println("HmacSHA256："+genSignature(secret,str));

        System.out.println("HmacSHA384："+encodeHmacSHA384(str,secret));

        System.out.println("HmacSHA512："+encodeHmacSHA512(str,secret));
    }
}
