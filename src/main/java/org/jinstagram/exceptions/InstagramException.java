/*
 * Wraps an Instagram API failure as an IOException that can also hold the response headers and an
 * error type string. The two limit getters read rate-limit figures from those headers through
 * APILimitUtils. They return -1 when the exception was built without headers.
 */
package org.jinstagram.exceptions;

import java.io.IOException;
import java.util.Map;

import org.jinstagram.InstagramResponse;
import org.jinstagram.http.APILimitUtils;

/**
 * Base exception for Instagram exceptions
 */
public class InstagramException extends IOException implements InstagramResponse {

	private static final long serialVersionUID = 942488788539151888L;
	/**
	 * Null for every constructor that takes no header map, and the limit getters depend on that
	 * null to return -1.
	 */
	private final Map<String, String> headers;

	/**
	 * Set only by the three-argument constructor that takes the error type first, and null for all
	 * the others.
	 */
	private final String errorType;

	/**
	 * @param s
	 *            A description of the exception
	 */
	public InstagramException(String s) {
		// Passes an explicit null cause, so getCause() reports none.
		super(s, null);
		headers = null;
		errorType = null;
	}

	public InstagramException(String s, Map<String, String> headers) {
		super(s, null);
		this.headers = headers;
		errorType = null;
	}

	public InstagramException(String errorType, String s, Map<String, String> headers) {
		super(s, null);
		this.headers = headers;
		this.errorType = errorType;
	}

	/**
	 * @param s
	 *            A description of the exception
	 * @param e
	 *            Optional cause of the exception
	 */
	public InstagramException(String s, Exception e) {
		super(s, e);
		headers = null;
		errorType = null;
	}

	public InstagramException(String s, Exception e, Map<String, String> headers) {
		super(s, e);
		this.headers = headers;
		errorType = null;
	}

	public String getErrorType() {
		return errorType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getAPILimitStatus() {
		// Example: new InstagramException("msg") has no headers, so this returns -1 without
		// calling APILimitUtils.
		return headers == null ? -1 : APILimitUtils.getAPILimitStatus(headers);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRemainingLimitStatus() {
		return headers == null ? -1 : APILimitUtils.getRemainingLimitStatus(headers);
	}
}
