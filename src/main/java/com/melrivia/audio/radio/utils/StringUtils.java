package com.melrivia.audio.radio.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 *
 */
public class StringUtils {
/**
 * 判断字符串是不是空。
 * @param input String type.<br>字符串对象。
 * @return If input param is null、"null" or length == 0, or just one or more blank space like " " or "　"(Japanese) anyone or any combination, will return true. 
 * <br>当传入字符串对象为空，或字符串长度为0，或字符串为"null", 或字符串只是由一个或多个空格或日文全角空格" "、或任意组合(String#trim无法过滤)时，会返回true；
 */
		public static boolean isEmpty(String input) {
			// Empty string, the literal "null" and whitespace-only strings all count as empty.
			return input == null 
					|| input.equals(null) 
					|| input.equals("null") 
					|| input.length() == 0
					|| isBlankSpaceOnly(input);
		}

	    /**
	     * Determine expire by standard format time compare.
	     * ActualDate type is date.
	     * <br><br>根据标准时间格式判断是否超过失效时间。实际时间是Date对象。
	     * @param dateFormatString  Standard time format. <br>标准时间格式。
	     * @param dateStringOfExpire Expire time string.<br>失效时间。
	     * @param actualDate    ActualDate type is date.<br>实际时间。
	     * @return true-expire, false-not expire<br>true-失效, false-未失效。
	     */
	    public static boolean isExpire(String dateFormatString, String dateStringOfExpire, Date actualDate){
	    	// An empty expire time counts as expired.
	    	boolean result = true;
	    	// An expiry string that is empty or fails to parse leaves result true, so it counts as
	    	// expired.
	    	if(!isEmpty(dateStringOfExpire)){
	    		try {
	    			// Both times go through the same pattern, so precision is cut to the pattern.
	    			// With "yyyy-MM-dd", any moment on the expiry day itself is not before it and
	    			// so counts as expired.
	    			SimpleDateFormat df = new SimpleDateFormat(dateFormatString);
	    			String formattedDateOfActual = df.format(actualDate);
	    			if(!df.parse(formattedDateOfActual).before(df.parse(dateStringOfExpire))){
	    				result = true;
	    			}else {
	    				result = false;
	    			}    			    			
				} catch (ParseException e) {
					e.printStackTrace();
				}
	    		
	    	}
	    	return result;
	    }
	    
	    /**
	     * Format double type of value to US format, and allow fraction digitals of 
	     * Integer type designated by fractionDigits.
	     * @param value     double type.<br> double类型的值。
	     * @param fractionDigits        Interger type, format decimal point digits.<br> 小数点位数。
	     * @return Currency USD format string, retain {fractionDigits} number decimal points. 
	     * <br>美金格式的小数字符串，保留{fractionDigits}位小数点。
	     */
	    public static String formatValueToUSFormat(Object value, int fractionDigits){
	    	// Locale.ENGLISH gives comma grouping and a dot decimal, e.g. 1234.5 with 2 digits
	    	// gives "1,234.50". Rounding is HALF_EVEN. value must be a Number, or format throws
	    	// IllegalArgumentException.
	    	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	    	nf.setMinimumFractionDigits(fractionDigits);
	    	nf.setMaximumFractionDigits(fractionDigits);
	    	
	    	return nf.format(value);
	    	
	    }
	    
	    /**
	     *  Digital 123,456.45 display of amount of us type, convert to decimal value.
	     *  <br><br> 数字123,456.45形式的美金值，转换为小数位。
	     * @param usFormatValueString String type of us format value.<br>美金格式的小数值字符串。
	     * @param scale Digital of format.<br> 需要格式化的小数位数。
	     * @return BigDecimal type value.<br> 四舍五入后，具有精度的小数位值。
	     * 
	     */    
	    public static BigDecimal formatUSFormatValueToValue(String usFormatValueString, int scale){
	    	// Commas are stripped, then rounded half-up, e.g. "123,456.455" with scale 2 gives
	    	// 123456.46. Null throws NullPointerException; non-numeric text throws
	    	// NumberFormatException.
	    	return new BigDecimal(usFormatValueString.replaceAll(",", "")).setScale(scale,BigDecimal.ROUND_HALF_UP);
	    }
	    
	    /**
	     * Checks whether the string consists only of whitespace characters (checked with
	     * Character#isWhitespace, so full-width spaces count too).
	     * <br>判断字符串是否只由空白字符组成。
	     * @param str	 A string.<br>字符串。
	     * @return true - string is empty (length 0) or only blank space; false - null or contains other chars.
	     */
	    public static boolean isBlankSpaceOnly(String str) {
	        boolean isBlank = false;
			if (str != null) {
				int length = str.length();
				for (int i = 0; i < length; i++) {
					if (!Character.isWhitespace(str.charAt(i))) {
						return isBlank;
					}
				}
				// Reached only if no non-whitespace char was found, so "" returns true while null
				// stays false.
				isBlank = true;
			}
	        return isBlank;
	    }
	    
	    
	    
	    /**
	    *String to UTF8 byte[] 
	   */
	   public byte[] String2UTF8Byte(String str) throws UnsupportedEncodingException {
	  byte[] result = str.getBytes("UTF-8");
	  return result;
	   }
	   
	    public String UTF8Byte2String(byte[] byteString) throws UnsupportedEncodingException{
	    	return new String(byteString, "UTF-8");	    	
	    }
	    
	    
	}
