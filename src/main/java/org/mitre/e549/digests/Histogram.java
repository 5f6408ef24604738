package org.mitre.e549.digests;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A Histogram is a list of buckets that do not overlap
 */
public class Histogram {

    private ArrayList<Bucket<?>> buckets;

    public Histogram(ArrayList<Bucket<?>> buckets) {
        this.buckets = buckets;
    }

    public Bucket<?> getBucket(int i) {
        return buckets.get(i);
    }

    public int size() {
        return buckets.size();
    }

    public void createImage(String f, int width, int height) throws IOException {
        // The first bucket's minimum decides between the numeric and label paths for every bucket.
        // An empty histogram throws from getBucket(0), which is caught here, so it takes the label
        // path.
        boolean castable = true;
        try {
            Number cast = (Number) getBucket(0).getMinimum();
        } catch (Exception e) {
            castable = false;
        }

        NumberBarChart barChart = new NumberBarChart();

        if (castable) {
            // If we have numbers, we can add each true value separately
            // adding freq values for each bucket.

            for (int i = 0; i < size(); i++) {

                Number min = (Number) getBucket(i).getMinimum();
                Number max = (Number) getBucket(i).getMaximum();
                long freq = getBucket(i).getFrequency();

                System.out.println("Adding number true value: " + min + " " + freq + " times.");
                // Plots each bucket at its minimum. The value is wrapped as a Double because the
                // chart looks values up by Double keys.
                Double bd = new Double(min.doubleValue());
                barChart.addTrueValue(bd, freq);
            }
        } else {
            // If we have non-numerics, we have to add a label.

                // Call to Collections.sort((List)buckets)
                // will sort the buckets list in ascending order.
                // This is necessary so that histogram images will be consistent.
                Collections.sort((List) buckets);

            // On this path each minimum is cast to String, so non-numeric buckets must hold
            // Strings.
            for (int i = 0; i < size(); i++) {
                System.out.println("Adding true value " + (i+1) + " "
                        + getBucket(i).getMinimum() + " "
                        + getBucket(i).getFrequency() + " times.");
                Double bd = new Double(i+1);

                // just a hack to plot non sequential values.
                // just label them with a newly created sequential value.
                // this sequential value is assigned based on the sorted order
                // of the buckets (i). Therefore the same column will be drawn
                // for all histograms for the same generic value.
                barChart.addTrueValue(bd, getBucket(i).getFrequency(),
                        (String) getBucket(i).getMinimum());
            }
        }

        // Must come before paint, because paint derives its scale from getBounds().
        barChart.setSize(width, height);
        // The image matches the chart size set above, so the chart covers the whole image.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D grap = img.createGraphics();
        grap.fillRect(0, 0, img.getWidth(), img.getHeight());
        barChart.paint(grap);

        // Written as a GIF to path f.
        ImageIO.write(img, "gif", new File(f));
    }
}
