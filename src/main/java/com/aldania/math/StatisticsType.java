/*
 * Wraps a number naming one statistic, from 0 for Count to 11 for Kurtosis, which Statistics uses
 * as a key and switches on. The no-argument constructor yields Invalid.
 */
package com.aldania.math;

public final class StatisticsType 
{
  private static final int Invalid = -1;
  private static final int First   = 0;
  public  static final int Count   = 0;
  public  static final int Sum     = 1;
  public  static final int Sum2    = 2;
  public  static final int Sum3    = 3;
  public  static final int Sum4    = 4;
  public  static final int Mean    = 5;
  public  static final int StdDev  = 6;
  public  static final int Min     = 7;
  public  static final int Max     = 8;
  public  static final int Median  = 9;
  public  static final int Skew    = 10;
  public  static final int Kurtosis= 11;
  private static final int Last = 11;

  private int m_Value;

  public StatisticsType()
  {
    m_Value = Invalid;
  }

  /**
   * Numbers outside First to Last, such as 12 or −1, become Invalid, which Statistics rejects.
   */
  public StatisticsType(int n)
  {
    if (n < First || n > Last) 
      m_Value = Invalid;
    else 
    {
      m_Value = n;
    }
  } 

  public int getValue()
  {
    return m_Value;
  }
}
