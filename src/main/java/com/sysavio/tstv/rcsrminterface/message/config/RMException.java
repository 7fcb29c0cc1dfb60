package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * The outcome of a message for an RM: its id, a result code and a message. Code 100 is success.
 */
public class RMException extends Exception {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Integer code;

	public RMException(Long id, Integer code, String message) {
		super(message);
		this.id = id;
		this.code = code;
	}

	public RMException(Throwable cause) {
		super(cause);
	}

	public Long getId() {
		return id;
	}
	public Integer getCode() {
		return code;
	}
}
