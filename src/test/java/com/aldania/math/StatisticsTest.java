/*
 * Checks the values Statistics returns by numeric code and by StatisticsType. It also checks
 * percentile and percent-rank interpolation with DefaultSorter and HashSorter, HashSorter's
 * truncation and its bounds error, and the printed output of both classes' main methods. Data is
 * always passed as an ArrayList of Double built by data.
 */
package com.aldania.math;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.*;

public class StatisticsTest
{
    static ArrayList data(double[] vd)
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < vd.length; i++)
            list.add(new Double(vd[i]));
        return list;
    }

    @Test
    public void valuesForEveryCode() throws Exception
    {
        Statistics stat = new Statistics();
        stat.setData(data(new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}));
        // Index i holds the expected value for code i over 1..10. 55 is the sum and 385 the sum of
        // squares; 3025 and 25333 equal the sums of cubes and of fourth powers; Math.sqrt(55.0 /
        // 6) equals the sample standard deviation, √(82.5 / 9).
        double[] expected = {10, 55, 385, 3025, 25333, 5.5, Math.sqrt(55.0 / 6), 1, 10, 5.5, 0, -1.2};
        for (int i = 0; i < expected.length; i++)
            assertEquals("code " + i, expected[i], stat.getValue(i), 1e-9);

        stat.setData(data(new double[] {2, 4, 4, 4, 5, 5, 7, 9}));
        assertEquals(0.940625, stat.getValue(StatisticsType.Kurtosis), 1e-9);
        assertEquals(0.8184875533567997, stat.getValue(10), 1e-12);
        stat.setData(data(new double[] {1, 2, 3}));
        assertEquals(0.0, stat.getValue(11), 0);
        try
        {
            // Code 12 is past the last code and must throw with this message.
            stat.getValue(12);
            fail();
        }
        catch (Exception ex)
        {
            assertEquals("Not Implemented", ex.getMessage());
        }
        stat.setData(new ArrayList());
        try
        {
            // With no data, the mean must throw instead of returning a number.
            stat.getValue(StatisticsType.Mean);
            fail();
        }
        catch (Exception ex)
        {
            assertEquals("Data Missing -- Mean Not Available", ex.getMessage());
        }
    }

    @Test
    public void percentileAndPercentRankWithEachSorter() throws Exception
    {
        Statistics stat = new Statistics(new DefaultSorter());
        stat.setData(data(new double[] {3, 1, 2, 2}));
        assertEquals(1.0, stat.getPercentile(0), 0);
        // Sorted, the data is 1, 2, 2, 3. The 25% position is 0.25 × 3 = 0.75, so the value is 1 +
        // 0.75 × (2 − 1) = 1.75.
        assertEquals(1.75, stat.getPercentile(0.25), 1e-12);
        assertEquals(3.0, stat.getPercentile(1), 0);
        assertEquals(0.0, stat.getPercentRank(0.5), 0);
        // Rank 2 takes the first 2, at index 1 of 3 steps, giving 1/3. 2.5 lies halfway between
        // the last 2 (2/3) and 3 (1), giving 5/6. Below the minimum the rank is 0.
        assertEquals(1.0 / 3, stat.getPercentRank(2), 1e-12);
        assertEquals(5.0 / 6, stat.getPercentRank(2.5), 1e-12);
        assertEquals(1.0, stat.getPercentRank(3), 0);

        HashSorter hash = new HashSorter();
        hash.setPrecision(1);
        hash.setScale(10);
        stat.setSort(hash);
        stat.setData(data(new double[] {3.19, 4.5}));
        // With precision 1, 3.19 is cut to 3.1. The 25% point of two values is 3.1 + 0.25 × (4.5 −
        // 3.1).
        assertEquals(3.1 * 0.75 + 4.5 * 0.25, stat.getPercentile(0.25), 1e-12);

        // with no sorter the data is taken as sorted
        stat = new Statistics();
        ArrayList unsorted = data(new double[] {3, 1, 2});
        stat.setData(unsorted);
        // With no sorter, index 0 is the first value given, 3, not the smallest.
        assertEquals(3.0, stat.getPercentile(0), 0);
        stat.setData(new ArrayList());
        assertEquals(3, unsorted.size());   // the caller's old list stays whole
        try
        {
            stat.getPercentile(0.5);
            fail();
        }
        catch (Exception ex)
        {
            // With empty data, percentile must fail with this message.
            assertEquals("Data Missing -- Cannot sort", ex.getMessage());
        }
    }

    @Test
    public void hashSorterTruncatesAndThrowsPastItsScale() throws Exception
    {
        HashSorter hash = new HashSorter();
        hash.setPrecision(3);
        hash.setScale(5.0);
        Object[] arr = data(new double[] {4.222, 2.1139, 0, 1.75}).toArray();
        hash.sort(arr);
        // Precision 3 truncates 2.1139 to 2.113 instead of rounding it, and the values come back
        // ascending.
        assertArrayEquals(new Object[] {0.0, 1.75, 2.113, 4.222}, arr);
        Object[] past = data(new double[] {1, 5.001}).toArray();
        try
        {
            hash.sort(past);
            fail();
        }
        catch (Exception ex)
        {
            assertTrue(ex.getMessage().contains("Out Of Bounds"));
        }
        // After the bounds error, the array still holds the original 5.001.
        assertEquals(5.001, past[1]);
    }

    @Test
    public void mainsPrintTheirResults() throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stdout is captured and put back in the finally block, even if a main throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            HashSorter.main(new String[0]);
            Statistics.main(new String[0]);
        }
        finally
        {
            System.setOut(stdout);
        }
        String s = out.toString().replace("\r", "");
        // Each printed value is followed by a blank line.
        assertTrue(s.startsWith("1.75\n\n1.76\n\n2.113\n\n2.5\n\n3.111\n\n4.222\n\n"));
        assertTrue(s.contains("Min = 3.1875, Max = 4.5"));
        assertTrue(s.contains("Mean = 3.84375"));
        assertTrue(s.contains("Percentile: 25% = 3.25, 50% = 3.5, 60% = 3.6, 75% = 3.75"));
    }
}
