/*
 * Wraps the javax.crypto DES cipher: raw key generation, ECB and CBC encryption and decryption of
 * byte arrays with PKCS5 padding, and a string pair that chains UTF-8, CBC, Base64 and URL
 * encoding. Each byte method builds a SecretKey from the raw key through DESKeySpec and
 * SecretKeyFactory, then runs a single doFinal. Failures are swallowed, so the byte methods report
 * any error by returning null. The string methods take their key and IV from Constant.Des_key and
 * Constant.Des_iv, so those fields must be set first. CBCDecrypt(String) undoes CBCEncrypt(String)
 * step by step in reverse order.
 */
package nortavio.ExeApp.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil2
{
	/**
	 * 生成密钥
	 * @return 密钥对象
	 */
	public static byte[] generateKey()
	{
		byte[] bs=null; 
		try
		{
			SecureRandom sr =new SecureRandom();
			KeyGenerator kg=KeyGenerator.getInstance("DES");
			kg.init(sr);
			SecretKey secretKey=kg.generateKey();
			// getEncoded yields the raw 8-byte DES key; null comes back only if no DES algorithm
			// is available.
			bs=secretKey.getEncoded();
		}
		catch(NoSuchAlgorithmException e)
		{
		}
		return bs;
	}

	/**
	 * 加密
	 * @param data 待加密的数据
	 * @param key DES密钥
	 * @return 加密后的数据
	 */
	public static byte[] encrypt(byte[] data,byte[] key)
	{
		byte[] bs=null; 
		try
		{	
			SecureRandom sr =new SecureRandom();
			//从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks=new DESKeySpec(key);
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			SecretKey secretKey=keyFactory.generateSecret(dks);
			Cipher cipher=Cipher.getInstance("DES/ECB/PKCS5Padding");
			// ECB takes no IV, so under the same key, equal 8-byte plaintext blocks always give
			// equal ciphertext blocks.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
			//正式执行加密操作
			bs=cipher.doFinal(data);
		}
		catch(Exception e)
		{
		}
		return bs; 
	}

	/**
	 * 解密
	 * @param data 待解密的数据
	 * @param key DES密钥
	 * @return 解密后的数据
	 */
	public static byte[] decrypt(byte[] data,byte[] key)
	{
		byte[] bs=null; 
		try
		{
			SecureRandom sr =new SecureRandom();
			//从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks=new DESKeySpec(key);

			//创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			SecretKey secretKey=keyFactory.generateSecret(dks);
			Cipher cipher=Cipher.getInstance("DES/ECB/PKCS5Padding");
			// A wrong key or damaged padding makes doFinal throw, which leaves bs as null.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);

			bs=cipher.doFinal(data);
		}
		catch(Exception e)
		{
		}
		return bs; 
	}

	/**
	 * 加密
	 * @param data 待加密的数据
	 * @param key DES密钥
	 * @param iv 初始向量
	 * @return 加密后的数据
	 */
	public static byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv)
	{
		byte[] bs=null; 
		try
		{	
			//从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(key);

			//创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);

			//Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// DES in CBC mode needs an 8-byte IV; with any other length, init throws and the
			// method returns null.
			IvParameterSpec param = new IvParameterSpec(iv);

			//用密钥初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, param);

			//正式执行加密操作
			bs = cipher.doFinal(data);
		}
		catch(Exception e)
		{
		}
		return bs; 
	}

	/**
	 * 解密
	 * @param data 待解密的数据
	 * @param key DES密钥
	 * @param iv 初始向量
	 * @return 解密后的数据
	 */
	public static byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv)
	{
		byte[] bs=null; 
		try
		{
			//从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks=new DESKeySpec(key);

			//创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			SecretKey secretKey=keyFactory.generateSecret(dks);

			//Cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec param = new IvParameterSpec(iv);

			//用密钥初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, secretKey, param);

			//正式执行解密操作
			bs = cipher.doFinal(data);
		}
		catch(Exception e)
		{
		}
		return bs; 
	}

	/**
	 * 加密并进行Base64和URL编码
	 * @param Data 待加密的数据
	 * @return 加密后的数据，失败时返回null
	 */
	public static String CBCEncrypt(String Data)
	{
		try
		{
			//加密数据
			byte[] key=Constant.Des_key.getBytes("utf-8");
			byte[] iv=Constant.Des_iv.getBytes("utf-8");
			byte[] data = CBCEncrypt(Data.getBytes("utf-8"), key, iv);

			// URL encoding is applied last, so the result can be placed in a URL as is.
			return URLEncoder.encode(Base64.encode(data), "utf-8");
		}
		catch (Exception e)
		{
		}
		return null;
    }

	/**
	 * 解密
	 * @param Data 待解密的数据
	 * @return 解密后的数据，失败时返回原数据
	 */
	public static String CBCDecrypt(String Data)
	{
		try
		{
			//解码数据
			String str=java.net.URLDecoder.decode(Data, "utf-8");
			byte[] resultArr=Base64.decode(str);
			
			//解密数据
			byte[] key=Constant.Des_key.getBytes("utf-8");
			byte[] iv=Constant.Des_iv.getBytes("utf-8");
			// Data is replaced only after every step succeeds; on any exception the input comes
			// back unchanged.
			Data=new String(CBCDecrypt(resultArr, key, iv), "utf-8");
		}
		catch (Exception e)
		{
		}
		return Data;
	}
	
	/**
	 * 测试入口
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			String str = "{\"sid\":\"\u7b2c\u4e00\u90e8\u5206\",\"stitle\":\"\u500b\u4eba\u8cc7\u6599\",\"id\":\"1\",\"title\":\"[\u8a18\u9304\u6027\u5225]\",\"repeat\":1,\"type\":1,\"width\":20,\"items\":[{\"id\":\"1\",\"text\":\"\u7537\",\"column\":{\"type\":1,\"format\":\"#REP0#\",\"count\":1}},{\"id\":\"2\",\"text\":\"\u5973\",\"column\":{\"type\":1,\"format\":\"#REP0#\",\"count\":1}}],\"checkjump\":[\"1:-1:2\"]}";
			byte[] key="".getBytes("utf-8");
			byte[] iv="IMAT56&*".getBytes("utf-8");
			byte[] data=CBCEncrypt(str.getBytes("utf-8"), key, iv);
			String encryptedtext = Base64.encode(data);
			System.out.println(encryptedtext + "");
			System.out.println(java.net.URLEncoder.encode(encryptedtext, "utf-8") + "");
			
			// Runs the decode side on the URL-encoded text the same way CBCDecrypt(String) does,
			// so the last printed line should equal the original str.
			String aaa = java.net.URLDecoder.decode(java.net.URLEncoder.encode(encryptedtext, "utf-8"), "utf-8");
			byte[] resultArr = Base64.decode(aaa);
			str=new String(CBCDecrypt(resultArr, key, iv), "utf-8");
			System.out.println(str + "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
