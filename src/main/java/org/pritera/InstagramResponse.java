package org.pritera;

/**
 * An answer of the Instagram API that carries its rate limit.
 */
public interface InstagramResponse {

	/**
	 * @return the number of calls allowed in the current period, -1 when unknown
	 */
	int getAPILimitStatus();

	/**
	 * @return the number of calls left in the current period, -1 when unknown
	 */
	int getRemainingLimitStatus();
}
