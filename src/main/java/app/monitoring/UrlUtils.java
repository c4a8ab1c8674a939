/*
 * Normalizes URL strings and pattern lists; blank or null input yields null, never an empty
 * result.
 */
package app.monitoring;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for operations on URLs.
 */
public class UrlUtils {

	static String buildUrl(String url, boolean strict) {
		String internalUrl = trimOrNull(url);
		if (internalUrl == null) {
			return null;
		}
		Pattern urlRegex = Pattern.compile("^(https?://)?([^\\s/$.?#](?::?[^\\s?]*\\@)?[^\\s/:?]*(?::[\\d]+)?)(?:/|$)([^\\s?]*)");
		Matcher matcher = urlRegex.matcher(internalUrl);
		matcher.find();
		// matches requires the whole string to fit, so any query part after "?" makes the URL
		// rejected.
		if (!matcher.matches()) {
			return null;
		}
		String protocol = matcher.group(1);
		String authority = matcher.group(2);
		String path = matcher.group(3);

		if (authority == null || authority.isEmpty()) {
			return null;
		}

		if (strict && (path == null || path.isEmpty())) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		builder.append(protocol != null ? protocol : "https://");
		builder.append(authority);
		if (path != null && !path.isEmpty()) {
			builder.append("/");
			if (path.endsWith("/")) {
				builder.append(path, 0, path.length() - 1);
			} else {
				builder.append(path);
			}
		}
		return builder.toString();
	}

	static String trimOrNull(String url) {
		if (url == null) {
			return null;
		}
		String internalUrl = url.trim();
		if (internalUrl.length() > 0) {
			return internalUrl;
		}
		return null;
	}

	static String[] trimNonEmpty(String[] patterns) {
		if (patterns == null) {
			return null;
		}
		ArrayList<String> matches = new ArrayList<String>();
		for (String pattern : patterns) {
			// Null entries are skipped rather than kept.
			if (pattern != null) {
				pattern = pattern.trim();
				if (pattern.length() > 0) {
					matches.add(pattern);
				}
			}
		}
		// Returns null rather than an empty array when no entry survives trimming.
		if (matches.size() > 0) {
			return matches.toArray(new String[matches.size()]);
		}
		return null;
	}
}
