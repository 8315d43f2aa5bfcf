/*
 * Runs static regex checks on received text: one validates a dotted IPv4 address, and the other
 * tests whether a frame format chosen by a numeric code appears in the received data. isProtocol
 * picks a pattern string for the code. For some codes it replaces the text argument with the byte
 * buffer decoded as a String, then compiles the pattern and searches with find(). Codes 0x37 and
 * 0x3A fall back to an alternate frame pattern when their own pattern is absent. Nothing is cached
 * or shared between calls, so each call compiles its pattern afresh.
 */
package com.example.thinktec.mutipleactivities.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegCheck {
	
	/**
	 * Returns true only when the whole string is four dot-separated decimal octets with no leading
	 * zeros; the first octet must be 1 to 255, while the other three may be 0 to 255.
	 */
	public static boolean isIPAddress(String address) {
		String check="^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";  
		Pattern regex = Pattern.compile(check);  
		Matcher matcher = regex.matcher(address);  
		// matches() requires the entire input to fit, so surrounding spaces or a trailing newline
		// make the result false.
		return matcher.matches();  
	}

	/**
	 * Returns true when the pattern chosen by protocolNum occurs anywhere in the input, because
	 * find() is used rather than matches(). Codes with no case keep "@@@@@@@", so they match only
	 * text that contains that run.
	 */
	public static boolean isProtocol(int protocolNum, String text, byte[] buffer) {
		// Set to 1 once a search succeeds; the final switch turns it into the boolean.
		int result=0;
		String temp="@@@@@@@";
		// Alternate frame pattern used only by codes 0x37 and 0x3A: *ND, one digit, four digits,
		// six alphanumerics, fifteen comma-terminated four-character groups, two alphanumerics and
		// a closing #.
		String tecking="\\*ND[0-9],[0-9]{4},[0-9A-Za-z]{6},([0-9A-Za-z]{4},){15}[0-9A-Za-z]{2}#";
		// Several codes share an identical pattern: 0x01, 0x03, 0x13, 0x26 and 0x2C all search for
		// the same *XD frame, and 0x04, 0x05, 0x0C, 0x0E, 0x33, 0x38 and 0x3B share the *CFV0100
		// pattern.
		switch(protocolNum){
		case 0x01:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4}#";
			break;
		case 0x02:
			temp="AT\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4}#";
			break;
		case 0x03:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4}#";
			break;
		case 0x04:
			temp="\\*CFV0100[0-9A-Za-z]{4}[0-9A-Za-z]{2}";
			break;
		case 0x05:
			temp="\\*CFV0100[0-9A-Za-z]{4}[0-9A-Za-z]{2}";
			break;
		case 0x06:
			temp="\\*QL,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4}#";
			break;
		case 0x07:
			// For this code and the other hex-pattern codes, the text argument is discarded and
			// the search runs on buffer decoded with the platform default charset. The buffer must
			// therefore decode to hex-digit characters for these patterns to match, and a null
			// buffer throws here.
			text=new String(buffer);
			temp="24F105[0-9A-Fa-f]{8}FF";
			break;
		case 0x08:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4},[0-9A-Za-z]{2},[0-9A-Za-z]{4}#";
			break;
		case 0x09:
			// For example, "xx&#AB12C&yy" gives true, because find() locates the seven-character
			// frame inside the surrounding text.
			temp="&#[0-9A-Za-z]{5}&";
			break;
		case 0x0A:
			temp="21215553[0-9A-Fa-f]{30}";
			text=new String(buffer);
			break;
		case 0x0B:
			temp="!AIOIL,[0-9]{2},[0-9]{3}.[0-9]{3},[0-9]{3}.[0-9]{3},[0-9]{3}[A-Za-z],[0-9]{2}[0-9A-Za-z][0-9]";
			break;
		case 0x0C:
			temp="\\*CFV0100[0-9A-Za-z]{4}[0-9A-Za-z]{2}";
			break;
		case 0x0D:
			text=new String(buffer);
			temp="7E[0-9A-Fa-f]{2}02040000000A000104[0-9A-Fa-f]{14}7E";
			break;
		case 0x0E:
			temp="\\*CFV0100[0-9A-Za-z]{4}[0-9A-Za-z]{2}";
			break;
		case 0x0F:
			text=new String(buffer);
			temp="[0-9A-Fa-f]{4}FFFFFFFFFFFF";
			break;
		case 0x10:
			text=new String(buffer);
			temp="99010030[0-9A-Fa-f]{10}303030303030303030";
			break;
		case 0x11:
			temp="AT\\+gpscmd\\+oil\\+\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9A-Za-z]{4}#";
			break;
		case 0x13:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4}#";
			break;
		case 0x14:
			temp="[A-Za-z][0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4}";
			break;
		case 0x15:
			temp="!AIOIL,[0-9]{2},[0-9]{3}.[0-9]{3},[0-9]{3}.[0-9]{3},[0-9]{3}[A-Za-z],[0-9]{2}[0-9A-Za-z][0-9],[0-9]{3}.[0-9]{3},[0-9],[0-9]{2}";
			break;
		case 0x16:
			temp="SSFUEL,[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9]{5},[0-9]{4}";
			break;
		case 0x17:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4},[0-9]{2},[0-9]{4}#";
			break;
		case 0x18:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4},[0-9A-Za-z]{2}#";
			break;
		case 0x19:
			temp="\\*QL,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4},[0-9A-Za-z]{2}#";
			break;
		case 0x1A:
			temp="AT\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4}#[0-9A-Za-z]{2}";
			break;
		case 0x1B:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4},[0-9]{2},[0-9]{4},[0-9A-Za-z]{2}#";
			break;
		case 0x1C:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{4},[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4}#";
			break;
		case 0x1D:
			temp="!AIOIL,[0-9]{2},[0-9]{3}.[0-9]{3},[0-9]{3}.[0-9]{3},[0-9]{3}[A-Za-z],[0-9]{2}[0-9A-Za-z][0-9],[0-9]{3}.[0-9]{3},[0-9],[0-9]{2},[0-9A-Za-z]{2}";
			break;
		case 0x1E:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9A-Za-z]{4},[0-9]{4},[0-9]{2},[0-9A-Za-z]{2}#";
			break;
		case 0x1F:
			text=new String(buffer);
			temp="7E[0-9A-Fa-f]{24}";
			break;
		case 0x20:
			temp="\\*QL,[0-9]{3}[A-Za-z],[0-9]{2},[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4}#";
			break;
		case 0x21:
			temp="AT\\+WRITE=[0-9A-Za-z]{2},[0-9A-Za-z]{3},[0-9A-Za-z]{4}";
			break;
		case 0x22:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4},[0-9A-Za-z]{24},[0-9A-Za-z]{2}#";
			break;
		case 0x24:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4},[0-9]{4},[0-9A-Za-z]{2}#";
			break;
		case 0x25:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4},[0-9]{4},[0-9A-Za-z]{2}#";
			break;
		case 0x26:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4}#";
			break;
		case 0x27:
			temp="[0-9]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{2}[0-9]{2},[0-9]{5},[0-9]{4},[0-9]{2}";
			break;
		case 0x28:
			temp="\\*XD[1-2],[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9A-Za-z]{4},[0-9A-Za-z]{4},[0-9A-Za-z]{2}#";
			break;
		case 0x2A:
			text=new String(buffer);
			temp="5958[0-9A-Fa-f]{18}";
			break;
		case 0x2B:
			text=new String(buffer);
			temp="AA[0-9A-Fa-f]{22}";
			break;
		case 0x2C:
			temp="\\*XD,[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{4},[0-9]{4}#";
			break;
		case 0x2D:
			text=new String(buffer);
			temp="68[0-9A-Fa-f]{38}";
			break;
		case 0x2F:
			temp="\\*XD,[0-9]{2}[A-Za-z],[0-9A-Za-z]{2},[0-9A-Za-z]{4},[0-9]{2},[0-9]{4},[0-9]{4},[0-9]{5},[0-9]{4},[0-9A-Za-z]{2}#";
			break;
		case 0x30:
			text=new String(buffer);
			temp="01[0-9A-Fa-f]{14}";
			break;
		case 0x31:
			text=new String(buffer);
			temp="24F105[0-9A-Fa-f]{8}FF";
			break;
		case 0x32:
			text=new String(buffer);
			temp="7E[0-9A-Fa-f]{26}";
			break;
		case 0x33:
			// *CFV01000401A80015
			temp="\\*CFV0100[0-9A-Za-z]{4}[0-9A-Za-z]{2}";
			break;
		case 0x34:
			temp="@[0-9A-Za-z]{26}#";
			break;
		case 0x35:
			text=new String(buffer);
			temp="010F[0-9A-Fa-f]{16}";
			break;
		case 0x36:
			temp="Height:([0-9]{3},){10}[0-9]{3}";
			break;
		case 0x37:
			// Two layouts are joined by |, so either one counts as a match; the second requires an
			// uppercase letter and a four-character field inside the braces.
			temp="\\*XD[1-2],[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},([0-9]{4},){2}\\{[0-9a-zA-Z]{24}(,[0-9a-zA-Z]+)?\\},[0-9a-zA-Z]{2}#|\\*XD[1-9],"+
					"[0-9]{3}[A-Za-z],[0-9]{2},[0-9]{4},[0-9a-zA-Z]{4},[0-9A-F]{4},[0-9]{4},[0-9]{4},\\{[A-Z0-9]{24},[A-Z],[0-9a-zA-Z]{4}\\},[0-9a-zA-Z]{2}#";
			break;
		case 0x38:
				temp="\\*CFV0100[0-9A-Za-z]{4}[0-9A-Za-z]{2}";
				break;
		case 0x39:
				// Each [\s\S] accepts any one character, whitespace included, before the
				// three-digit group that follows it.
				temp="\\*[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9A-Za-z]{5},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9]{5},[0-9]{4},[0-9]{3},[\\s\\S][0-9]{3},[\\s\\S][0-9]{3},[\\s\\S][0-9]{3},[0-9]{5},[0-9]{5},[0-9A-Za-z]{2}#";
				break;
		case 0x3A:
			// As with 0x37, two layouts are joined by |; here the braces in the first layout hold
			// 24 alphanumerics and a single uppercase letter.
			temp="\\*XD[0-9],[0-9]{3}[A-Za-z],[0-9A-Za-z]{2},[0-9]{4},[0-9]{2}[0-9A-Za-z][0-9],[0-9A-Za-z]{4},[0-9A-Za-z]{4},[0-9]{4},\\{[0-9A-Za-z]{24},[A-Z]\\},[0-9A-Za-z]{2}#|"
					+ "\\*XD[1-9],[0-9]{3}[A-Za-z],[0-9]{2},[0-9]{4},[0-9a-zA-Z]{4},[0-9A-F]{4},[0-9]{4},[0-9]{4},\\{[A-Z0-9]{24},[A-Z],[0-9a-zA-Z]{4}\\},[0-9a-zA-Z]{2}#";
			break;
		case 0x3B:
			temp="\\*CFV0100[0-9A-Za-z]{4}[0-9A-Za-z]{2}";
			break;
		case 0x3C:
			text=new String(buffer);
			temp="[0-9A-Fa-f]{2}0418[0-9A-Fa-f]{26}";
			break;
		case 0x3D:
			temp="[0-9A-F]{2}2B0001E0085468696E6B546563[0-9A-Za-z]{2}";
			break;
		case 0x3E:
			temp="\\*YH,[0-9A-Za-z]{4},[0-9A-Za-z]{3},[0-9]{6},[0-9]{5},[0-9],[0-9A-Za-z]{2},[0-9]{2},[0-9]{2},[0-9A-Za-z]{2},[0-9]{5},[0-9]{5},[0-9A-Za-z]{2}#";
			break;
		case 0x3F:
			text=new String(buffer);
			temp="[0-9A-Fa-f]{2}0302[0-9A-Fa-f]{8}";
			break;
		case 0x40:
			temp="\\*CFV[0-9A-Za-z]{8}[0-9A-Za-z]{2}";
			break;
		case 0x63:
			text=new String(buffer);
			temp="";
			break;
		default:
			break;
		}
		// The pattern is compiled afresh on every call, with no caching between calls.
		Pattern pattern =Pattern.compile(temp);
		Matcher matcher=pattern.matcher(text);
		// Only these two codes have the *ND fallback; every other code relies on a single find().
		if(protocolNum==0x37||protocolNum==0x3A){
			// fall back to the *ND frame format when the primary pattern does not match
			if(matcher.find()){
				// A fresh matcher is needed because the find() above already moved past the match;
				// a second find() on the same matcher would search only after it and fail when the
				// text holds a single frame.
				matcher=Pattern.compile(temp).matcher(text);
			}else{
				// The primary pattern was absent, so the result depends on the *ND pattern alone.
				matcher=Pattern.compile(tecking).matcher(text);
			}
			if(matcher.find())
				result=1;
		}else{
			if(matcher.find())
				result=1;
		}
		// 0 becomes false and 1 becomes true; no other value is ever assigned to result.
		switch (result) {
		case 0x00:
			return false;
		default:
			return true;
		}
	}

}
