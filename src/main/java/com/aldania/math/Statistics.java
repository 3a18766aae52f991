/*
 * Computes descriptive statistics over a list of Double values: count, power sums, mean, sample
 * standard deviation, min, max, median, skewness and excess kurtosis, plus percentiles and percent
 * ranks. setData installs the list and clears earlier results. Each statistic is computed on
 * request by calcValue_, which builds the higher statistics from Count and the power sums and
 * saves them in m_Values. Percentile work uses a sorted copy that is made on first need, through
 * the optional Sorter, while min, max and the sums read the unsorted list.
 */
package com.aldania.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class Statistics 
{
  private ArrayList m_Data;
  /**
   * Ascending copy of m_Data for percentile work. It is empty until first built, and reset_
   * empties it again.
   */
  private ArrayList m_SortedData;
  /**
   * Results keyed by StatisticsType object, each held as a Double.
   */
  private HashMap m_Values = new HashMap();
  /**
   * May be null, in which case sort_ uses the data in its given order.
   */
  private Sorter m_Sorter;  

  public Statistics()
  {
    m_Data = new ArrayList();
    m_SortedData = new ArrayList();
  }

  public Statistics(Sorter srt)
  {
    m_Data = new ArrayList();
    m_SortedData = new ArrayList();
    m_Sorter = srt;
  }

  public void setSort(Sorter srt) { m_Sorter = srt; }

  /**
   * Holds the given list without copying it. reset_ drops the saved results and the sorted copy so
   * both are rebuilt from the new list.
   */
  public void setData(ArrayList vData) { m_Data = vData; reset_(); }

  /**
   * Wraps n in a StatisticsType. A number outside 0 to 11 becomes Invalid, and calcValue_ then
   * throws "Not Implemented".
   */
  public double getValue(int n) throws Exception
  {
    return getValue(new StatisticsType(n));
  }

  /**
   * calcValue_ saves the result under eType in m_Values, and the result is read back from there.
   */
  public double getValue(StatisticsType eType) throws Exception
  {
    if (!m_Values.containsValue(eType))
      calcValue_(eType);
    return ((Double)m_Values.get(eType)).doubleValue();
  } 

  /**
   * Interpolates linearly at position (n−1)·dPerc in the sorted copy. For [1, 2, 3, 4] and 0.5 the
   * position is 1.5, giving 2·0.5 + 3·0.5 = 2.5. dPerc at or below 0 gives the smallest value and
   * at or above 1 the largest; empty data throws from sort_.
   */
  public double getPercentile(double dPerc) throws Exception
  {
    if (m_SortedData.isEmpty()) 
      sort_();

    if (dPerc <= 0.0) 
      return ((Double)m_SortedData.get(0)).doubleValue();

    int    nCnt;
    double dPos, dRem;
    int    nLeft;

    nCnt = (int)getValue(StatisticsType.Count);
    if (dPerc >= 1.0) 
      return ((Double)m_SortedData.get(nCnt - 1)).doubleValue();

    // With a single value, dPos is 0 and the guard below returns that value.
    dPos = (nCnt - 1) * dPerc;
    nLeft = (int)dPos;
    dRem = dPos - nLeft;

    // No right neighbour to interpolate with
    if (nLeft + 1 >= nCnt)
      return ((Double)m_SortedData.get(nLeft)).doubleValue();

    return
      ((Double)m_SortedData.get(nLeft)).doubleValue() * (1.0 - dRem) + 
      ((Double)m_SortedData.get(nLeft + 1)).doubleValue() * dRem;
  }

  /**
   * Inverse of getPercentile: the position of d in the sorted copy, interpolated between
   * neighbours, divided by the number of intervals. Values at or below the smallest give 0 and
   * values at or above the largest give 1, so a single value never reaches the division.
   */
  public double getPercentRank(double d) throws Exception
  {
    if (m_SortedData.isEmpty()) 
      sort_();

    int nIntervals = (int)getValue(StatisticsType.Count) - 1;

    if (((Double)m_SortedData.get(0)).doubleValue() >= d) 
      return 0.0;

    if (((Double)m_SortedData.get(nIntervals)).doubleValue() <= d) 
      return 1.0;

    int nPos, nLeft, nRight;
    nPos = Collections.binarySearch(m_SortedData, new Double(d));
    // binarySearch may land on any one of several equal values, and stepping back finds the first.
    // For [1, 2, 2, 3] and 2 the rank is 1/3.
    while (nPos > 0 && ((Double)m_SortedData.get(nPos-1)).doubleValue() == d)
      --nPos;

    if (nPos >= 0)
    {
      // Matched a Percentile Exactly
      return (double)nPos / nIntervals;
    }

    // A miss returns −(insertion point) − 1. For [1, 2, 4] and 3 it returns −3, so nRight is 2,
    // nLeft is 1 and the rank is (1 + (3 − 2)/(4 − 2))/2 = 0.75.
    nRight = -nPos - 1;
    nLeft = nRight-1;

    // Interpolate the Percentile

    double dRight = ((Double)m_SortedData.get(nRight)).doubleValue();
    double dLeft = ((Double)m_SortedData.get(nLeft)).doubleValue(); 
    return (nLeft + (d - dLeft) / (dRight - dLeft)) / nIntervals;
  }

  public static void main(String[] Args)
  {
    double[] vdVal = {3.1875,4.5};
    ArrayList list = new ArrayList();
    for (int n=0; n < vdVal.length; ++n)
    {
      list.add(new Double(vdVal[n]));
    }

     // Precision 0 and scale 10 give eleven whole-number buckets from 0 to 10. The sorted copy
     // therefore holds 3.0 and 4.0, while Min, Max and the sums use 3.1875 and 4.5.
     HashSorter srt = new HashSorter();
     srt.setPrecision(0);
     srt.setScale(10);

    Statistics stat = new Statistics(srt);

    stat.setData(list);

    try
    {

      System.out.println("Min = " + stat.getValue(StatisticsType.Min) + 
        ", Max = " + stat.getValue(StatisticsType.Max));

      System.out.println("Mean = " + stat.getValue(StatisticsType.Mean) + 
        ", Standard Deviation = " + stat.getValue(StatisticsType.StdDev) + 
        ", Skew = " + stat.getValue(StatisticsType.Skew) );
        
      System.out.println("Percentile: "+
        "25% = " + stat.getPercentile(0.25) +
        ", 50% = " + stat.getPercentile(0.5) +
        ", 60% = " + stat.getPercentile(0.6) +
        ", 75% = " + stat.getPercentile(0.75));

      // Against the sorted copy [3.0, 4.0], 3.1875 interpolates to 0.1875, and 4.5 is above the
      // largest value, giving 1.0.
      System.out.println("Perc Rank: "+
        "3.1875 = " + stat.getPercentRank(3.1875) +
        ", 4.5 = " + stat.getPercentRank(4.5));
    }
    catch (Exception e)
    {
      String s = e.getMessage();
      if (s != null) System.out.println(s);
    }
  }

  /**
   * Count and the power sums come straight from the data. The other cases call getValue for the
   * values they need, so asking for Skew also computes Count, Sum, Sum2, Sum3 and StdDev.
   */
  private void calcValue_(StatisticsType eType) throws Exception
  {
    switch (eType.getValue())
    {
      case StatisticsType.Count  : saveValue_(eType, m_Data.size()); break;
      case StatisticsType.Sum    : saveValue_(eType, accumulate_(1)); break;
      case StatisticsType.Sum2   : saveValue_(eType, accumulate_(2)); break;
      case StatisticsType.Sum3   : saveValue_(eType, accumulate_(3)); break;
      case StatisticsType.Sum4   : saveValue_(eType, accumulate_(4)); break;
      case StatisticsType.Mean   : 
      {
        int nCnt = (int)getValue(StatisticsType.Count);
        if (nCnt == 0)
          throw new Exception("Data Missing -- Mean Not Available");

        saveValue_(eType, getValue(StatisticsType.Sum) / nCnt);
        break;
      }
      case StatisticsType.StdDev :
      {
        int nCnt = (int)getValue(StatisticsType.Count);
        if (nCnt > 1)
        {
          double dSum = getValue(StatisticsType.Sum);
          double dSum2 = getValue(StatisticsType.Sum2);
          // Sample standard deviation from the sums, sqrt((n·Σx² − (Σx)²)/(n(n−1))); the max with
          // 0 keeps rounding from putting a negative under the root. For [2, 4] this gives (2·20 −
          // 36)/2/1 = 2, so about 1.414.
          double dStdDev = Math.sqrt(
                             Math.max(dSum2 * nCnt - dSum * dSum, 0.0) /
                             nCnt / (nCnt - 1.0));
          saveValue_(eType, dStdDev);
        }
        else
        {
          // Must be Single Value
          saveValue_(eType, 0.0);
        }
        break;
      }
      case StatisticsType.Min: saveValue_(eType, min_()); break;
      case StatisticsType.Max: saveValue_(eType, max_()); break;
      case StatisticsType.Median : 
      {
        saveValue_(eType, getPercentile(0.5));
        break;
      }
      case StatisticsType.Skew : 
      {
        int nCnt = (int)getValue(StatisticsType.Count);
        double dValue = 0.0;
        if (nCnt > 2)
        {
          double dSum = getValue(StatisticsType.Sum);
          double dSum2 = getValue(StatisticsType.Sum2);
          double dSum3 = getValue(StatisticsType.Sum3);
          double dStdDev = getValue(StatisticsType.StdDev);
          // The numerator equals n·Σ(x−mean)³, so the result is n·Σ(x−mean)³/((n−1)(n−2)s³). Fewer
          // than three values give 0.
          dValue = (dSum3 * nCnt  - 3.0 * dSum2 * dSum + 
                         2.0 * dSum * dSum * dSum / nCnt)
                      /dStdDev / dStdDev / dStdDev / 
                     (nCnt - 1.0) / (nCnt - 2.0);
        } 
        saveValue_(eType, dValue);
        break;
      }
      case StatisticsType.Kurtosis : 
      {
        int nCnt = (int)getValue(StatisticsType.Count);
        double dValue = 0.0;
        if (nCnt > 3)
        {
          double dN = nCnt;
          double dMean = getValue(StatisticsType.Mean);
          double dStdDev = getValue(StatisticsType.StdDev);
          // Σ(x-mean)⁴ from the running sums, then the sample excess kurtosis. Fewer than four
          // values give 0.
          double dM4 = getValue(StatisticsType.Sum4) - 4.0 * dMean * getValue(StatisticsType.Sum3) + 
                         6.0 * dMean * dMean * getValue(StatisticsType.Sum2) - 3.0 * dN * dMean * dMean * dMean * dMean;
          dValue = dN * (dN + 1.0) / ((dN - 1.0) * (dN - 2.0) * (dN - 3.0)) * 
                     dM4 / (dStdDev * dStdDev * dStdDev * dStdDev) - 
                   3.0 * (dN - 1.0) * (dN - 1.0) / ((dN - 2.0) * (dN - 3.0));
        } 
        saveValue_(eType, dValue);
        break;
      }
      default                      : throw new Exception("Not Implemented");
    }
  }

  private void saveValue_(StatisticsType eType, double dVal)
  {
    // Entries are keyed by the StatisticsType object itself. StatisticsType defines no equals or
    // hashCode, so two objects for the same statistic are separate keys.
    m_Values.put(eType, new Double(dVal));
  }

  private void reset_()
  {
    m_Values.clear();
    m_SortedData.clear();
  }

  /**
   * Empty data throws. With a sorter, a copy is sorted and m_Data keeps its order. With no sorter,
   * a copy of m_Data is used as is and must already be ascending.
   */
  private void sort_() throws Exception
  {
    if (m_Data.isEmpty())
    {
      throw new Exception("Data Missing -- Cannot sort");
    }

    if (m_Sorter == null) 
      m_SortedData = new ArrayList(m_Data);
    else
    {
      Object[] temp = m_Data.toArray();
      m_Sorter.sort(temp);
      m_SortedData = new ArrayList(Arrays.asList(temp));
    }
  }

  /**
   * Sums each value raised to nMoment by repeated multiplication; for example, moment 3 of [1, 2]
   * is 1 + 8 = 9. Empty data gives 0.0.
   */
  private double accumulate_(int nMoment)
  {
    double  dAcc = 0.0;
    Iterator it;

    for (it = m_Data.iterator(); it.hasNext();)
    {
      double dNext = ((Double)it.next()).doubleValue();
      double dMoment = dNext;
      for (int n=1; n < nMoment; ++n) 
        dMoment = dMoment * dNext;

      dAcc += dMoment;
    }

    return dAcc;
  }

  /**
   * The first value seeds the minimum, so on empty data the first next() throws
   * NoSuchElementException.
   */
  private double min_()
  {
    Iterator it = m_Data.iterator();
    double dMin = ((Double)it.next()).doubleValue();
    while (it.hasNext())
    {
       double dCurrentValue = ((Double)it.next()).doubleValue();
       if (dCurrentValue < dMin)
         dMin = dCurrentValue;
    }
    return dMin;
  }

  /**
   * Mirrors min_, seeding with the first value, and throws the same way on empty data.
   */
  private double max_()
  {
    Iterator it = m_Data.iterator();
    double dMax = ((Double)it.next()).doubleValue();
    while (it.hasNext())
    {
       double dCurrentValue = ((Double)it.next()).doubleValue();
       if (dCurrentValue > dMax)
         dMax = dCurrentValue;
    }
    return dMax;
  }
}
