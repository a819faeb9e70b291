package org.pritera.http;

import java.util.Map;

/**
 * Reads the rate limit that the Instagram API reports in its response headers.
 */
public class APILimitUtils {

	public static final String LIMIT_HEADER = "X-Ratelimit-Limit";

	public static final String REMAINING_HEADER = "X-Ratelimit-Remaining";

	/**
	 * @return the limit from the headers, -1 when the header is missing or not a number
	 */
	public static int getAPILimitStatus(Map<String, String> headers) {
		return getIntHeader(headers, LIMIT_HEADER);
	}

	/**
	 * @return the calls left from the headers, -1 when the header is missing or not a number
	 */
	public static int getRemainingLimitStatus(Map<String, String> headers) {
		return getIntHeader(headers, REMAINING_HEADER);
	}

	private static int getIntHeader(Map<String, String> headers, String name) {
		try {
			return Integer.parseInt(headers.get(name).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
