/*
 * Builds a six-digit string from SecureRandom, one digit 0 to 9 per position, so leading zeros are
 * kept.
 */
package com.telnerix.utils;

import java.security.SecureRandom;

/**
 * 短信验证码由客户端生成, 发给msg/send并在本地比对.
 */
public class VerificationCodeUtil {

	/** 6位随机数字 */
	public static String getCode() {
		SecureRandom random = new SecureRandom();
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append(random.nextInt(10));
		}
		return code.toString();
	}
}
