/*
 * Formats an integer with one decimal place, so 123 becomes "12.3" and 5 becomes "0.5".
 */
package com.sydenia.magnifier.zoomer.free;

public class string_util {

	public static String int_to_string_with_point(final int number)
	{
		String s=String.valueOf(number);
		int length_s=s.length();
		// Adds one slot for the point and another for the leading zero below 10.
		char[] char_array = new char[length_s+1+(number<10?1:0)];
		int i=char_array.length-1;
		int c=0;
		for (int k=s.length()-1; k>=0;--k)
		{
			char_array[i--]=s.charAt(k);
			++c;
			if (c==1 && i>=0)
			{
				char_array[i--]='.';
			}
		}
		if (number<10)
		{
			char_array[0]='0';
		}
		return(new String(char_array));
	}  
}
