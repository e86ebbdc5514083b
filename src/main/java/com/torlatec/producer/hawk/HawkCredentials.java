/*
 * Holds a Hawk authentication identifier and key pair, set once in the constructor and read back
 * only through the getters.
 */
package com.torlatec.producer.hawk;

/**
 * Hawk认证凭证信息
 *
 */
public class HawkCredentials {
	/**
	 * 认证id
	 */
	private String _identifier;

	/**
	 * 加密密钥
	 */
	private String _key;

	public HawkCredentials(String identifier, String key) {
		_identifier = identifier;
		_key = key;
	}

	public String get_identifier() {
		return _identifier;
	}

	public String get_key() {
		return _key;
	}
}
