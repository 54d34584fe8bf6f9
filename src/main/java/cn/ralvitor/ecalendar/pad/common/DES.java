/*
 * Encrypts strings with Triple DES (DESede) and carries the ciphertext as hex text. The
 * constructor builds one encrypting and one decrypting Cipher from the same fixed key, and keeps
 * both in fields for reuse. encrypt turns UTF-8 text into cipher bytes and then into hex with
 * byte2hex. decrypt reverses this with hex2byte and decodes the bytes in the charset the caller
 * names.
 */
package cn.ralvitor.ecalendar.pad.common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DES {
    private static String ALGORITHM = "DESede"; // 定义 加密算法,可用 DES,DESede,Blowfish 
    Cipher cipher_en = null;
    Cipher cipher_de = null;

    public DES() {
        try {
            String desKey = "REPLACE_WITH_24BYTE_KEY!";
            SecureRandom sr = new SecureRandom();
            // DESedeKeySpec takes the first 24 bytes of the UTF-8 key text, so the text must
            // encode to at least 24 bytes.
            DESedeKeySpec dks = new DESedeKeySpec(desKey.getBytes("utf-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey key = keyFactory.generateSecret(dks);
            cipher_en = Cipher.getInstance(ALGORITHM);
            cipher_en.init(Cipher.ENCRYPT_MODE, key, sr);
            cipher_de = Cipher.getInstance(ALGORITHM);
            // Both ciphers are built once here and reused; each doFinal call returns its cipher to
            // the initialized state, so repeated encrypt or decrypt calls start fresh.
            cipher_de.init(Cipher.DECRYPT_MODE, key, sr);
        } catch (Exception e) {
        }
    }

    public static void main(String[] args) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
    }

    public String encrypt(String str) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] data = str.getBytes("utf-8");
        byte[] encryptedData = cipher_en.doFinal(data);
        return byte2hex(encryptedData);
    }

    public String decrypt(String encryptedData, String encoding) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] decryptedData = cipher_de.doFinal(hex2byte(encryptedData));
        return new String(decryptedData, encoding);
    }

    public String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        String tmp = null;
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF drops sign extension. Single digits get a leading zero, so every
            // byte takes exactly two lowercase characters: byte -1 gives "ff" and byte 10 gives
            // "0a".
            tmp = Integer.toHexString(0xFF & b[i]);
            if (tmp.length() == 1) {
                sb.append("0" + tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

    public byte[] hex2byte(String str) {
        if (str == null)
            return null;
        str = str.trim();
        int len = str.length();
        // Null, blank or odd-length input returns null rather than a partial array.
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                // Integer.decode reads the "0X" prefix as hexadecimal, so "ff" becomes 255 and the
                // cast yields byte -1. A non-hex pair throws, and the method returns null.
                b[i / 2] = (byte) Integer.decode("0X" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

}
