/*
 * Encrypts and decrypts short strings with RSA/ECB/PKCS1Padding through the Bouncy Castle
 * provider, using a key pair loaded once at class initialization from two classpath resources. The
 * private_key resource is read as raw PKCS#8 bytes and public_key is read as an X.509 certificate.
 * encrypt encodes the text as UTF-8, encrypts it with the public key and returns Base64; decrypt
 * reverses this with the private key. The string loaders accept Base64 key data instead.
 * generateKeyPair prints the numbers of a fresh 1024-bit pair, and main round-trips a sample
 * string.
 */
package com.valvalio.mobile.tool.cipher;

import com.valvalio.mobile.util.Base64;
import com.valvalio.mobile.util.MobileServerException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA加密工具类。
 *
 */
public class RSA extends AbstractCipher {
    
    /**
     * The logger is named after AbstractCipher, not RSA, so its output falls under that category.
     */
    protected static transient Logger log = Logger.getLogger(AbstractCipher.class);
    
    /**
     * Hides the inherited field of the same name and value.
     */
    private static final String encode = "UTF-8";
    
    /**
     * Resource names are resolved at the root of RSA's class loader.
     */
    private static String PRIVATE_KEY_FILE = "private_key";
    private static String PUBLIC_KEY_FILE = "public_key";
    
    private static final String ENCRYPT_TYPE = "RSA";
    /**
     * PKCS#1 padding limits the plaintext to the modulus length minus 11 bytes. For example, a
     * 1024-bit key allows 117 bytes, and longer UTF-8 input makes doFinal throw.
     */
    private static final String ENCRYPT_PADDING_TYPE = "RSA/ECB/PKCS1Padding";
    
    private static RSAPublicKey publicKey; 
    private static RSAPrivateKey privateKey;
    private static BouncyCastleProvider bcp;
    
    static {
        // Failures here are only logged at debug level. Because bcp is created after the keys, a
        // key failure leaves bcp null, and later encrypt or decrypt calls fail.
        try {
            // A missing resource gives a null stream. loadPrivateKey then hits a
            // NullPointerException on read and reports it as MobileServerException.
            privateKey = loadPrivateKey(RSA.class.getClassLoader().getResourceAsStream(PRIVATE_KEY_FILE));
            // Runs only if the private key loaded, since an earlier exception jumps to the catch
            // block.
            publicKey = loadPublicKey(RSA.class.getClassLoader().getResourceAsStream(PUBLIC_KEY_FILE));
            bcp = new BouncyCastleProvider();
        }
        catch(Exception e) {
            log.debug(e.getMessage(), e);
        }
    }
    
    @SuppressWarnings("unused")
    private static RSAPublicKey loadPublicKey(String publicKeyStr) throws Exception {
        try {
            // Expects Base64 of a DER X.509 public key. A NullPointerException raised while
            // decoding or parsing is reported as empty key data.
            byte[] buffer = Base64.decodeByte(publicKeyStr);
            KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPT_TYPE);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey)keyFactory.generatePublic(keySpec);
        } 
        catch(NoSuchAlgorithmException e1) {
            throw new MobileServerException("无此算法");
        } 
        catch(InvalidKeySpecException e2) {
            throw new MobileServerException("公钥非法");
        } 
        catch(NullPointerException e3) {
            throw new MobileServerException("公钥数据为空");
        }
    }
    
    @SuppressWarnings("unused")
    private static RSAPrivateKey loadPrivateKey(String privateKeyStr) throws Exception {
        try {
            // Expects Base64 of a DER PKCS#8 private key, with the same mapping of exceptions as
            // the public loader.
            byte[] buffer = Base64.decodeByte(privateKeyStr);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPT_TYPE);
            return (RSAPrivateKey)keyFactory.generatePrivate(keySpec);
        } 
        catch(NoSuchAlgorithmException e1) {
            throw new MobileServerException("无此算法");
        } 
        catch(InvalidKeySpecException e2) {
            throw new MobileServerException("私钥非法");
        } 
        catch(NullPointerException e3) {
            throw new MobileServerException("私钥数据为空");
        }
        
    }
    
    @SuppressWarnings("unused")
    private static RSAPublicKey loadPublicKey(InputStream is) throws Exception {
        try {
            // Parses a whole certificate rather than a bare key. A certificate holding a non-RSA
            // key fails the cast with ClassCastException.
            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
            Certificate cert = certificatefactory.generateCertificate(is);
            return (RSAPublicKey)cert.getPublicKey();
        } 
        catch(NullPointerException e) {
            throw new MobileServerException("公钥输入流为空");
        } 
        finally {
            // Closes the caller's stream on every exit.
            if(is != null)
                is.close();
        }
    }
    
    private static RSAPrivateKey loadPrivateKey(InputStream in) throws Exception {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] tmpbuf = new byte[1024];
            int count = 0;
            // Reads the stream to its end in 1 KB chunks. A null stream throws here and becomes
            // the "stream empty" message.
            while((count = in.read(tmpbuf)) != -1) {
                out.write(tmpbuf, 0, count);
            }
            
            KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPT_TYPE);
            // The resource must hold binary DER bytes, not Base64 or PEM text.
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(out.toByteArray());
            return (RSAPrivateKey)keyFactory.generatePrivate(privateKeySpec);
        } 
        catch(NullPointerException e) {
            throw new MobileServerException("私钥输入流为空");
        } 
        finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
    
    public static String encrypt(String plainText) throws Exception {
        try {
            // Uses the keys and provider set by the static block. If that block failed, these are
            // null and the call throws.
            byte[] cipherByte = doFinalEncrypt(publicKey, plainText.getBytes(encode),
                    ENCRYPT_PADDING_TYPE, bcp);
            return Base64.encode(cipherByte);
        }
        catch(Throwable e) {
            throw e;
        }
    }
    
    public static String decrypt(String cipherText) throws Exception {
        try {
            byte[] plainByte = doFinalDecrypt(privateKey, Base64.decodeByte(cipherText),
                    ENCRYPT_PADDING_TYPE, bcp);
            // Decodes the result as UTF-8 to mirror encrypt.
            return new String(plainByte, encode);
        }
        catch(Throwable e) {
            throw e;
        }
    }
    
    private static void generateKeyPair() {
        KeyPairGenerator keyPairGen = null;
        try {
            keyPairGen = KeyPairGenerator.getInstance(ENCRYPT_TYPE);
        } 
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }
        
        final int KEY_SIZE = 1024;// 密钥长度
        // Seeded with a new SecureRandom, so each call gives a different pair.
        keyPairGen.initialize(KEY_SIZE, new SecureRandom());
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
        
        BigInteger iPrivateKey = privateKey.getPrivateExponent();
        BigInteger iPublicKey = publicKey.getPublicExponent();
        BigInteger iModulus = publicKey.getModulus();
        
        // Prints raw big-endian numbers in Base64, which is not the X.509 or PKCS#8 form the
        // loaders read, and nothing is stored.
        System.out.println("Private Exponent:\n" + Base64.encode(iPrivateKey.toByteArray()));
        System.out.println("Public Exponent:\n" + Base64.encode(iPublicKey.toByteArray()));
        System.out.println("Modulus Exponent:\n" + Base64.encode(iModulus.toByteArray()));
    }
    
    public static void main(String[] args) {
        String plainText = "Test String sample";
        try {
            // The ciphertext is random-padded, so repeated runs print different text that decrypts
            // to the same value.
            String cipherText = encrypt(plainText);
            System.out.println("密文长度:" + cipherText.length());
            System.out.println(cipherText);
            
            plainText = decrypt(cipherText);
            System.out.println("明文长度:" + plainText.length());
            System.out.println(plainText);
        }
        catch(Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
