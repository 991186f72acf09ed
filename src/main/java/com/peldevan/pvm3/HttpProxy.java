/*
 * Posts URL-encoded form parameters to one fixed address and returns the response body as a
 * string. Parameters pile up through addPostParam, then one send builds the UTF-8 form entity,
 * runs the request and closes the client, so each instance serves one request. Any exception gives
 * back the string "failure" instead of a body.
 */
package com.peldevan.pvm3;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpProxy {
	private CloseableHttpClient httpclient;
	private HttpPost httpPost;
	private List<BasicNameValuePair> nvps;
	private CloseableHttpResponse response;

	public HttpProxy(String addr) {
		httpclient = HttpClients.createDefault();
		nvps = new ArrayList<BasicNameValuePair>();
		httpPost = new HttpPost(addr);
	}

	public void addPostParam(String param, String value) {
		nvps.add(new BasicNameValuePair(param, value));
	}

	public String send() {
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
			response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String info = EntityUtils.toString(entity);
			// ensure the response body is fully consumed
			EntityUtils.consume(entity);
			// Once the client is closed, a second send on the same instance throws inside the try
			// and returns "failure".
			httpclient.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "failure";
	}
}
