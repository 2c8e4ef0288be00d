/*
 * Sends a byte array to a URL as a multipart/form-data POST, together with text form fields, and
 * returns the server's reply as text. Both static overloads follow the same path: build a header
 * holding one part per field plus the file part's headers, write that header, the file bytes and a
 * closing delimiter to the connection, then read the response body. They differ in where fields
 * come from and how the reply is read. When the file bytes are null they return null; on a caught
 * failure they return whatever was read so far, often an empty buffer.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpLoadUtil {

    private static final String TAG ="UpLoadUtil";
    
    public UpLoadUtil(){

    }
    /**
     * Field order follows the HashMap's iteration order, so the order of parts is not fixed.
     */
    public static StringBuffer uploadFileGetInputStream(String strUrl, byte[] fileBytes, HashMap<String,String> params, String uploadFileName){  
    	

    	
    	if(fileBytes == null)
    		return null;
        String LINE_END = "\r\n";  
        String TWO_HYPHENS = "--";  
        // Every part opens with "--" plus this boundary, and the body ends with "--" + boundary +
        // "--".
        String boundary =  "*****";
        InputStream is = null;  
        // Returned as is after a caught exception, so a failed upload and an empty reply both give
        // an empty buffer.
        StringBuffer strBuff = new StringBuffer();;
    	
    	try {  
    		URL url = new URL(strUrl);
    		HttpURLConnection con = (HttpURLConnection) url.openConnection();
    		con.setReadTimeout(DownLoadUtil.SO_TIMEOUT); // 设置读数据超时时间
    		con.setConnectTimeout(DownLoadUtil.CONNECTION_TIMEOUT); // 设置连接超时时间
    		con.setDoInput(true); // 允许输入数据
    		con.setDoOutput(true); // 允许输出数据
    		con.setUseCaches(false); // 不使用Cache
    		con.setRequestMethod("POST");   
    		con.setRequestProperty("Connection", "Keep-Alive");       
    		con.setRequestProperty("Charset", "UTF-8");       
    		con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

    		StringBuilder sbHeader = new StringBuilder();
    		Iterator<?> iter = params.entrySet().iterator();
    		while (iter.hasNext())
    		{
    			Map.Entry entry = (Map.Entry) iter.next();
    			String key = (String) entry.getKey();
    			// Each field becomes a delimiter line, a Content-Disposition line, a blank line
    			// and the URL-encoded value; key "id" with value "a b" yields
    			// "--*****\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\na+b\r\n".
    			sbHeader.append(TWO_HYPHENS+boundary+LINE_END);  
    			sbHeader.append("Content-Disposition: form-data; name=\"" +key+ "\""+LINE_END);  
    			sbHeader.append(LINE_END);
    			String val = (String) entry.getValue();
    			sbHeader.append(URLEncoder.encode(val));
    			sbHeader.append(LINE_END);
    		}

    		// The file part's headers end with a blank line, so the raw file bytes written next
    		// start its content.
    		sbHeader.append(TWO_HYPHENS + boundary  + LINE_END);  
    		sbHeader.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + uploadFileName + "\""+LINE_END);          
    		sbHeader.append("Content-Type: application/octet-stream" +LINE_END +LINE_END); 

    		// Converted with the platform default charset, so the length below counts bytes rather
    		// than characters.
    		byte[] headerBytes = sbHeader.toString().getBytes();
    		// The leading line end terminates the file data; with this boundary the block is
    		// "\r\n--*****--\r\n", 13 bytes.
    		byte[] endBytes = (LINE_END +TWO_HYPHENS + boundary +TWO_HYPHENS + LINE_END).toString().getBytes();

    		// Must cover all three writes below, e.g. a 200-byte header, a 1000-byte file and the
    		// 13-byte end give 1213.
    		int dataLength = headerBytes.length + fileBytes.length + endBytes.length;
    		con.setRequestProperty("Content-Length", String.valueOf(dataLength));  

    		DataOutputStream ds = new DataOutputStream(con.getOutputStream());  
    		ds.write(headerBytes);
    		ds.write(fileBytes);
    		ds.write(endBytes);
    		ds.flush();
    		ds.close();

    		is = con.getInputStream(); 
    		BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
    		String line = null;

    		// readLine strips line breaks, so a multi-line reply is joined into one string without
    		// separators.
    		while((line=br.readLine()) != null)        
    		{
    			strBuff.append(line);            
    		}
    		is.close();
    		con.disconnect();

        } catch (MalformedURLException e1) {  
            e1.printStackTrace();  
        } catch (IOException e1) {  
            e1.printStackTrace();  
        }  
        return strBuff;
    }
    
    /**
     * Fields come as [name, value] arrays and are written in list order.
     */
    public static StringBuffer uploadFileGetInputStream(String strUrl, byte[] fileBytes, ArrayList<String[]> params, String uploadFileName){  
    	

    	
    	if(fileBytes == null)
    		return null;
        String LINE_END = "\r\n";  
        String TWO_HYPHENS = "--";  
        String boundary =  "*****";
        InputStream is = null;  
        StringBuffer strBuff = new StringBuffer();;
    	
    	try {  
    		Log.i(TAG,"uploadFileGetInputStream2():try enter...");
    		URL url = new URL(strUrl);
    		HttpURLConnection con = (HttpURLConnection) url.openConnection();
    		Log.i(TAG,"uploadFileGetInputStream2():try url.openConnection..."+strUrl);
    		con.setReadTimeout(DownLoadUtil.SO_TIMEOUT); // 设置读数据超时时间
    		con.setConnectTimeout(DownLoadUtil.CONNECTION_TIMEOUT); // 设置连接超时时间
    		con.setDoInput(true); // 允许输入数据
    		con.setDoOutput(true); // 允许输出数据
    		con.setUseCaches(false); // 不使用Cache
    		con.setRequestMethod("POST");   
    		con.setRequestProperty("Connection", "Keep-Alive");       
    		con.setRequestProperty("Charset", "UTF-8");       
    		con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

    		StringBuilder sbHeader = new StringBuilder();
    		Iterator<?> iter = params.iterator();
    		while (iter.hasNext())
    		{
    			String[] param = (String[]) iter.next();
    			// A pair whose value is null produces no part at all.
    			if (param[1] != null) {
	    			sbHeader.append(TWO_HYPHENS+boundary+LINE_END);  
	    			sbHeader.append("Content-Disposition: form-data; name=\"" +param[0]+ "\""+LINE_END);  
	    			sbHeader.append(LINE_END);
	    			sbHeader.append(URLEncoder.encode(param[1]));
	    			sbHeader.append(LINE_END);
    			}
    		}

    		sbHeader.append(TWO_HYPHENS + boundary  + LINE_END);  
    		sbHeader.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + uploadFileName + "\""+LINE_END);          
    		sbHeader.append("Content-Type: application/octet-stream" +LINE_END +LINE_END); 

    		byte[] headerBytes = sbHeader.toString().getBytes();
    		byte[] endBytes = (LINE_END +TWO_HYPHENS + boundary +TWO_HYPHENS + LINE_END).toString().getBytes();

    		int dataLength = headerBytes.length + fileBytes.length + endBytes.length;
    		con.setRequestProperty("Content-Length", String.valueOf(dataLength));  

    		DataOutputStream ds = new DataOutputStream(con.getOutputStream());  
    		Log.i(TAG,"uploadFileGetInputStream2():con.getOutputStream()...");
    		ds.write(headerBytes);
    		ds.write(fileBytes);
    		ds.write(endBytes);
    		ds.flush();
    		ds.close();

    		is = con.getInputStream(); 
    		Log.i(TAG,"uploadFileGetInputStream2():con.getInputStream()...");
    		// Reading character by character keeps the reply's line breaks, unlike the line-based
    		// loop in the map overload.
    		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
    		int ch;

    		while((ch = isr.read())!= -1)        
    		{
    			strBuff.append((char) ch);            
    		}
    		is.close();
    		con.disconnect();
    		Log.i(TAG,"uploadFileGetInputStream2():con.disconnect()...");

        }  
        catch (Exception e) { 
            Log.e(TAG,"uploadFileGetInputStream2():Exception " + e.toString());
            e.printStackTrace();
        }  
        Log.i(TAG,"uploadFileGetInputStream2():return " + strBuff.toString());
    	return strBuff;  
    }
}
