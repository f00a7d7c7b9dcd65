// Stand-in for Umeng social (com.umeng.socialize.exception.SocializeException): never raised by the stand-in.
package com.umeng.socialize.exception;

/** 社会化组件异常 */
public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
