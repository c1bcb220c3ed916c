/*
 * Builds and reads signed, RSA-encrypted tokens that carry JSON between a web application and a
 * token server. On the outbound side, ssoAuth and ssoDistory hand a JSON object to encryptData,
 * which encrypts its UTF-8 text in chunks with the public key of the token server certificate and
 * signs the ciphertext with the application's keystore private key. The two results are joined as
 * Base64 text around "@" and sent in a redirect. userAcquisition reverses this through
 * decryptData, then checks the embedded request id against the one ssoAuth stored in the session.
 * The cookie pair uses the same "@" layout, but encrypts with the private key and decrypts with
 * the certificate's public key.
 */
package com.evletix.idm.clientTools;

import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.Map;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every crypto helper is static, and the public methods hold no instance fields. Key files are
 * read again on each call, so the only state shared between calls is the HTTP session attribute.
 */
public class AuthenticationTools {
	
	
/* ========================== 基本参数定义说明  ========================== */	

	/**
	 * @param X509: x509证书实例常量
	 */
	protected static final String X509 = "X.509";
	/**
	 * @param MAX_ENCRYPT_BLOCK : 单次加密的最大明文长度
	 */
	protected static final int MAX_ENCRYPT_BLOCK = 117;
	/**
	 * @param MAX_DECRYPT_BLOCK : 1024位密钥单次解密的密文长度；解密按所用密钥的长度分段
	 */
	protected static final int MAX_DECRYPT_BLOCK = 128;
	/**
	 * Session attribute that ssoAuth writes before redirecting and userAcquisition reads back, so
	 * both calls must happen in the same HTTP session.
	 */
	protected static final String APP_SESSION_ID = "ssoRequestId";//应用端sesion中的id
	/**
	 * JSON key for the request id; userAcquisition removes it before returning a checked token.
	 */
	protected static final String REQUESTID = "requestId";//前端传入后端的验证绑定关系

	/**
	 * @param IS_CHECK_SESSION_REQUESTID: 是否校验session绑定 false不校验
	 */
	protected static final String IS_CHECK_SESSION_REQUESTID = "isCheckSessionRequestId";//boolean 是否校验sessionid信
	/**
	 * Query parameter name that ssoAuth and ssoDistory use when appending the encoded token to the
	 * SSO URL.
	 */
	protected static final String REQUESTTOKEN = "requestToken";//发往SSO地址的请求参数名
	/**
	 * Request parameter from which userAcquisition reads the incoming token.
	 */
	protected static final String RESPONSETOKEN = "responseToken";//应用服务器获取到用户参数
	//remember that the tokenserver's public and app's private should be one pair key
	protected static final String TOKEN_SERVER_CERT_PATH = "tokenServerCertPath";//tokenserver's public
	/**
	 * These keys and TOKEN_SERVER_CERT_PATH are looked up in certMap; a missing key makes get
	 * return null, and the following toString throws NullPointerException.
	 */
	protected static final String APP_KEYSTORE_PATH = "appKeyStorePath";//本应用程序的私钥路径
	protected static final String APP_KEYSTORE_ALIAS = "appKeyStoreAlias";//本应用程序的私钥别名
	protected static final String APP_KEYSTORE_ALIAS_PWD = "appKeyStoreAliasPwd";//本应用程序的私钥别名密码
	protected static final String KEYSTORE_TYPE = "keyStoreType";//本应用程序的密钥库类型
	

/* ========================== 内部功能函数  ========================== */
	/**
	 * 数字签名-公钥组合解密方法		
	 * @param encryptSineData
	 * @return
	 * @throws Exception
	 */
	protected static boolean decryptSign(byte[] encryptSineData, byte[] encryptKeyData, String certificatePath) throws Exception {
		// Verifies rather than decrypts: it checks that the signature covers the given ciphertext,
		// using the public key of the certificate at certificatePath.
		X509Certificate x509Certificate = (X509Certificate) getCertificate(certificatePath);
		PublicKey publicKey = x509Certificate.getPublicKey(); 
		// The algorithm name comes from the certificate's own signature algorithm, so the sender
		// has to sign with that same algorithm for verify to return true.
		Signature signature = Signature.getInstance(x509Certificate.getSigAlgName());		
		signature.initVerify(publicKey);		
		signature.update(encryptKeyData);	
		return signature.verify(encryptSineData);
	}

	/**
	 * RSA解密(私钥解密认证)
	 * 
	 * @param encryptedData
	 * @return 解密后的data
	 * @throws Exception
	 */
	protected static byte[] decryptByKey(byte[] encryptedData, String keyStorePath, String alias, String password, String keyType) throws Exception {
		PrivateKey privateKey = getPrivateKey(keyStorePath, alias, password, keyType);
		// 对数据解密
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// The RSA ciphertext block equals the modulus length, so a 1024-bit key gives 128 and a
		// 2048-bit key gives 256. The input length must be a multiple of this value, or the last
		// short chunk fails in doFinal.
		int maxDecryptBlock = ((RSAKey) privateKey).getModulus().bitLength() / 8;
		// 分段解密
		int inputLen = encryptedData.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;

		// 对数据分段解密
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > maxDecryptBlock) {
				// doFinal resets the cipher to its initialised state, so the same instance
				// decrypts each block in turn.
				cache = cipher.doFinal(encryptedData, offSet, maxDecryptBlock);
			} else {
				cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			// For example, 256 bytes with a 128-byte block decrypt at offsets 0 and 128; offSet
			// then reaches 256 and the loop ends.
			offSet = i * maxDecryptBlock;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return decryptedData;
	}

	protected static byte[] decodeBase64(String binaryData) throws Base64DecodingException {
		return Base64.decode(binaryData);
	}

	/**
	 * 由服务器端提供公钥为web应用解密
	 * 
	 * @param cookieData
	 * @return
	 * @throws Exception
	 */
	protected static byte[] decryptByPublicKey(byte[] cookieData, String certificatePath) throws Exception {
		PublicKey publicKey = getPublicKey(certificatePath);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// Same block arithmetic as decryptByKey, but with the certificate's public key; this
		// undoes encryptByPrivateKey.
		int maxDecryptBlock = ((RSAKey) publicKey).getModulus().bitLength() / 8;

		int inputLen = cookieData.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;

		while (inputLen - offSet > 0) {
			if (inputLen - offSet > maxDecryptBlock) {
				cache = cipher.doFinal(cookieData, offSet, maxDecryptBlock);
			} else {
				cache = cipher.doFinal(cookieData, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * maxDecryptBlock;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return decryptedData;
	}

	/**
	 * 用公钥对字符串进行加密
	 * 
	 * @param requestStr
	 *            原文
	 */
	protected static byte[] encryptByKey(String requestStr, String certificatePath) throws Exception {
		// 117 bytes is the PKCS#1 v1.5 limit for a 1024-bit key (128 minus 11 bytes of padding).
		// With 1024 bits, 250 bytes of text split into 117, 117 and 16, and give three 128-byte
		// blocks, or 384 bytes.
		byte[] data = requestStr.getBytes("UTF-8");
		// 获得公钥
		PublicKey publicKey = getPublicKey(certificatePath);
		// A bare "RSA" transformation takes the provider's default mode and padding, while
		// decryptByKey names RSA/ECB/PKCS1Padding explicitly, so the two have to resolve to the
		// same padding.
		Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;
		// 对数据分段加密
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
				cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(data, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_ENCRYPT_BLOCK;
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return encryptedData;
	}

	/**
	 * 对加密后的数据，采用应用私钥做数字签名
	 * 
	 * @param binaryData	原文
	 * @return
	 * @throws Exception
	 */
	protected static byte[] encryptSign(byte[] binaryData, String keyStorePath, String alias, String aliasPassword, String keyType) throws Exception {
		// The keystore file is loaded twice, once for the certificate that supplies the signature
		// algorithm and once for the private key. A missing alias gives a null certificate and a
		// NullPointerException at getSigAlgName.
		X509Certificate x509Certificate = (X509Certificate) getCertificate(keyStorePath, alias, aliasPassword, keyType);
		KeyStore keyStore = getKeyStore(keyStorePath, aliasPassword, keyType);
		// 获取私钥
		PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, aliasPassword.toCharArray());
		Signature signature = Signature.getInstance(x509Certificate.getSigAlgName());
		signature.initSign(privateKey);
		signature.update(binaryData);
		return signature.sign();
	}

	protected static String encodeBase64(byte[] binaryData) throws Exception {
		return Base64.encode(binaryData);
	}

	/**
	 * 由web服务器通过私钥加密
	 * 
	 * @param cookieData
	 * @return
	 * @throws Exception
	 */
	protected static byte[] encryptByPrivateKey(String cookieData, String keyStorePath, String alias, String password, String keyType) throws Exception {
		// Uses the same 117-byte plaintext chunks as encryptByKey, but encrypts with the
		// application private key; decryptByPublicKey with the matching certificate reverses it.
		byte[] cookieDataByte = cookieData.getBytes("UTF-8");
		PrivateKey privateKey = getPrivateKey(keyStorePath, alias, password, keyType);
		Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);

		// 分段加密
		int inputLen = cookieDataByte.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;
		// 对数据分段加密
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
				cache = cipher.doFinal(cookieDataByte, offSet, MAX_ENCRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(cookieDataByte, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_ENCRYPT_BLOCK;
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return encryptedData;
	}

	/**
	 * 返回公钥
	 * 
	 * @return
	 * @throws Exception
	 */
	protected static PublicKey getPublicKey(String certificatePath) throws Exception {
		Certificate certificate = getCertificate(certificatePath);
		return certificate.getPublicKey();
	}

	/**
	 * 获得Certificate
	 * 
	 * @param certificatePath 证书所在路径
	 * @return
	 * @throws Exception
	 */
	protected static Certificate getCertificate(String certificatePath) throws Exception {
		// The certificate file is parsed again on every call, and try-with-resources closes the
		// stream even when parsing throws.
		CertificateFactory certificateFactory = CertificateFactory.getInstance(X509);
		try (FileInputStream in = new FileInputStream(certificatePath)) {
			return certificateFactory.generateCertificate(in);
		}
	}

	/**
	 * 得到私钥
	 * 
	 * @return
	 * @throws Exception
	 */
	protected static PrivateKey getPrivateKey(String keyStorePath, String alias, String password, String keyType) throws Exception {
		// As in encryptSign, one password opens both the store and the key entry.
		KeyStore keyStore = getKeyStore(keyStorePath, password, keyType);
		// 获取私钥
		return (PrivateKey) keyStore.getKey(alias, password.toCharArray());
	}

	/**
	 * 获得KeyStore
	 * 
	 * @param keyStorePath
	 * @param password
	 * @param keyType
	 * @return
	 * @throws Exception
	 */
	protected static KeyStore getKeyStore(String keyStorePath, String password, String keyType) throws Exception {
		// keyType is passed straight to KeyStore.getInstance, for example "JKS" or "PKCS12". A
		// wrong type or password fails here, before any alias lookup.
		try (FileInputStream in = new FileInputStream(keyStorePath)) {
			KeyStore keyStore = KeyStore.getInstance(keyType);
			keyStore.load(in, password.toCharArray());
			return keyStore;
		}
	}

	/**
	 * KeyStore.getCertificate returns null for an unknown alias, so callers receive null rather
	 * than an exception.
	 */
	protected static Certificate getCertificate(String keyStorePath, String alias, String password, String keyType) throws Exception {
		KeyStore keyStore = getKeyStore(keyStorePath, password, keyType);
		return keyStore.getCertificate(alias);
	}	

/* ========================== 外部调用函数说明  ========================== */
	

	/**
	 *	分布式数据实现加密的方法
	 * @param json 加密前的json
	 * @param tokenServerCertPath token服务器的公钥路径
	 * @param  appKeyStorePath 应用程序的私钥路径
	 * @param  appKeyStoreAlias 私钥别名
	 * @param  appKeyStoreAliasPwd 私钥别名密码
	 * @param  keyStoreType 密钥类型
	 * @return 加密后的json数据
	 */
	public String encryptData(JSONObject json, String tokenServerCertPath, String appKeyStorePath, String appKeyStoreAlias, String appKeyStoreAliasPwd, String keyStoreType) {
		// Any exception is printed and swallowed, so a failure yields an empty string rather than
		// an error.
		String result = "";
		try {
			byte[] byKey = encryptByKey(json.toString(), tokenServerCertPath);
			// The signature is computed over the ciphertext, not the plaintext, so the receiver
			// can check it before decrypting anything.
			byte[] bySign = encryptSign(byKey, appKeyStorePath, appKeyStoreAlias, appKeyStoreAliasPwd, keyStoreType);
			String encodeSignResult = encodeBase64(bySign);
			String encodeKeyResult = encodeBase64(byKey);
			// The Base64 alphabet has no "@", which lets the receiver split the string
			// unambiguously into ciphertext and signature.
			result = encodeKeyResult + "@" + encodeSignResult;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return result;
	}

	/**
	 *	分布式数据实现解密的方法
	 * @param encodedData		分布式后的数据
	 * @param tokenServerCertPath		token发放者的公钥或者证书存储路径
	 * @param appKeyStorePath		应用解密的私钥存储路径
	 * @param appKeyStoreAlias		应用私钥别名
	 * @param appKeyStoreAliasPwd		应用私钥别名密码
	 * @param keyStoreType		密钥类型
	 * @return json对象
	 */
	public JSONObject decryptData(String encodedData, String tokenServerCertPath, String appKeyStorePath, String appKeyStoreAlias, String appKeyStoreAliasPwd, String keyStoreType) {
		// Returns null on every failure. When the signature check fails, result stays "", new
		// JSONObject("") throws, and the catch leaves json null.
		JSONObject json = null;
		String result = "";
		try {
			// Input without "@" gives a one-element split, so index 1 throws and the method
			// returns null.
			byte[] encodeKeyResult = decodeBase64(encodedData.split("@")[0]);
			byte[] encodeSignResult = decodeBase64(encodedData.split("@")[1]);
			boolean decodeKeyResult = decryptSign(encodeSignResult, encodeKeyResult, tokenServerCertPath);
			if (decodeKeyResult) {
				byte[] decodeResult = decryptByKey(encodeKeyResult, appKeyStorePath, appKeyStoreAlias, appKeyStoreAliasPwd, keyStoreType);
				result = new String(decodeResult, "UTF-8");
			}
			json = new JSONObject(result);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return json;
	}

	/**
	 * 加密cookie
	 * @param json		加密前的json
	 * @param appKeyStorePath   应用程序私钥路径
	 * @param appKeyStoreAlias    私钥别名
	 * @param appKeyStoreAliasPwd    私钥别名密码
	 * @param keyStoreType		密钥类型
	 * @return 加密后的json数据
	 */
	public String encryptCookie(JSONObject json, String appKeyStorePath, String appKeyStoreAlias, String appKeyStoreAliasPwd, String keyStoreType) {
		// Both the encryption and the signature use the application private key, so
		// cookieAcquisition needs a certificate whose public key pairs with it, for verification
		// and for decryption alike.
		String result = "";
		try {
			byte[] byKey = encryptByPrivateKey(json.toString(), appKeyStorePath, appKeyStoreAlias, appKeyStoreAliasPwd, keyStoreType);
			byte[] bySign = encryptSign(byKey, appKeyStorePath, appKeyStoreAlias, appKeyStoreAliasPwd, keyStoreType);
			String encodeSignResult = encodeBase64(bySign);
			String encodeKeyResult = encodeBase64(byKey);
			result = encodeKeyResult + "@" + encodeSignResult;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return result;
	}

	/**
	 * cookie数据的获得
	 * @param encodeCookieData      获得到的加密cookie数据
	 * @param tokenServerCertPath 		应用服务器的数字证书路径
	 */
	public JSONObject cookieAcquisition(String encodeCookieData, String tokenServerCertPath) {
		// Returns null for null or empty input, a bad signature, a missing "@", or any decoding or
		// JSON error. Only a verified and decrypted payload comes back as an object.
		JSONObject json = new JSONObject();
		String result = "";
		try {
			if (encodeCookieData != null && !"".equals(encodeCookieData)) {
				String[] parts = encodeCookieData.split("@");
				byte[] encodeKeyResult = decodeBase64(parts[0]);
				byte[] encodeSignResult = decodeBase64(parts[1]);
				if (!decryptSign(encodeSignResult, encodeKeyResult, tokenServerCertPath)) {
					return null;
				}
				byte[] decodeResult = decryptByPublicKey(encodeKeyResult, tokenServerCertPath);
				result = new String(decodeResult, "UTF-8");
				json = new JSONObject(result);
				// Adds a fixed marker entry to each payload read back this way.
				json.put("CNTPAuth", "CNTPAuth");
				
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return json;
	}

	/**
	 * 发起sso分布式认证
	 * @param json json数据
	 * @param certMap 应用服务器的数字证书路径  regMap.put("tokenServerCertPath", tokenServerCertPath) ；regMap.put("appKeyStorePath", appKeyStorePath) ；regMap.put("appKeyStoreAlias", appKeyStoreAlias) ；regMap.put("appKeyStoreAliasPwd", appKeyStoreAliasPwd);regMap.put("keyStoreType", keyStoreType)
	 * @param request
	 * @param response
	 * @return  void
	 * @param ssoUrl  SSO认证地址 例如 http://localhost:8080/tokenserveradapter
	 */
	public void ssoAuth(JSONObject json, Map certMap, HttpServletRequest request, HttpServletResponse response, String ssoUrl) {
		// 发送之前，将TOKEN数据的唯一ID存在session中
		RandomGUID rguid = new RandomGUID();
		String requestId = "";
		try {			
			// The id is stored in the session and added to the caller's JSON object before
			// encryption, so userAcquisition can later match the returned token to this session.
			requestId = rguid.valueAfterMD5;
			request.getSession().setAttribute(APP_SESSION_ID, requestId);
			json.put(REQUESTID, requestId);
	     	String tokenServerCertPath = certMap.get(TOKEN_SERVER_CERT_PATH).toString();
			String appKeyStorePath = certMap.get(APP_KEYSTORE_PATH).toString();
			String appKeyStoreAlias = certMap.get(APP_KEYSTORE_ALIAS).toString();
			String appKeyStoreAliasPwd = certMap.get(APP_KEYSTORE_ALIAS_PWD).toString();
			String keyStoreType = certMap.get(KEYSTORE_TYPE).toString();
			String encode = encryptData(json, tokenServerCertPath, appKeyStorePath, appKeyStoreAlias, appKeyStoreAliasPwd, keyStoreType);			
			// URLEncoder.encode with one argument uses the platform default charset and escapes
			// Base64 "+", "/" and "=". If encryptData failed, the redirect still happens with an
			// empty requestToken.
			response.sendRedirect(ssoUrl + "?" + REQUESTTOKEN + "=" + URLEncoder.encode(encode));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 用户信息的获得(非分布式读取)
	 * @param request
	 * @param certMap 		应用服务器的数字证书路径 regMap.put("tokenServerCertPath", tokenServerCertPath) ；regMap.put("appKeyStorePath", appKeyStorePath) ；regMap.put("appKeyStoreAlias", appKeyStoreAlias) ；regMap.put("appKeyStoreAliasPwd", appKeyStoreAliasPwd);regMap.put("keyStoreType", keyStoreType)
	 */
	public JSONObject userAcquisition(HttpServletRequest request, Map certMap) {
		// A missing or empty token returns null before certMap is read, so certMap lookups run
		// only for a present token.
		if (request.getParameter(RESPONSETOKEN) == null || "".equals(request.getParameter(RESPONSETOKEN))){
			return null;
		}		 
		String tokenServerCertPath = certMap.get(TOKEN_SERVER_CERT_PATH).toString();
		String appKeyStorePath = certMap.get(APP_KEYSTORE_PATH).toString();
		String appKeyStoreAlias = certMap.get(APP_KEYSTORE_ALIAS).toString();
		String appKeyStoreAliasPwd = certMap.get(APP_KEYSTORE_ALIAS_PWD).toString();
		String keyStoreType = certMap.get(KEYSTORE_TYPE).toString();
		// 获取加密后的数据
		String encodeData = request.getParameter(RESPONSETOKEN);
		JSONObject json = decryptData(encodeData, tokenServerCertPath, appKeyStorePath, appKeyStoreAlias, appKeyStoreAliasPwd, keyStoreType);
		boolean checkSesion = true;
		String requestId = "";
		try {
			if(json == null){
				return null;
			}
			// getBoolean and getString throw JSONException when either key is absent, and the
			// catch turns that into null, so a token must carry both keys.
			checkSesion = json.getBoolean(IS_CHECK_SESSION_REQUESTID);
			requestId = json.getString(REQUESTID);
			if (checkSesion) {
				if(request.getSession().getAttribute(APP_SESSION_ID)!= null && !("").equals(request.getSession().getAttribute(APP_SESSION_ID))) {
					String appSessionId = request.getSession().getAttribute(APP_SESSION_ID).toString();
					// A match strips both control keys and returns the payload; a mismatch or an
					// empty session attribute returns null.
					if (requestId == appSessionId || appSessionId.equals(requestId)) { //如果验证相等
						json.remove(IS_CHECK_SESSION_REQUESTID);
						json.remove(REQUESTID);
						return json;
					}else{
						return null;
					}
				}else{
					return null;
				}
			}
			// With the check disabled only the flag is removed, so requestId stays in the returned
			// object.
			json.remove(IS_CHECK_SESSION_REQUESTID);
			return json;
		} catch (JSONException e) {
			System.out.println(e.getMessage());
			return null;
		}		
	}

	/**
	 * sso注销操作
	 * @param json       json数据
	 * @param certMap        应用服务器的数字证书路径    		 regMap.put("tokenServerCertPath", tokenServerCertPath) ；    		regMap.put("appKeyStorePath", appKeyStorePath) ；   
	 * 						   regMap.put("appKeyStoreAlias", appKeyStoreAlias) ；  regMap.put("appKeyStoreAliasPwd", appKeyStoreAliasPwd);    		 regMap.put("keyStoreType", keyStoreType)
	 * @param request
	 * @param response
	 * @param ssoUrl   SSO注销地址 例如 http://localhost:8080/tokenserveradapter
	 * @return  void
	 **/
	public void ssoDistory(JSONObject json, Map certMap, HttpServletRequest request, HttpServletResponse response, String ssoUrl) {
		// Sends the JSON as given, with no session request id. Lookup, encryption or redirect
		// failures are printed and not rethrown.
		try {
			String tokenServerCertPath = certMap.get(TOKEN_SERVER_CERT_PATH).toString();
			String appKeyStorePath = certMap.get(APP_KEYSTORE_PATH).toString();
			String appKeyStoreAlias = certMap.get(APP_KEYSTORE_ALIAS).toString();
			String appKeyStoreAliasPwd = certMap.get(APP_KEYSTORE_ALIAS_PWD).toString();
			String keyStoreType = certMap.get(KEYSTORE_TYPE).toString();
			String encode = encryptData(json, tokenServerCertPath, appKeyStorePath, appKeyStoreAlias, appKeyStoreAliasPwd, keyStoreType);		
			response.sendRedirect(ssoUrl + "?" + REQUESTTOKEN + "=" + URLEncoder.encode(encode));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
