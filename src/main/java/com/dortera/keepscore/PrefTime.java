package com.dortera.keepscore;

public class PrefTime {

	public static String getString(String sTime)
	// converts time string to "minutes:seconds" format string.
	// input can be "minutes" or "minutes:seconds".
	// examples: time is "12", string is "12:00"
	// "12.5" becomes "12:30" (i.e. 12.5 minutes)
	{
		int iTime = getSeconds(sTime);
		int min = iTime / 60;
		int sec = iTime % 60;
		return String.format("%d:%02d", min, sec);
	}
	
	public static int getInt(String sTime)
	// converts time string to integer value of total number of seconds. 
	// input can be "minutes" or "minutes:seconds".
	// examples: "12" becomes 720, "12.5" becomes 750
	{
		return getSeconds(sTime);
	}

	private static int getSeconds(String sTime)
	{
		int mins = -1;
		float f = 0.0f;
		// Spaces are removed first, so "12 : 30" parses as "12:30".
		sTime = sTime.replace(" ", "");
		// Parse order matters: whole minutes, then decimal minutes, then "m:s". "12:30" only
		// reaches the last branch.
		try {
			mins = Integer.parseInt(sTime);
			mins *= 60;
		}
		catch (Exception e) {
			try {
				f = Float.parseFloat(sTime); 
				// Truncated to whole seconds, e.g. "0.01" gives 0.
				mins = (int) (60.0f * f);
			}
			catch (Exception e1) {
				if (sTime.contains(":")) {					
					String times[] = sTime.split(":");
					mins = 0; int secs = 0;
					try {
						mins = Integer.parseInt(times[0]);
					} catch (Exception e3) {
					}
					try {
						// A missing part counts as 0, e.g. "5:" gives 300.
						secs = Integer.parseInt(times[1]);
					} catch (Exception e3) {
					}
					mins = (mins * 60) + secs;
				} else {
					// Text with no colon that is not a number gives 0.
					mins = 0;
				}				
			}
		}
		return mins; 
	}
}
