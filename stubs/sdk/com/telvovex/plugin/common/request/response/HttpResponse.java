/* Stand-in for the telvovex log SDK, which can't be had here: the status a request's server answered with. */
package com.telvovex.plugin.common.request.response;

public class HttpResponse {
	public final int code;
	public final String message;

	public HttpResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
