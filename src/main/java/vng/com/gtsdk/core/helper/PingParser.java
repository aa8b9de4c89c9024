/*
 * Turns the text output of a ping run into a JSONObject. parse splits the text into lines and
 * picks handlers by line count: six lines give host, first reply time, packet loss and
 * min/avg/max/stddev, and four lines give only host and packet loss. Each handler fills a shared
 * PingParserInfo, and parseJSON writes every field out under fixed keys.
 */
package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.model.PingParserInfo;

public class PingParser {
	public static JSONObject parse(final String raw) {
		PingParserInfo info = new PingParserInfo();
		info.output = raw;
		// With no output, every text field gets the same placeholder and the host is marked not
		// alive.
		if(TextUtils.isEmpty(raw)) {
			String placeholder = StringLookup.lookup(125);
			info.host = placeholder;
			info.alive = false;
			info.time = placeholder;
			info.min = placeholder;
			info.max = placeholder;
			info.avg = placeholder;
			info.stddev = placeholder;
			info.packetLoss = placeholder;

		} else {
			String[] lines = raw.split(StringLookup.lookup(124));

			// Any line count other than 6 or 4 leaves the info with only its output set.
			if(lines.length == 6) {
				processHeader(info, lines[0]);
				processBody(info, lines[1]);
				processFooter(info, lines[4]);
				processEnd(info, lines[5]);
			} else if(lines.length == 4) {
				processHeader(info, lines[0]);
				processFooter(info, lines[3]);
			}
		}

		return parseJSON(info);
	}
	
	/**
	 * A JSONException is caught and the object is returned with only the keys written before it.
	 */
	private static JSONObject parseJSON(PingParserInfo info) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringLookup.lookup(126), info.host);
			json.put(StringLookup.lookup(127), info.alive);
			json.put(StringLookup.lookup(128), info.output);
			json.put(StringLookup.lookup(129), info.time);
			
			JSONArray times = new JSONArray();
			for(int i = 0; i < info.times.size(); i++) {
				times.put(info.times.get(i));
			}
			
			json.put(StringLookup.lookup(130), times);
			json.put(StringLookup.lookup(131), info.min);
			json.put(StringLookup.lookup(132), info.max);
			json.put(StringLookup.lookup(133), info.avg);
			json.put(StringLookup.lookup(134), info.stddev);
			json.put(StringLookup.lookup(135), info.packetLoss);
			json.put(StringLookup.lookup(136), info.numbericHost);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

	private static void processBody(PingParserInfo info, String line) {
		String regex = StringLookup.lookup(137);
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(line);
		
		// Only the first match on the line is used, and its first group holds the reply time.
		if(m.find()) {
			String time = m.group(1);
			info.times.add(time);
		}
		
		if(info.times.size() > 0) {
			info.alive = true;
		} else {
			info.alive = false;
		}
		
		if(info.alive) {
			info.time = info.times.get(0);
		}
	}

	/**
	 * Each pass records the first number found and cuts the line just after it, so values come out
	 * in order. The first four go to min, avg, max and stddev, and fewer than four matches make
	 * get throw IndexOutOfBoundsException.
	 */
	private static void processEnd(PingParserInfo info, String line) {
		ArrayList<String> summary = new ArrayList<String>();
		
		String regex = StringLookup.lookup(138);
		Pattern p;
		Matcher m;
		boolean found = false;
		
		do {
			p = Pattern.compile(regex);
			m = p.matcher(line);
		
			found = false;
			if(m.find()) {
				found = true;
				String num = m.group(1);
				line = line.substring(line.indexOf(num) + num.length());
				summary.add(num);
			}
		} while(found);
		
		info.min = summary.get(0);
		info.avg = summary.get(1);
		info.max = summary.get(2);
		info.stddev = summary.get(3);
	}

	private static void processFooter(PingParserInfo info, String line) {
		String regex = StringLookup.lookup(139);
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(line);
		
		if(m.find()) {
			String pl = m.group(1);
			info.packetLoss = pl;
		}
	}

	private static void processHeader(PingParserInfo info, String line) {
		// The host is the second token. The third token loses its first and last characters, so a
		// nine-character token gives its seven inner characters.
		String[] parts = line.split(StringLookup.lookup(140));
		
		info.host = parts[1];
		info.numbericHost = parts[2].substring(1, parts[2].length() - 1);
	}
}
