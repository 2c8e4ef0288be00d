/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or
 * null if the MD5 algorithm is unavailable.
 */
package com.obvaren.emicall.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    
    /**
     * MD5加密.
     * 
     * @param source
     * @return 32位MD5结果
     */
    public final static String md5Hex(byte[] source) {
      char sx[] = { '0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' ,'a' , 'b' , 'c' , 'd' , 'e' , 'f' };
      String s = null;
      try {
        MessageDigest md;
        md = MessageDigest.getInstance("MD5");
        md.update(source);
        byte[] digest = md.digest();
        char str[] = new char[32];

        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = digest[i];
            // Each byte gives its high nibble, then its low one; the & 0xf discards sign-extended
            // bits, so byte 0xAB (-85) yields 'a' then 'b'.
            str[k++] = sx[byte0 >>> 4 & 0xf];
            str[k++] = sx[byte0 & 0xf];    
          }
        s = new String(str);
     } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
     }
    return s;
  }
};
