/*
 * Sorts an array of Double values in place by counting: each value is truncated to a set number of
 * decimal digits and counted in one bucket per step from 0 to the scale. The buckets are then
 * written back in ascending order. Values outside 0 to scale throw, and the written values are
 * bucket values, so digits beyond the precision are lost.
 */
package com.aldania.math;

public class HashSorter implements Sorter 
{

  private int m_nPrec = 0;
  private double m_dScale = 1.0;

  public void setPrecision(int nDig) { m_nPrec = nDig; }

  public void setScale(double dScale) { m_dScale = dScale; }

  public void sort(Object[] arr) throws Exception
  {
    // Bucket Count

    double dMult = 1.0;
    for (int n=0; n < m_nPrec; n++) dMult *= 10;

    // Precision 3 and scale 5 give multiplier 1000 and buckets 0 to 5000, so 1.75 lands in bucket
    // 1750.
    int nMaxIx = (int)(m_dScale * dMult);
    int []vnCount = new int [nMaxIx + 1];

    // I am assuming that the Value of Zero Always Belongs to the
    // Zero Buket.

    for (int i=0; i < arr.length; ++i)
    {
      double dValue = ((Double)arr[i]).doubleValue();

      int nIx = (int)(dValue * dMult);
      if (nIx < 0 || nIx > nMaxIx)
      {
        throw new Exception ("/nIx=" + nIx + " /nMaxIx=" + nMaxIx +
          " which means that Value " + dValue + " Out Of Bounds.");
      }

      vnCount[nIx]++;
    }

    // Write back the Output.

    int nIx = 0;
    for (int j=0; j < vnCount.length; ++j)
    {
      for (int nCnt = vnCount[j]; nCnt > 0; --nCnt)
        arr[nIx++] = new Double(j / dMult);
    }
  }

  public static void main(String[] Args)
  {
    double[] vd = {4.222, 3.111, 2.113, 2.500, 1.750, 1.760};
    int nCnt = vd.length;
    Double []arr = new Double [nCnt];
    for (int n=0; n < nCnt; ++n) arr[n] = new Double(vd[n]);

    HashSorter srt = new HashSorter();
    srt.setPrecision(3);
    srt.setScale(5.0);
    try
    { 
      srt.sort(arr);
      for (int i=0; i < nCnt; ++i)
        System.out.println(arr[i].doubleValue() + "\n");
    }
    catch(Exception e)
    {
      System.out.println(e.getMessage());
    }
  }
}
