/*
 * Builds and sends HTTP requests and returns the response body as text, swallowing I/O errors and
 * returning whatever was read. One method sends a GET with parameters in the query string; another
 * POSTs a raw UTF-8 body. Two overloads upload a byte array as multipart/form-data with form
 * fields before the file part. Methods share no state, so they can be called in any order.
 */
package com.obvaren.emicall.web;

import com.obvaren.emicall.utils.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpUrlUtil {
	private static final String TAG = "HttpUrlUtil";
	/**
	 * Builds "api?n1=v1&n2=v2" by appending names and values as given, with no URL encoding.
	 * Returns the body only on HTTP 200, each line followed by "\n"; any other status or an
	 * exception yields "".
	 */
	public static String sendGetRequest(final String requestApi,
			final List<NameValuePair> valuePairs) {
		String result = "";
		StringBuilder url = new StringBuilder(requestApi);
		url.append('?');
		for (NameValuePair entry : valuePairs) {
			url.append(entry.getName()).append('=').append(entry.getValue())
					.append('&');
		}
		// Drops the trailing '&'; with an empty list it drops the '?' instead, so the bare API URL
		// is requested.
		url.deleteCharAt(url.length() - 1);
		Log.i(TAG,"sendGetRequest url " + url);
		HttpURLConnection connection = null;
		try {
			URL httpUrl = new URL(url.toString());
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setRequestMethod("GET");
			// Only the read timeout is set here; connect time uses the connection default.
			connection.setReadTimeout(5 * 1000);
			// 获取到服务器返回的流
			if (connection.getResponseCode() == 200) {
				InputStream inputStream = connection.getInputStream();
				// 只能对文本数据进行读取
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				String line = "";
				while ((line = reader.readLine()) != null) {
					result += line + "\n";
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Runs on success and on failure, so the connection is released even when reading
				// throws.
				connection.disconnect(); // 关闭连接
			}
		}
		return result;
	}

	/**
	 * POSTs param as UTF-8 bytes and returns the response lines, each ending in "\n". A null param
	 * sends no body but still reads the response.
	 */
	public static String downloadByPost(String urlPath, String param) {
		  String temp = "";
		  URL url = null;
		  BufferedReader reader = null;

		  try {
		   //创建请求 URL 对象
		   url = new URL(urlPath);
		  } catch (MalformedURLException e1) {
		   e1.printStackTrace();
		  }

		  URLConnection conn = null;
		  try {
		   // 创建 URLConnection 对象
		   conn = url.openConnection();
		   // 向服务器发送数据
		   conn.setDoOutput(true);
		   // 向服务器发送数据
		   if (param != null) {
		    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		    out.write(param.getBytes("UTF-8"));
		    out.flush();
		    out.close();
		   }
		  } catch (IOException e) {
		   e.printStackTrace();
		  }

		  // 处理返回结果
		  StringBuilder sb = new StringBuilder();
		  // Reading the input stream is what completes the request; an IOException here (including
		  // an error status) leaves sb empty or partly filled.
		  try {
		   // 获取服务器返回的流
		   reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		   while ((temp = reader.readLine()) != null) {
		    sb.append(temp + "\n");
		   }
		   
		  } catch (IOException e) {
		   e.printStackTrace();
		  } finally {
		   if (null != reader) {
		    try {
		     reader.close();
		    } catch (IOException e) {            
		    }
		   }
		  }
		  return sb.toString();
		 }

	/**
	 * Sends each map entry as a URL-encoded form field, then the file as part "uploadFile".
	 * Returns the response with line breaks removed, null when file is null, or a partial/empty
	 * buffer after an exception.
	 */
	public static StringBuffer uploadFileGetInputStream(String strUrl,
			byte[] file, HashMap<String, String> params, String uploadFileName) {
		if (file == null) {
			return null;
		}
		// Despite its name this is the CRLF line terminator; the multipart boundary token is
		// racketNums.
		String BOUNDARY = "\r\n";
		String PREFIX = "--";
		String racketNums = "*****";
		StringBuffer InputStream = new StringBuffer();
		URL url;
		try {
			url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// 设置关键值
			con.setReadTimeout(DownLoadUtil.SO_TIMEOUT);
			con.setConnectTimeout(DownLoadUtil.CONNECTION_TIMEOUT); // 连接超时 单位毫秒
			con.setDoInput(true); // 允许输入流
			con.setDoOutput(true); // 允许输出流
			con.setUseCaches(false); // 不允许使用缓存
			con.setRequestMethod("POST"); // 请求方式
			con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
			con.setRequestProperty("Charset", "UTF-8");
			// The boundary declared here must match the "--*****" separators written into the body
			// below.
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + racketNums);
			StringBuilder sbHeader = new StringBuilder();
			Iterator mapIter = params.entrySet().iterator();
			while (mapIter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) mapIter
						.next();
				sbHeader.append(PREFIX + racketNums + BOUNDARY);
				sbHeader.append("Content-Disposition: form-data; "
						+ "name=\"" + entry.getKey() + "\"" + BOUNDARY
						+ BOUNDARY);
				sbHeader.append(URLEncoder.encode(entry.getValue()));
				sbHeader.append(BOUNDARY);
			}
			sbHeader.append(PREFIX + racketNums + BOUNDARY);
				sbHeader.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\""
						+ uploadFileName + "\"" + BOUNDARY);
				sbHeader.append("Content-Type: application/octet-stream"
						+ BOUNDARY + BOUNDARY);
			// Converted with the platform default charset, while the field values were URL-encoded
			// to keep them ASCII.
			byte[] dataHeader = sbHeader.toString().getBytes();
			// Closing delimiter: CRLF + "--*****--" + CRLF, which is 2+2+5+2+2 = 13 bytes.
			byte[] dataEnd = (BOUNDARY + PREFIX + racketNums + PREFIX + BOUNDARY)
					.getBytes();

			// Length is the sum of exactly the three arrays written next; e.g. a 100-byte header,
			// 1000-byte file and 13-byte end give 1113.
			con.setRequestProperty("Content-Length",
					String.valueOf(dataHeader.length + file.length
							+ dataEnd.length)); // 设置参数
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.write(dataHeader);
			ds.write(file);
			ds.write(dataEnd);
			ds.flush();
			ds.close();
			InputStream is = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String line = null;
			while ((line = br.readLine()) != null)
				InputStream.append(line);
			is.close();
			con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return InputStream;
	}

	/**
	 * Same upload as the map version, but fields come as {name, value} arrays in list order, and
	 * the response is read character by character so its line breaks are kept.
	 */
	public static StringBuffer uploadFileGetInputStream(String strUrl,
			byte[] file, ArrayList<String[]> params, String uploadFileName) {
		if (file == null) {
			return null;
		}
		String BOUNDARY = "\r\n";
		String PREFIX = "--";
		String racketNums = "*****";
		StringBuffer InputStreams = new StringBuffer();

		try {
			Log.i(TAG,"uploadFileGetInputStream2():try enter...");
			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			Log.i(TAG,"uploadFileGetInputStream2():try url.openConnection..."+strUrl);
			// 设置关键值
			con.setReadTimeout(DownLoadUtil.SO_TIMEOUT);
			con.setConnectTimeout(DownLoadUtil.CONNECTION_TIMEOUT); // 连接超时 单位毫秒
			con.setDoInput(true); // 允许输入流
			con.setDoOutput(true); // 允许输出流
			con.setUseCaches(false); // 不允许使用缓存
			con.setRequestMethod("POST"); // 请求方式
			con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + racketNums);
			StringBuilder sbHeader = new StringBuilder();
			for (String[] s : params) {
				// Entries whose value is null produce no part at all rather than an empty field.
				if (s[1] != null) {	//param value为空，则不上传
					sbHeader.append(PREFIX + racketNums + BOUNDARY);
					sbHeader.append("Content-Disposition: form-data; name=\""
							+ s[0] + "\"" + BOUNDARY + BOUNDARY);
					sbHeader.append(URLEncoder.encode(s[1]));
					sbHeader.append(BOUNDARY);
				}
			}
			sbHeader.append(PREFIX + racketNums + BOUNDARY);
			sbHeader.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\""
					+ uploadFileName + "\"" + BOUNDARY);
			sbHeader.append("Content-Type: application/octet-stream"
					+ BOUNDARY + BOUNDARY);
			byte[] dataHeader = sbHeader.toString().getBytes();
			byte[] dataEnd = (BOUNDARY + PREFIX + racketNums + PREFIX + BOUNDARY)
					.getBytes();

			con.setRequestProperty("Content-Length",
					String.valueOf(dataHeader.length + file.length
							+ dataEnd.length)); // 设置参数
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			Log.i(TAG,"uploadFileGetInputStream2():con.getOutputStream()...");
			ds.write(dataHeader);
			ds.write(file);
			ds.write(dataEnd);
			ds.flush();
			ds.close();
			InputStream is = con.getInputStream();
			Log.i(TAG,"uploadFileGetInputStream2():con.getInputStream()...");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			int ch;
			while ((ch = isr.read()) != -1) {
				InputStreams.append((char) ch);
			}
			is.close();
			con.disconnect();
			Log.i(TAG,"uploadFileGetInputStream2():con.disconnect()...");
		} catch (Exception e) {
			Log.e(TAG,"uploadFileGetInputStream2():Exception "+e.toString());
			e.printStackTrace();
		}
		Log.i(TAG,"uploadFileGetInputStream2():return "+InputStreams.toString());
		return InputStreams;
	}
}
