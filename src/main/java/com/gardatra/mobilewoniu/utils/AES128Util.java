/*
 * Encrypts and decrypts bytes with AES-128 in CBC mode with PKCS7 padding, where the caller passes
 * a seed, not a key. Both directions derive the key from the seed through generateKey and take the
 * IV from generateIV, so data encrypted with one seed decrypts only with the same seed. main is a
 * manual round-trip check that prints its results.
 */
package com.gardatra.mobilewoniu.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AES 加解密类
 */
public class AES128Util {

    // 加密/解密算法名称
    public static final String KEY_ALGORITHM = "AES";
    public static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * SHA-256 生成密钥(取十六进制摘要的前16个字符)
     *
     * @param seed
     * @return
     * @throws Exception
     */
    public static byte[] generateKey(byte[] seed) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(seed);// 将种子数据应用到关联的消息摘要中
        // The key is the first 16 characters of the digest's hexadecimal text, taken as bytes, not
        // the first 16 raw digest bytes; changing this derivation makes data already encrypted
        // undecryptable.
        String value = Hex.encodeHexString(sha.digest());
        byte[] keyValue = new byte[16];
        System.arraycopy(value.getBytes(), 0, keyValue, 0, keyValue.length);
        return keyValue;
    }

    /**
     * 生成初始向量IV(16字节全0)
     *
     * @return
     * @throws Exception
     */
    public static AlgorithmParameters generateIV() throws Exception {
        // The IV is the same 16 bytes on every call, so encrypt and decrypt agree without storing
        // an IV beside the data, and equal plaintexts under one seed give equal ciphertext.
        byte[] iv = new byte[16];// 声明一个空的16位字节数组
        Arrays.fill(iv, (byte) 0x00);// 用0x00填充
        AlgorithmParameters params = AlgorithmParameters
                .getInstance(KEY_ALGORITHM);
        params.init(new IvParameterSpec(iv));// 初始化AlgorithmParameters对象为指定的iv矩阵作参数
        return params;
    }

    /**
     * 转换密钥
     *
     * @param key 二进制密钥
     * @return Key 密钥
     * @throws Exception
     */
    public static Key convertToKey(byte[] key) throws Exception {
        return new SecretKeySpec(key, KEY_ALGORITHM);// 生成密钥
    }

    /**
     * 加密
     *
     * @param data 需要加密的内容
     * @param key  加密密码
     * @return byte[] 加密后的数据
     * @throws Exception
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        AlgorithmParameters params = generateIV();
        Key secKey = convertToKey(generateKey(key));

        // Security.addProvider does nothing when a provider with the same name is already
        // installed, so calling encrypt repeatedly does not add copies.
        Security
                .addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secKey, params);// 初始化
        return cipher.doFinal(data);
    }

    /**
     * 解密
     *
     * @param data 待解密数据
     * @param key  密钥
     * @return byte[] 解密后的数据
     * @throws Exception
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        AlgorithmParameters params = generateIV();
        Key secKey = convertToKey(generateKey(key));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secKey, params);// 初始化
        return cipher.doFinal(data);
    }


    /**
     * Takes no arguments, so it is not a program entry point; it encrypts a fixed text with seed
     * 123456, prints the result as hex and Base64, then decrypts a fixed Base64 string with the
     * same seed and prints the text.
     */
    @SuppressWarnings("deprecation")
    public static void main() throws UnsupportedEncodingException {

        // 单机测试 用
        String value = "111111";

        System.out.println("明文 : " + value);
        try {

            byte[] buf = value.getBytes();
            byte[] seed = "123456".getBytes(StandardCharsets.UTF_8);

            // 加密数据
            byte[] enc_buf = encrypt(buf, seed);

            System.out.println("加密后的数据 : ");
            // %x prints each byte without zero padding, so 0x05 shows as a single 5 and the hex
            // line cannot be split back into bytes.
            for (int i = 0; i < enc_buf.length; i++)
                System.out.printf("%x", enc_buf[i]);

            System.out.println();
            String code = Base64.encodeToString(enc_buf, Base64.DEFAULT);
            System.out.println(code);

            String str = "4b5b7c66667f96dd06ade126e4c8d0";
            char c = str.charAt(0);
            System.out.println((byte) c);

            String encoded = "S1t8ZgZn+W3QBq3hJuTI0A==";
            byte[] decodedBuf = Base64.decode(encoded, Base64.DEFAULT);
            byte[] dec_buf = decrypt(decodedBuf, seed);

            System.out.println("解密得到的数据 : " + new String(dec_buf));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
