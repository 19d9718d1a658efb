/*
 * Turns expiry strings into Dates and rates an expiry Date against a current Date as one of the
 * status codes. formateDate reads "dd-MM-yy|HH:mm|z" text through one shared formatter, and
 * formatRetailDate reads epoch seconds. findExpired wraps both Dates in Calendars and asks
 * daysBetweenDates for whole days left.
 */
package com.zendanor.ioffline.security;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {
	
    public static final int NEW = -1;   
    public static final int EXPIRED = 0 ;
    public static final int EXPIRED_TODAY = 1;
    public static final int NEARLY_EXPIRE = 3;
    public static final int NOT_EXPIRED = 4;
	private static final String TAG = "DateUtility";

    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");	
    
	public static Date formateDate(String ief_expiredDate) throws ParseException {
		Log.d(TAG , "formateDate:: value is " + sdf.parse(ief_expiredDate));
		return sdf.parse(ief_expiredDate);
	}
    
	public static Date formatRetailDate(String expiredDate) throws ParseException {
		// Value is given in seconds since the epoch
		Date updatedDate = new Date(Long.parseLong(expiredDate)*1000);
		return updatedDate;
	}
    
    public static final Integer findExpired(Date currentDate, Date bookExpireDate) throws ParseException {
    	
    	// A missing date yields 4, the same value as NOT_EXPIRED.
    	if(currentDate == null || bookExpireDate == null)
    		return 4;
    	
    	Calendar currentCal = Calendar.getInstance();
    	currentCal.setTime(currentDate);
    	
    	Calendar expiryCal = Calendar.getInstance();
    	expiryCal.setTime(bookExpireDate);
    	
    	if(currentCal.after(expiryCal)) {
    	  return EXPIRED;	
    	}else if(currentCal.before(expiryCal)) {
    		// Days are truncated, so 2 days 23 hours left gives 2 and returns 3 (NEARLY_EXPIRE),
    		// while exactly 3 days left returns NOT_EXPIRED.
    		if(daysBetweenDates(currentCal, expiryCal) < 3)
    		   return 3;
    		else
    		   return NOT_EXPIRED;
    	} else {
    		// Equal instants land here and also return 3.
    		return 3;
    	}			
    }
    public static Long daysBetweenDates(Calendar currentDate, Calendar expiryDate) {
    	long milsecs1= expiryDate.getTimeInMillis();
        long milsecs2 = currentDate.getTimeInMillis();
        long diff = milsecs1 - milsecs2;
        long seconds = diff / 1000;
        long minutes = diff / (60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        // Positive when expiry is later; integer division truncates toward zero, so 36 hours gives
        // 1.
        long ddays = diff / ( 24 * 60 * 60 * 1000);
        return ddays;
    }
}
