/*
 * Encrypts and decrypts bytes with single DES under a key built from a class constant, and
 * converts between ciphertext and uppercase hex text. Text goes through getBytes as UTF-8, then
 * encrypt, then bytesToHexString inside encryptToString; the reverse path is hexStringToBytes,
 * then decryptToString. The key and cipher are rebuilt on every call, so calls share no state.
 * Crypto failures print a stack trace and come back as null instead of being thrown.
 */
package cn.telvebex.gamecommunity.utility;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtils {

    /**
     * DESKeySpec reads only the first 8 bytes of this key material, taken in the platform default
     * charset.
     */
    private static final String SECRET_KEY = "GCUSRKEY";

    /**
     * Writes two uppercase digits per byte, so the output is twice the input length: byte -1 gives
     * 0xFF & -1 = 255, which is "FF", and byte 10 gives "a", padded to "0A".
     */
    public static String bytesToHexString(byte[] b)
    {
        StringBuffer result = new StringBuffer(b.length);
        String tmp;
        for (int i = 0; i < b.length; i++)
        {
            tmp = Integer.toHexString(0xFF & b[i]);
            if (tmp.length() < 2)
                result.append(0);
            result.append(tmp.toUpperCase());
        }
        return result.toString();
    }

    /**
     * Rebuilds the same key as encrypt; the transformation is given only as "DES", so mode and
     * padding come from the provider defaults. Input of the wrong length or badly padded input
     * makes doFinal throw, and the method returns null.
     */
    public static byte[] decrypt(byte[] src)
    {
        SecureRandom sr = new SecureRandom();
        byte rawKeyData[]; // 存放DES密钥
        SecretKey key = null;

        try
        {
            // 从原始密匙数据创建DESKeySpec对象
            rawKeyData = SECRET_KEY.getBytes();
            DESKeySpec dks = new DESKeySpec(rawKeyData);

            // 创建一个密匙工厂,然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            return cipher.doFinal(src);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * If decrypt returns null, the String constructor throws and the catch leaves the result null.
     */
    public static String decryptToString(byte src[])
    {
        String result = null;
        if (src == null)
        {
            return result;
        }
        try
        {
            byte data[] = decrypt(src);
            result = new String(data, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null or empty text returns null rather than encrypting zero bytes.
     */
    public static byte[] encrypt(String str)
    {
        if (str == null || "".equals(str))
        {
            return null;
        }
        byte data[] = getBytes(str, "UTF-8");
        return encrypt(data);
    }

    public static byte[] encrypt(byte[] data)
    {
        SecureRandom sr = new SecureRandom();
        byte rawKeyData[]; // 存放DES密钥
        SecretKey key = null;

        try
        {
            // 从原始密匙数据创建DESKeySpec对象
            rawKeyData = SECRET_KEY.getBytes();
            DESKeySpec dks = new DESKeySpec(rawKeyData);

            // 创建一个密匙工厂,然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(dks);

            // Cipher 对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            // 正式执行加密操作
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When encryption fails, bytesToHexString throws on the null array; the catch turns that into
     * a null result.
     */
    public static String encryptToString(byte src[])
    {
        String result = null;
        if (src == null)
        {
            return result;
        }
        try
        {
            byte data[] = encrypt(src);
            result = bytesToHexString(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] getBytes(String src, String charsetName)
    {
        byte result[] = null;
        if (src == null)
        {
            return result;
        }
        try
        {
            result = src.getBytes(charsetName);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses bytesToHexString by taking each character pair's positions in an uppercase digit
     * table, so it expects uppercase digits. A trailing odd character is ignored; for example,
     * "FF" gives 15 << 4 | 15 = 255, stored as byte -1.
     */
    public static byte[] hexStringToBytes(String hexString)
    {
        int len = (hexString.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hexString.toCharArray();
        for (int i = 0; i < len; i++)
        {
            int pos = i * 2;
            result[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(achar[pos]) << 4
                    | (byte) "0123456789ABCDEF".indexOf(achar[pos + 1]));
        }
        return result;
    }

}
