/*
 * Static string helpers that rewrite quote characters, keep only letters and digits, or insert
 * separators, plus a delay calculation for a scheduled start. The three quote methods share one
 * scan-and-copy loop, and checkApostrophe runs checkQuote first, so double quotes become single
 * quotes and then every single quote is doubled. The letter-or-digit methods throw on null input,
 * while the quote methods return "" for null.
 */
package com.aldania.util;

import java.util.Calendar;
import java.util.Date;

public class Util
{

   public Util()
   {
   }

   /**
    * Example: he said "it's" becomes he said 'it's' after checkQuote and then he said ''it''s''.
    * Empty input comes back empty either way, since the scan finds no quote.
    */
   public static String checkApostrophe(String textToCheck1)
   {
      int  indexEnd=0;
      String temp2Str="";
      int indexStart=0;
      boolean hasChar=false;
       
      if(textToCheck1!=null && textToCheck1!="")
      {
       String textToCheck=Util.checkQuote(textToCheck1);

         // Each pass copies the text up to the next quote plus its replacement and moves past it.
         // Using <= lets a quote in the last position end cleanly: for "a'" the first pass yields
         // "a''" and sets indexStart to 2. indexOf then returns -1 and the empty tail is appended.
         while (indexStart <= textToCheck.length())
         {
            indexEnd = textToCheck.indexOf("'", indexStart);
       
            if (indexEnd != -1)
            {
               hasChar=true;
               String temp1Str = textToCheck.substring(indexStart, indexEnd);
               temp1Str = temp1Str + "''";
               temp2Str = temp2Str + temp1Str;

               indexStart = indexEnd + 1;
            }
            else
            {
               // The tail is appended only after at least one replacement. With none, temp2Str is
               // still empty and the input is returned whole below.
               if (hasChar)
                  temp2Str = temp2Str + textToCheck.substring(indexStart);
               break;
            }
         }

         if (hasChar == false)
         {
            temp2Str = textToCheck;
         }
         return temp2Str;
      }
      else
         return temp2Str;
   }
   
   /**
    * Keeps only letters and digits and puts a % after each one. For example, "12-3" gives
    * "1%2%3%".
    */
   public static String buildLikeSSN(String textToReBuilt)
   {
      int len = textToReBuilt.length();
      StringBuffer sb = new StringBuffer(len);
      for (int i = 0; i <= len - 1; i++)
      {
         char ch = textToReBuilt.charAt(i);
         if (Character.isLetterOrDigit(ch))
         {
            sb.append(textToReBuilt.charAt(i));
            sb.append('%');
         }
      }
      String rebuiltText = sb.toString();
      return rebuiltText;
   }
   
   /**
    * Replaces every double quote with a single quote using the same loop as checkApostrophe. For
    * example, a"b"c gives a'b'c.
    */
   public static String checkQuote(String textToCheck)
   {
      int  indexEnd=0;
      String temp2Str="";
      int indexStart=0;
      boolean hasChar=false;
      
      if(textToCheck!=null && textToCheck!="")
      {
         while (indexStart <= textToCheck.length())
         {
            indexEnd = textToCheck.indexOf("\"", indexStart);
       
            if (indexEnd != -1)
            {
               hasChar=true;
               String temp1Str = textToCheck.substring(indexStart, indexEnd);
               temp1Str = temp1Str + "\'";
               temp2Str = temp2Str + temp1Str;

               indexStart = indexEnd + 1;
            }
            else
            {
               if (hasChar)
                  temp2Str = temp2Str + textToCheck.substring(indexStart);
               break;
            }
         }

         if (hasChar == false)
         {
            temp2Str = textToCheck;
         }
         return temp2Str;
      }
      else
         return temp2Str;
   }
   
   
   /**
    * Replaces every double quote with the &Prime; entity for HTML output. Null input returns "".
    */
   public static String replaceQuoteForHtml(String textToCheck)
   {
      int  indexEnd=0;
      String temp2Str="";
      int indexStart=0;
      boolean hasChar=false;
      
      if(textToCheck!=null && textToCheck!="")
      {
         while (indexStart <= textToCheck.length())
         {
            indexEnd = textToCheck.indexOf("\"", indexStart);
       
            if (indexEnd != -1)
            {
               hasChar=true;
               String temp1Str = textToCheck.substring(indexStart, indexEnd);
               temp1Str = temp1Str + "&Prime;";
               temp2Str = temp2Str + temp1Str;

               indexStart = indexEnd + 1;
            }
            else
            {
               if (hasChar)
                  temp2Str = temp2Str + textToCheck.substring(indexStart);
               break;
            }
         }

         if (hasChar == false)
         {
            temp2Str = textToCheck;
         }
         return temp2Str;
      }
      else
         return temp2Str;
   }
   
   
   /**
    * Drops everything but letters and digits. For example, "a-b c!" gives "abc".
    */
   public static String removeSymbols(String textToCheck)
   {
      int len = textToCheck.length();
     
      StringBuffer sb = new StringBuffer(len);
      for (int i = 0; i <= len - 1; i++)
      {
         char ch = textToCheck.charAt(i);
         if (Character.isLetterOrDigit(ch))
         {
            sb.append(textToCheck.charAt(i));
                   
         }
   
      }
      String rebuiltText = sb.toString();
      return rebuiltText;
   }
   
   
   /**
    * Keeps letters and digits and inserts dashes. "123456789" or "123 45 6789" both give
    * "123-45-6789". Characters after the ninth kept one get no further dashes.
    */
   public static String buildSSN(String loginName)
   {
      int len = loginName.length();
      int issnChar = 0;
      StringBuffer sb = new StringBuffer(len);
      for (int i = 0; i <= len - 1; i++)
      {
         char ch = loginName.charAt(i);
         if (Character.isLetterOrDigit(ch))
         {
            sb.append(loginName.charAt(i));
            issnChar++;

            // The counter also counts the inserted dash: after the first dash it is 4, so the
            // second dash comes after the fifth kept character, when the count reaches 6.
            if (issnChar == 3 | issnChar == 6)
            {
               sb.append('-');
               issnChar++;
            }

         }

      }
      String rebuiltText = sb.toString();
      return rebuiltText;
   }

   /**
    * Returns the milliseconds from now until the given start. Month is 1-based, and each null
    * field defaults to the current value. If a parse fails, fields parsed before the bad one keep
    * their values and later ones stay current. For example, at 10:00:30 with hour "10" and minute
    * "5" today, the result is about 270000.
    */
   public static long getSleepTime(String startYear,String startMonth,String startDate,String startHour,String startMinute)
   {
       long lSleepTime=0;

       Date dRightNow = new Date();
       Calendar calendarRightNow = Calendar.getInstance();
       
       int iStartYear=calendarRightNow.get(Calendar.YEAR);
       int iStartMonth=calendarRightNow.get(Calendar.MONTH) + 1;
       int iStartDate=calendarRightNow.get(Calendar.DAY_OF_MONTH);
       int iStartHour=calendarRightNow.get(Calendar.HOUR_OF_DAY);
       int iStartMinute=calendarRightNow.get(Calendar.MINUTE);
       
       
       try
       {
          if (startYear != null)
          {
             iStartYear=Integer.parseInt(startYear);
          }
          if (startMonth != null)
          {
             iStartMonth=Integer.parseInt(startMonth);
          }
          if (startDate != null)
          {
             iStartDate=Integer.parseInt(startDate);
          }
          if(startHour!=null)
          {
             iStartHour=Integer.parseInt(startHour);
          }
          if(startMinute!=null)
          {
             iStartMinute=Integer.parseInt(startMinute);
          }
       }
       catch (Exception e)
       {
          e.printStackTrace();
       }
       Calendar calendarCalcStart = Calendar.getInstance();
       // Lenient mode rolls out-of-range values forward. For example, day 32 of January becomes 1
       // February, and minute 75 becomes 15 minutes into the next hour. Milliseconds are left as
       // the instance had them.
       calendarCalcStart.setLenient(true);

       calendarCalcStart.set(Calendar.YEAR, iStartYear);
       calendarCalcStart.set(Calendar.MONTH, iStartMonth - 1);
       calendarCalcStart.set(Calendar.DAY_OF_MONTH, iStartDate);
       calendarCalcStart.set(Calendar.HOUR_OF_DAY, iStartHour);
       calendarCalcStart.set(Calendar.MINUTE, iStartMinute);
       calendarCalcStart.set(Calendar.SECOND, 0);

       Date dStartRun = calendarCalcStart.getTime();


       lSleepTime=dStartRun.getTime()-dRightNow.getTime();
       // A start already in the past gives 100 ms instead of a negative delay. An exact match of 0
       // stays 0.
       if(lSleepTime<0)
          lSleepTime=100;

        return lSleepTime;
   }
   
   
   
}
