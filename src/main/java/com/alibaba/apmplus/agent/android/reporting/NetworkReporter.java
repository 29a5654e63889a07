/*
 * Turns captured HTTP transactions and WebView JSON payloads into AppMonitor stat commits, and
 * sends two fixed UT custom hits. report picks the failure or success path for a TransactionData
 * with ExceptionHelper.isFailureCode. Both paths skip excluded hosts, fill a DimensionValueSet and
 * commit it under "apm_network". registerMonitors declares the dimension names for the four
 * module/point pairs that the commit calls use. All shared state is static: the logger and the
 * excluded-host map.
 */
package com.alibaba.apmplus.agent.android.reporting;

import android.text.TextUtils;

import com.alibaba.apmplus.agent.android.AgentConfig;
import com.alibaba.apmplus.agent.android.LogLevel;
import com.alibaba.apmplus.agent.android.exception.ExceptionHelper;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionData;
import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetworkReporter {
	private static final Logger log = LoggerManager.getLogger();
	// Transactions to these hosts are not reported.
	private static final Map<String, String> excludedHosts = new HashMap<String, String>() {
		{
			put("stats.example", "stats.example");
			put("stats-alt.example", "stats.example");
			put("monitor.example", "monitor.example");
			put("portal.example", "portal.example");
		}
	};

	/**
	 * Flattens a header map into a JSON object string, joining each header's values with ";". For
	 * example, {"Accept": ["a", "b"]} becomes {"Accept":"a;b"}. Null entries, null value lists and
	 * null or empty keys are skipped, so a null status-line key is dropped. A null or empty map
	 * still serializes to "{}".
	 */
	private static String formatHeaders(String type,
			Map<String, List<String>> headers) {
		Map<String, String> map = new HashMap<String, String>();
		if ((headers != null) && (headers.size() > 0)) {
			Iterator<Map.Entry<String, List<String>>> iterator = headers
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, List<String>> entry = iterator.next();
				if (entry != null) {
					String key = entry.getKey();
					List<String> value = entry.getValue();
					if (value != null) {
						// The separator goes only between values, so one value yields no ";" and
						// an empty list yields an empty string.
						StringBuffer sb = new StringBuffer();
						int size = value.size();
						for (int i = 0; i < size; i++) {
							sb.append(value.get(i));
							if (i < size - 1) {
								sb.append(";");
							}
						}
						if ((key != null) && (!"".equals(key))) {
							map.put(key, sb.toString());
							log.debug(type + " header["
									+ entry.getKey() + "]" + "["
									+ sb.toString() + "]");
						}
					}
				}
			}
		}
		return JSON.toJSONString(map);
	}

	/**
	 * A null transaction is ignored. Otherwise the status code and error code together decide
	 * whether it is committed as a failure or a success.
	 */
	public static void report(TransactionData transactionData) {
		if (transactionData != null) {
			if (ExceptionHelper.isFailureCode(transactionData.getStatusCode(),
					transactionData.getErrorCode())) {
				addHttpError(transactionData);
			} else {
				addHttpTransaction(transactionData);
			}
		}
	}

	// No-op.
	private static void addContext(String context, int statusCode,
			Map<String, String> context_map) {
	}

	// No-op.
	private static void addBodyPair(String requestBody, String responseBody) {
	}

	/**
	 * Records the request body file name only for POST or PUT, compared case-insensitively through
	 * toUpperCase. A null httpMethod throws here, and the caller's catch block logs it.
	 */
	private static void addRequestBody(String httpMethod,
			String requestBodyFileName, Map<String, String> context_map) {
		if (("POST".equals(httpMethod.toUpperCase()))
				|| ("PUT".equals(httpMethod.toUpperCase()))) {
			if ((requestBodyFileName != null)
					&& (!"".equals(requestBodyFileName))) {
				context_map.put("http_req_body", requestBodyFileName);
			}
		}
	}

	private static void addResponseBody(String responseBodyFileName,
			Map<String, String> context_map) {
		if ((responseBodyFileName != null) && (!"".equals(responseBodyFileName))) {
			context_map.put("http_resp_body", responseBodyFileName);
		}
	}

	/**
	 * Parses the URL first. A malformed URL throws, is logged by the catch block, and nothing is
	 * committed. The finally block runs addBodyPair on every path, including the early return for
	 * excluded hosts.
	 */
	private static void addHttpError(TransactionData txData) {
		if (txData != null) {
			String requestBody = txData.getRequestBody();
			String responseBody = txData.getResponseBody();
			try {
				String urlString = txData.getUrl();
				URL url = new URL(urlString);
				String host = url.getHost();
				if (isExcludedHost(host)) {
					log.debug("addHttpError host[" + host + "]"
							+ "--->excluded " + "[url:" + txData.getUrl()
							+ "][httpMethod:" + txData.getHttpMethod()
							+ "][statusCode:" + txData.getStatusCode()
							+ "][header:" + txData.getRequestHeader() + "]");
					return;
				}
				log.debug("addHttpError-->[url:" + txData.getUrl()
						+ "][httpMethod:" + txData.getHttpMethod()
						+ "][statusCode:" + txData.getStatusCode()
						+ "][header:" + txData.getResponseHeader() + "]");

				long sentBytes = txData.getBytesSent();
				long revBytes = txData.getBytesReceived();
				long start = txData.getTimestamp();
				long totalTimes = txData.getTotalTime();
				String sdkVersion = AgentConfig.getVersion();
				String protocol = url.getProtocol();
				String httpMethod = txData.getHttpMethod();
				int statusCode = txData.getStatusCode();
				txData.getErrorCode();
				Throwable error = txData.getThrowable();
				// These placeholders are used when the transaction carries no Throwable; otherwise
				// the exception class name and ExceptionHelper's description replace them.
				String errorName = "UnknowException";
				String errorCause = "UnknowException";

				if (error != null) {
					errorName = error.getClass().getName();
					errorCause = ExceptionHelper.getErrorInfo(error);
				}
				MeasureValueSet measures = MeasureValueSet.create();
				// local_timestamp is the timestamp divided by 1000 with integer truncation. For
				// example, 1712345678901 becomes "1712345678". This path reads getTimestamp,
				// whereas the success path reads getStartTime.
				DimensionValueSet dimensions = DimensionValueSet.create()
						.setValue("data_version", "1")
						.setValue("sent_bytes", "" + sentBytes)
						.setValue("received_bytes", "" + revBytes)
						.setValue("local_timestamp", "" + start / 1000L)
						.setValue("total_time", "" + totalTimes)
						.setValue("sdk_version", sdkVersion)
						.setValue("protocol", protocol).setValue("url", urlString)
						.setValue("http_method", httpMethod)
						.setValue("network_error_code", "" + errorName)
						.setValue("network_error_desc", errorCause);
				// The status code is only recorded above 100. A transaction that never got a
				// response (status 0) or one with status 100 leaves the dimension out.
				if (statusCode > 100) {
					dimensions.setValue("http_status_code", "" + statusCode);
				}
				String requestHeaderfStr = formatHeaders("request",
						txData.getRequestHeader());
				// formatHeaders returns at least "{}", so in practice this check passes and the
				// header dimension is always set.
				if ((requestHeaderfStr != null)
						&& (!"".equals(requestHeaderfStr))) {
					dimensions.setValue("http_req_header", requestHeaderfStr);
				}
				String responseHeaderfStr = formatHeaders("response",
						txData.getResponseHeader());
				if ((responseHeaderfStr != null)
						&& (!"".equals(responseHeaderfStr))) {
					dimensions.setValue("http_resp_header", responseHeaderfStr);
				}
				// The response body is sent only on the failure path, matching the http_resp_body
				// dimension that registerMonitors adds only to the failure set.
				if ((responseBody != null) && (!"".equals(responseBody))) {
					dimensions.setValue("http_resp_body", responseBody);
				}

				// The commit happens before the DEBUG block, so nothing built below changes what
				// is reported.
				AppMonitor.Stat.commit("apm_network", "failure", dimensions, measures);
				// At DEBUG log level, a LinkedHashMap is built with the same values in insertion
				// order. Unlike the dimensions, it includes the status code unconditionally. It is
				// then passed through the body-file and context helpers.
				if (AgentConfig.getLogLevel() == LogLevel.DEBUG) {
					Map<String, String> context_map = new LinkedHashMap<String, String>();

					context_map.put("data_version", "1");
					context_map.put("sent_bytes", "" + sentBytes);
					context_map.put("received_bytes", "" + revBytes);
					context_map.put("local_timestamp", "" + start / 1000L);
					context_map.put("total_time", "" + totalTimes);
					context_map.put("sdk_version", sdkVersion);
					context_map.put("protocol", protocol);
					context_map.put("url", urlString);
					context_map.put("http_method", httpMethod);

					context_map.put("http_req_header", requestHeaderfStr);
					context_map.put("http_status_code", "" + statusCode);

					context_map.put("http_resp_header", responseHeaderfStr);

					context_map.put("network_error_code", "" + errorName);
					context_map.put("network_error_desc", errorCause);

					addRequestBody(httpMethod, txData.getRequestBodyFile(),
							context_map);

					addResponseBody(txData.getResponseBodyFile(), context_map);

					addContext(txData.getContext(), statusCode, context_map);
				}
			} catch (Throwable e) {
				log.error("addHttpError", e);
			} finally {
				addBodyPair(requestBody, responseBody);
			}
		}
	}

	/**
	 * A null host returns false, since HashMap.containsKey accepts null.
	 */
	private static boolean isExcludedHost(String host) {
		return excludedHosts.containsKey(host);
	}

	/**
	 * Commits a non-failure transaction. It checks exclusion the same way as addHttpError but
	 * sends no error fields and no response body, and it sets both header dimensions
	 * unconditionally.
	 */
	private static void addHttpTransaction(TransactionData txData) {
		if (txData != null) {
			String requestBody = txData.getRequestBody();
			String responseBody = txData.getResponseBody();
			try {
				// new URL throws on a malformed or null URL; the catch block below logs it and the
				// commit is skipped.
				URL url = new URL(txData.getUrl());
				String host = url.getHost();
				if (isExcludedHost(host)) {
					log.debug("addHttpTransaction host["
							+ host
							+ "]"
							+ "--->excluded "
							+ "["
							+ txData.toString()
							+ "]");
					return;
				}
				log.debug("addHttpTransaction---------->[" + txData.toString()
						+ "]");

				long sentBytes = txData.getBytesSent();
				long revBytes = txData.getBytesReceived();
				// Start time is used here for local_timestamp and divided by 1000 below, as on the
				// failure path.
				long start = txData.getStartTime();
				long totalTimes = txData.getTotalTime();
				String sdkVersion = AgentConfig.getVersion();
				String protocol = url.getProtocol();
				String urlString = txData.getUrl();
				String httpMethod = txData.getHttpMethod();
				int statusCode = txData.getStatusCode();

				String requestHeaderfStr = formatHeaders("request",
						txData.getRequestHeader());
				String responseHeaderfStr = formatHeaders("response",
						txData.getResponseHeader());
				
				MeasureValueSet measures = MeasureValueSet.create();
				DimensionValueSet dimensions = DimensionValueSet.create()
						.setValue("data_version", "1")
						.setValue("sent_bytes", "" + sentBytes)
						.setValue("received_bytes", "" + revBytes)
						.setValue("local_timestamp", "" + start / 1000L)
						.setValue("total_time", "" + totalTimes)
						.setValue("sdk_version", sdkVersion)
						.setValue("protocol", protocol).setValue("url", urlString)
						.setValue("http_method", httpMethod)
						.setValue("http_req_header", requestHeaderfStr)
						.setValue("http_resp_header", responseHeaderfStr);
				// Same rule as the failure path: status codes of 100 or below are left out of the
				// dimensions.
				if (statusCode > 100) {
					dimensions.setValue("http_status_code", "" + statusCode);
				}
				AppMonitor.Stat.commit("apm_network", "success", dimensions, measures);
				if (AgentConfig.getLogLevel() == LogLevel.DEBUG) {
					Map<String, String> context_map = new LinkedHashMap<String, String>();

					context_map.put("data_version", "data_version");
					context_map.put("sent_bytes", "" + sentBytes);
					context_map.put("received_bytes", "" + revBytes);
					context_map.put("local_timestamp", "" + start / 1000L);
					context_map.put("total_time", "" + totalTimes);
					context_map.put("sdk_version", sdkVersion);
					context_map.put("protocol", protocol);
					context_map.put("url", urlString);
					context_map.put("http_method", httpMethod);

					context_map.put("http_req_header", requestHeaderfStr);
					context_map.put("http_status_code", "" + statusCode);

					context_map.put("http_resp_header", responseHeaderfStr);

					addRequestBody(httpMethod, txData.getRequestBodyFile(),
							context_map);

					addResponseBody(txData.getResponseBodyFile(), context_map);

					addContext(txData.getContext(), statusCode, context_map);
				}
			} catch (Throwable e) {
				log.error("addHttpTransaction", e);
			} finally {
				// Runs even when the host is excluded or an exception was caught.
				addBodyPair(requestBody, responseBody);
			}
		}
	}

	/**
	 * The threshold comes from the system property webview_load_threshold, defaulting to 3000. An
	 * unparsable property keeps 3000. An unparsable load time counts as 0, so "abc" is not slow,
	 * while "3500" against 3000 is slow, because the comparison is inclusive.
	 */
	private static final boolean isLoadTimeSlow(String load_time) {
		int slow_default_threshold = 3000;
		try {
			slow_default_threshold = Integer.parseInt(System.getProperty(
					"webview_load_threshold", "3000"));
		} catch (Exception ext) {
		}
		int l_load_time = 0;
		try {
			l_load_time = Integer.parseInt(load_time);
		} catch (Exception ext) {
		}
		return l_load_time >= slow_default_threshold;
	}

	/**
	 * Expects a flat JSON object with string values. A null or empty string is ignored. The
	 * payload keys become dimensions directly, and the "type" key, removed before commit, selects
	 * the point name under "apm_webview". For example, {"type":"performance","load_time":"4200"}
	 * commits to performance with is_slow "true" under the default threshold. Parse errors are
	 * caught and logged.
	 */
	public static final void addWebview(String jsonstr) {
		try {
			if (!TextUtils.isEmpty(jsonstr)){
				MeasureValueSet measures = MeasureValueSet.create();
				DimensionValueSet dimensions = DimensionValueSet.create();
				
				
				Map<String, String> jsonMap = JSON.parseObject(jsonstr, new TypeReference<Map<String,String>>(){});
				// When load_time is missing or empty, is_slow is not added and web_activities is
				// kept.
				if (jsonMap.containsKey("load_time")) {
					String load_time = jsonMap.get("load_time");
					if (!TextUtils.isEmpty(load_time)) {
						if (isLoadTimeSlow(load_time)) {
							jsonMap.put("is_slow", "true");
						} else {
							jsonMap.put("is_slow", "false");
							// web_activities is kept only for slow loads, so fast pages are
							// reported without it.
							jsonMap.remove("web_activities");
						}
					}
				}
				// A missing or empty "type" falls back to "jsError", one of the two points that
				// registerMonitors registers for "apm_webview".
				String type = "jsError";
				if (jsonMap.containsKey("type")) {
					type = jsonMap.get("type");
					if (TextUtils.isEmpty(type)) {
						type = "jsError";
					}
					// Removed so the point name is not also sent as a dimension.
					jsonMap.remove("type");
				}
				
				log.info("jsonMap[" + jsonMap + "]");
				dimensions.setMap(jsonMap);
				// sdk_version is added after the payload entries are copied in.
				dimensions.setValue("sdk_version", AgentConfig.getVersion());
				AppMonitor.Stat.commit("apm_webview", type, dimensions, measures);
			}
		} catch (Throwable ext) {
			log.error("addWebview", ext);
		}
	}

	/**
	 * Declares dimension names for the network success and failure points and the WebView
	 * performance and jsError points. All four share one empty MeasureSet, so every record carries
	 * only dimensions. Names committed elsewhere correspond to these lists, for example is_slow
	 * and web_activities from addWebview.
	 */
	public static void registerMonitors() {
		MeasureSet measures = MeasureSet.create();

		// The success set also lists network_error_code and network_error_desc, which
		// addHttpTransaction does not set.
		DimensionSet successDimensions = DimensionSet.create();
		successDimensions.addDimension("data_version");
		successDimensions.addDimension("sent_bytes");
		successDimensions.addDimension("received_bytes");
		successDimensions.addDimension("local_timestamp");
		successDimensions.addDimension("total_time");
		successDimensions.addDimension("sdk_version");
		successDimensions.addDimension("protocol");
		successDimensions.addDimension("url");
		successDimensions.addDimension("http_method");
		successDimensions.addDimension("http_req_header");
		successDimensions.addDimension("http_status_code");
		successDimensions.addDimension("http_resp_header");
		successDimensions.addDimension("network_error_code");
		successDimensions.addDimension("network_error_desc");

		// Same as the success set plus http_resp_body, which only addHttpError fills.
		DimensionSet faileDimensions = DimensionSet.create();

		faileDimensions.addDimension("data_version");
		faileDimensions.addDimension("sent_bytes");
		faileDimensions.addDimension("received_bytes");
		faileDimensions.addDimension("local_timestamp");
		faileDimensions.addDimension("total_time");
		faileDimensions.addDimension("sdk_version");
		faileDimensions.addDimension("protocol");
		faileDimensions.addDimension("url");
		faileDimensions.addDimension("http_method");
		faileDimensions.addDimension("http_req_header");
		faileDimensions.addDimension("http_status_code");
		faileDimensions.addDimension("http_resp_header");
		faileDimensions.addDimension("http_resp_body");
		faileDimensions.addDimension("network_error_code");
		faileDimensions.addDimension("network_error_desc");
		
		// The keys here are not produced in this class; they come from the JSON payload passed to
		// addWebview, apart from sdk_version and is_slow.
		DimensionSet performanceDimensions = DimensionSet.create();

		performanceDimensions.addDimension("sdk_version");
		performanceDimensions.addDimension("page_url");
		performanceDimensions.addDimension("dom_complete_time");
		performanceDimensions.addDimension("load_time");
		performanceDimensions.addDimension("white_screen_time");
		performanceDimensions.addDimension("bytes");
		
		performanceDimensions.addDimension("unload_time");
		performanceDimensions.addDimension("redirect_time");
		performanceDimensions.addDimension("cache_time");
		performanceDimensions.addDimension("dns_time");
		
		performanceDimensions.addDimension("tcp_time");
		performanceDimensions.addDimension("request_time");
		performanceDimensions.addDimension("response_time");
		performanceDimensions.addDimension("dom_time");
		performanceDimensions.addDimension("load_event_time");
		
		performanceDimensions.addDimension("is_slow");
		performanceDimensions.addDimension("local_timestamp");
		performanceDimensions.addDimension("web_activities");
		
		DimensionSet js_errorDimensions = DimensionSet.create();
		
		js_errorDimensions.addDimension("sdk_version");
		js_errorDimensions.addDimension("page_url");
		js_errorDimensions.addDimension("js_url");
		js_errorDimensions.addDimension("lineno");
		js_errorDimensions.addDimension("colno");
		js_errorDimensions.addDimension("error_type");
		js_errorDimensions.addDimension("error_message");
		js_errorDimensions.addDimension("error_time");
		js_errorDimensions.addDimension("stack");
		js_errorDimensions.addDimension("characteristic"); //特征标识
		// Registration runs only after every DimensionSet is fully built.
		AppMonitor.register("apm_network", "success", measures, successDimensions, false);
		AppMonitor.register("apm_network", "failure", measures, faileDimensions, false);
		AppMonitor.register("apm_webview", "performance", measures, performanceDimensions, false);
		AppMonitor.register("apm_webview", "jsError", measures, js_errorDimensions, false);
	}

	/**
	 * Sends a custom UT hit marking the crash feature. Its event id and tracker id are the same as
	 * in sendAuthHit; only model and sub_model differ.
	 */
	public static void sendCrashHit() {
		UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("80001");
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("model", "apm");
		properties.put("sub_model", "crash");
		properties.put("version", AgentConfig.getVersion());
		builder.setProperties(properties);
		UTAnalytics.getInstance().getTracker("10").send(builder.build());
	}
	
	/**
	 * Same hit shape as sendCrashHit, with model "auth" and sub_model "network".
	 */
	public static void sendAuthHit() {
		UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("80001");
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("model", "auth");
		properties.put("sub_model", "network");
		properties.put("version", AgentConfig.getVersion());
		builder.setProperties(properties);
		UTAnalytics.getInstance().getTracker("10").send(builder.build());
	}
}
