/*
 * Converts text to integers and sends one SMS body to several numbers, reporting the outcome in a
 * toast.
 */
package com.dortera.keepscore;

import android.content.Context;
import android.telephony.SmsManager;
import android.widget.Toast;

public class MiscUtl {
	public static Integer strToInt(String s)
	{
		String trimmedStr = s.trim();
		// Blank or all-space text gives -1; other non-numeric text makes parseInt throw
		// NumberFormatException.
		if (trimmedStr.equals(""))
			return -1;
		else
			return Integer.parseInt(trimmedStr);
	}
	public static void sendSMS(String  phoneNumbers[], String smsBody, Context context) {
		SmsManager smsManager = SmsManager.getDefault();
		String phoneList = "";
		boolean bSentSomething = false;
		for (int i = 0; i < phoneNumbers.length; i++) {
			// Empty entries are skipped; each remaining number gets its own message and is listed
			// in the toast.
			if (phoneNumbers[i].length() > 0) {
				smsManager.sendTextMessage(phoneNumbers[i], null, smsBody, null,
						null);
				phoneList = phoneList + phoneNumbers[i] + "\n";
				bSentSomething = true;
			}
		}
		if (bSentSomething) {
			Toast.makeText(context, String.format("auto text sent to:\n%s",phoneList),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context,"no valid phone numbers",
					Toast.LENGTH_SHORT).show();
		}
	}
}
