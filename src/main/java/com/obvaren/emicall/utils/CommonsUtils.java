/*
 * Static helpers that split and join comma-separated strings (optionally sorted or tagged with an
 * "_" suffix), group eight-character entries by their first four characters, format file names and
 * sizes, wrap the text clipboard, cut strings into fixed-length chunks or measured display lines,
 * color fixed parts of quoted text, page a list and size a ListView to its rows. It also makes
 * sure a conference number sits under one contacts entry whose raw contact ID is kept in
 * preferences. The class holds no fields, so each method works only on its arguments and on the
 * system services it is handed.
 */
package com.obvaren.emicall.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class CommonsUtils {

    /**
     * Splits on commas into a new list. Null, "" and the literal "null" all give an empty list.
     * Example: "a,b" gives [a, b]; because split drops trailing empty strings, "a,b," also gives
     * [a, b].
     */
    public static ArrayList<String> getSingleArr(String str){
        ArrayList<String> lst = new ArrayList<String>();
        if(str == null || str.equals("")){
          return lst;
        }
        lst = new ArrayList<String>();
        if(str != null && !str.equals("") && !str.equals("null")){
          if(str.contains(",")){
            String[] strArr = str.split(",");
            for(int i=0;i<strArr.length;i++){
              lst.add(strArr[i]);
            }
          }else{
            lst.add(str);
          }
        }
        return lst;
    }
    
    
    /**
     * Same split as getSingleArr, then sorted. Here null or "" returns null rather than an empty
     * list, while "null" returns an empty list.
     */
    public static ArrayList<String> getSingleArrSort(String str){
        ArrayList<String> lst = null;
        if(str == null || str.equals("")){
          return lst;
        }
        lst = new ArrayList<String>();
        if(str != null && !str.equals("") && !str.equals("null")){
          if(str.contains(",")){
            String[] strArr = str.split(",");
            for(int i=0;i<strArr.length;i++){
              lst.add(strArr[i]);
            }
          }else{
            lst.add(str);
          }
        }
        if(lst != null){
            Collections.sort(lst);
        }
        return lst;
    }
    
    /**
     * Appends a comma after every element and then strips the last one, so [a, b] becomes "a,b,"
     * and then "a,b". The leading strip only matters when the first element is empty: ["", b]
     * gives ",b," and then "b". An empty list gives "".
     */
    public static String getStrArr(List<String> lst){
        String str = "";
        if(lst.size() > 0){
          for(int i=0;i<lst.size();i++){
            str = str + lst.get(i) + ",";
          }
        }
        if(str.startsWith(",")){
            str = str.substring(1);
        }
        if(str.endsWith(",")){
            str = str.substring(0,str.length()-1);
        }
        return str;
    }
    
    /**
     * Sorts the caller's list in place before joining, so the caller sees the new order
     * afterwards; a null list gives "".
     */
    public static String getStrArrSort(List<String> lst){
        String str = "";
        if(lst != null){
            Collections.sort(lst);
        }else{
            return str;
        }
        if(lst.size() > 0){
          for(int i=0;i<lst.size();i++){
            str = str + lst.get(i) + ",";
          }
        }
        if(str.startsWith(",")){
            str = str.substring(1);
        }
        if(str.endsWith(",")){
            str = str.substring(0,str.length()-1);
        }
        return str;
    }
    
  /**
   * Keys each entry by its first four characters and collects characters four to seven under that
   * key as a comma list; entries shorter than eight characters throw. Example: [ABCD0001,
   * ABCD0002, WXYZ0003] gives {ABCD: "0001,0002", WXYZ: "0003"}.
   */
  public static HashMap<String,String> UidToHashMap(List<String> lst){
    HashMap<String,String> params=new HashMap<String,String>();
    for(String temp:lst){
      String esn=temp.substring(0,4);
      String number=temp.substring(4,8);
      if(params.containsKey(esn)) {
        number=params.get(esn)+","+number;
      }
      params.put(esn, number);
    }
    return params;
  }

    /**
     * Returns true at the first entry whose first four characters differ from esn; an empty list
     * or all-matching entries give false.
     */
    public static boolean isNationalGroup(String esn, List<String> lst) {
        boolean isNational=false;
        for(String temp:lst){
          String tempEsn=temp.substring(0,4);
          if(!tempEsn.equals(esn)) {
              isNational=true;
              break;
          }
        }
        return isNational;
    }

    
    /**
     * Sorts the list in place, then keeps only the text before the first "_" of each entry: [b_1,
     * a_2] gives "a,b".
     */
    public static String getStrArrSortWithoutEid(List<String> lst){
        String str = "";
        if(lst != null){
            Collections.sort(lst);
        }else{
            return str;
        }
        if(lst.size() > 0){
          for(int i=0;i<lst.size();i++){
            String[] eid = lst.get(i).split("_");
            str = str + eid[0] + ",";
          }
        }
        if(str.startsWith(",")){
            str = str.substring(1);
        }
        if(str.endsWith(",")){
            str = str.substring(0,str.length()-1);
        }
        return str;
    }
    
    /**
     * Appends "_" and eid to each entry that has no "_" and drops entries that already contain
     * one: [x, y_1] with eid "9" gives "x_9".
     */
    public static String getStrArrSort(List<String> lst,String eid){
        String str = "";
        if(lst != null){
            Collections.sort(lst);
        }else{
            return str;
        }
        if(lst.size() > 0){
          for(int i=0;i<lst.size();i++){
              if(! lst.get(i).contains("_")){
                  str = str + lst.get(i) + "_" + eid + ",";
              }
          }
        }
        if(str.startsWith(",")){
            str = str.substring(1);
        }
        if(str.endsWith(",")){
            str = str.substring(0,str.length()-1);
        }
        return str;
    }
	/**
	 * An Integer is passed to makeText as a string resource ID; any other object is cast to
	 * String, so other types throw ClassCastException.
	 */
	public static void showToast(Context context, Object s){
		if(s instanceof Integer) {
        	Toast.makeText(context, (Integer)s,
                    Toast.LENGTH_SHORT).show();
        }else {
        	Toast.makeText(context, (String)s,
                    Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Takes the second colon-separated segment and cuts it at "@": "sip:1001@host" gives "1001".
	 * Input lacking either character, including null, is returned unchanged.
	 */
	public static String removeServer(String x) {
		if (null!=x&&x.contains(":")&&x.contains("@")) {
			String res = x.split(":")[1].split("@")[0];
			return res;
		} else {
			return x;
		}
	}
	/**
	 * Returns the text between the first "@" and any later "@": "1001@host" gives "host".
	 */
	public static String fetchServer(String x) {
		if (null!=x&&x.contains("@")) {
			String res = x.split("@")[1];
			return res;
		} else {
			return x;
		}
	}
	/**
	 * Names longer than ten characters shrink to "..." plus their last six characters, so
	 * "report_final.pdf" becomes "...al.pdf".
	 */
	public static String getFileNames(String fileName){
		if(fileName.length()>10){
			return "..."+fileName.substring(fileName.length()-6);
		}else{
			return fileName;
		}
	}
	/**
	 * Uses the largest unit the size reaches and rounds to whole units: 1536 is 1.5 KB and becomes
	 * "2KB", and 3,000,000 is about 2.86 MB and becomes "3MB". Zero gets the resource string
	 * instead of a unit, and negative sizes fall into the byte branch.
	 */
	public static String getFileSize(Context context,long fileSize){
		String Byte = "0";
		if(!(fileSize==0)){
		   if( fileSize >= 1024*1024*1024){
			   Byte = Math.round(fileSize/(1024*1024*1024.00)) + "GB";
		   }else if(fileSize >= 1024*1024){
				Byte = Math.round(fileSize/(1024*1024.00)) + "MB";
			}else if(fileSize >= 1024){
				Byte = Math.round(fileSize/(1024.00)) + "KB";
			}else{
				Byte = fileSize + "B";
			}
		}else{
			Byte = fileSize+ context.getString(R.string.filetrans_file_size);
		}
		return Byte;
	}
	@SuppressWarnings("deprecation")
	public static void  copy(Context context,String copy){
		// Uses the text-only android.text.ClipboardManager, which is why deprecation warnings are
		// suppressed here and in paste.
		ClipboardManager clip=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		   clip.setText(copy);
	}
	
	@SuppressWarnings("deprecation")
	public static String paste(Context context){
		ClipboardManager clip=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// getText() can return null when the clipboard is empty, and an empty string is returned then.
		CharSequence text=clip.getText();
		String paste=text==null?"":text.toString();
		return paste;
	}
	/**
	 * Cuts the string into pieces of numb characters, with the last piece holding the remainder:
	 * "abcdefg" with 3 gives [abc, def, g]. An empty string gives an empty list, and numb 0 throws
	 * ArithmeticException.
	 */
	public static ArrayList<String> subStr(String str,int numb){
		ArrayList<String> strLst=new ArrayList<String>();
		int a=0;
		double mode=str.length()%numb;
		if(mode==0){
			a=str.length()/numb;
		}else{
			a=(str.length()/numb)+1;
		}
		for(int i=0;i<a;i++){
			String bb="";
			if(mode!=0){
				if(i==a-1){
					bb=str.substring(i*numb);
				}else{
					bb=str.substring(i*numb,(i+1)*numb);
				}
			}else{
				bb=str.substring(i*numb,(i+1)*numb);
			}
			strLst.add(bb);
		}
		return strLst;
	}
	/**
	 * Grays the first seven characters and the last one and darkens the characters in between. The
	 * string needs at least eight characters, otherwise setSpan gets an end before its start and
	 * throws.
	 */
	public static SpannableString parseQuoteSpan(String str){
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, str.length(),  
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#787878")), 0, 7, 
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 7, str.length()-1, 
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#787878")), str.length()-1, str.length(), 
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return sp;
	}
	/**
	 * Grays characters 0 to 7 and the one right after the first "/", and darkens from index 8 up
	 * to the "/" and from two past it to the end. The "/" itself keeps only the normal style, and
	 * it must sit at index 8 or later for the spans to be valid.
	 */
	public static SpannableString parseQuoteSpan1(String str){
	    SpannableString sp = new SpannableString(str);
	    sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, str.length(),  
	            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#787878")), 0, 8, 
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 8, str.indexOf("/"), 
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#787878")), str.indexOf("/")+1, str.indexOf("/")+2, 
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), str.indexOf("/")+2, str.length(), 
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    return sp;
	}
	
	/**
	 * Splits on "/"; input without one comes back as a single-element array holding the input.
	 */
	public static String[] strSpit(String str){
		String[] reslut;
		if(str.contains("/")){
			reslut=str.split("/");
		}else{
			reslut=new String[]{ str };
		}
		return reslut;
	}

	/**
	 * 生成范围随机数（包含两个边界值）
	 * @param MAX
	 * @param MIN
	 * @return
	 */
	public static int getRandom(int MAX, int MIN) {
		// Example: MAX 5 and MIN 3 give nextInt(3), which is 0 to 2, and adding 3 gives 3 to 5;
		// MAX below MIN makes nextInt throw.
		Random random = new Random();

// 调用random一次函数可以获得一个在指定范围之内的随机数，
//返回[MIN, MAX]范围内的随机数
		int getRandom = random.nextInt(MAX-MIN+1) + MIN;

		return getRandom;
	}

	/**
	 * 转半角的函数(DBC case)
	 *
	 * 全角空格为12288，半角空格为32
	 * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
	 * <p>
	 * 全角字符unicode编码从65281~65374 （十六进制 0xFF01 ~ 0xFF5E）
	 * 半角字符unicode编码从33~126 （十六进制 0x21~ 0x7E）
	 *<p>
	 * 输入:ＤＢＣｃａｓｅ
	 * 输出:DBCcase
	 * <p>
	 * 半角字符 用于英文，数字
	 * 全角字符 用于中文
	 *
	 * @param input    任意字符串
	 * @return 半角字符串
	 *
	 */
	public static String ToDBC(String input) {

		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				//全角空格转半角空格
				c[i] = (char) 32;
				continue;
			}

			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		String returnString = new String(c);
		return returnString;
	}



	/**
	 * Breaks content into lines that fit width as measured with the given Paint, joined by "\r\n";
	 * text that already fits is returned unchanged.
	 */
	public static String autoSplit(String content, Paint p, float width) {
		String str = "";
		int start = 0, i = 0;
		int size = 1;
		int length = content.length();
		float textWidth = p.measureText(content);
		if (textWidth <= width)
			return content;
		// The line slots are sized to the total width divided by the limit, rounded up: 250 px of
		// text in 100 px gives three slots.
		int lines = (int) Math.ceil(textWidth / width);
		String lineTexts[] = new String[lines];

		while (start < length) {
			// size is the exclusive end of the current candidate line; once start..size measures
			// wider than width, the text up to size is stored and the next line begins at size.
			if (p.measureText(content, start, size) > width) { // 文本宽度超出控件宽度时
				lineTexts[i++] = (String) content.subSequence(start, size);
				start = size;
			}
			// When size reaches the end of content, whatever remains becomes the last line.
			if (size == length) { // 不足一行的文本
				lineTexts[i] = (String) content.subSequence(start, size);
				break;
			}
			size++;
		}
		// Every line, including the last, is followed by "\r\n".
		for (int j = 0; j < lineTexts.length; j++) {
			str = str + lineTexts[j] + "\r\n";
		}
		if (str.startsWith(",")) {
			str = str.substring(4);
		}
		if (str.endsWith(",")) {
			str = str.substring(0,str.length()-4);
		}
		content = str;

		return content;
	}

	/**
	 * 将普通list按大小分为list<list>
	 * @param lst
	 * @return
	 */
	public static ArrayList<List<String>> toPager(int pagerSize,List<String> lst){
		// The page count is the list size divided by pagerSize, rounded up: seven items with
		// pagerSize 3 give pages [0,3), [3,6) and [6,7). The pages are subList views backed by
		// lst, so structural changes to lst afterwards affect them. An empty list gives no pages,
		// and pagerSize 0 throws.
		ArrayList<List<String>> pagerLst = new ArrayList<List<String>>();
		int pagerNumber;
		if(lst.size()%pagerSize == 0){
			pagerNumber = lst.size()/pagerSize;
		}else{
			pagerNumber = lst.size()/pagerSize+1;
		}
		for(int i=0;i<pagerNumber;i++){
			List<String> subLst = lst.subList(pagerSize*i,i==(pagerNumber-1)?lst.size():(i+1)*pagerSize);
			pagerLst.add(subLst);
		}
		return pagerLst;
	}

	/**
	 * Measures each row unconstrained, sums the heights plus one divider between each pair of
	 * rows, and fixes the ListView to that height: three 40 px rows with a 2 px divider give 120 +
	 * 4 = 124.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	//	检查会议室通话秘书
	public static void checkConferenceNumber(String set_conference_number, Context context, String n, EmiCallApplication application, PreferencesProviderWrapper preferences) {
		// With no stored raw contact ID, scans every phone row for n and stores the matching row's
		// raw contact ID under "set_conference_number". If nothing matches, it creates a raw
		// contact, stores its ID, and adds a name row (enterprise name plus the meeting string)
		// and a phone row holding n. With a stored ID, it only checks that contact's phone rows
		// and adds n if it is missing.
		Cursor cursorOfPhone = null;
		if (set_conference_number == null) {
			String[] projection = {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
			};
			String where = ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ? ";
			String[] selectionArgs = {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};//仅查询电话号码     过滤条件
			cursorOfPhone = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, null);
			boolean isOk = false;
			// Both the lookup and the creation only run when the query returned at least one phone
			// row.
			if (cursorOfPhone.getCount() > 0) {
				while (cursorOfPhone.moveToNext()) {
					String phone = cursorOfPhone.getString(cursorOfPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String id = cursorOfPhone.getString(cursorOfPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
					// Matching is exact string equality, so the same number written with spaces or
					// a prefix does not match.
					if (phone.equals(n)) {
						isOk = true;
						preferences.put("set_conference_number", id);
						break;
					}
				}
				if (!isOk) {

					ContentValues values = new ContentValues();
					//首先想raw_contact表添加一个空值 来获取这个id
					Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
					// Without a returned URI there is no raw contact ID to attach the name and
					// phone rows to, so the method stops.
					if (null == rawContactUri) return;


					// parseId reads the new raw contact ID from the returned URI; the same ID goes
					// into preferences and into both data rows below.
					long rawContactsId = ContentUris.parseId(rawContactUri);
					preferences.put("set_conference_number", String.valueOf(rawContactsId));
					values.clear();
					values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactsId);
					values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, application.getEnterpriseName() + context.getResources().getString(R.string.meeting_tele));
					context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
					values.clear();
					values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					//获取的电话号码
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
					context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				}
			}
		} else {
			String[] projection = {
					ContactsContract.CommonDataKinds.Phone.NUMBER
			};
			String where = ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID + " = ? and " + ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ? ";
			String[] selectionArgs = {set_conference_number, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};//仅查询电话号码     过滤条件
			cursorOfPhone = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, null);

			boolean isOk = false;
			// When the stored contact has no phone rows at all, nothing is added.
			if (cursorOfPhone.getCount() > 0) {
				while (cursorOfPhone.moveToNext()) {
					String phone = cursorOfPhone.getString(cursorOfPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (phone.equals(n)) {
						isOk = true;
						break;
					}
				}
				if (!isOk) {
					ContentValues values = new ContentValues();
					// The stored ID is parsed as a long, so a non-numeric value throws
					// NumberFormatException.
					values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, Long.parseLong(set_conference_number));
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					//获取的电话号码
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
					context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				}
			}
		}
		cursorOfPhone.close();
	}


	/**
	 * Only the exact strings "10" through "14" give true; null is logged and gives false.
	 */
	public static boolean isNationalGroup(String msgValue) {
		boolean flag = false;
		if (msgValue == null) {
			Log.e("CommonsUtils", "msgValue == null");
		} else {
			if (msgValue.equals("10") || msgValue.equals("11") || msgValue.equals("12") || msgValue.equals("13") || msgValue.equals("14")) {
				flag = true;
			}
		}
		return flag;
	}
}
