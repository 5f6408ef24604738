/*
 * Draws a bar chart of counts keyed by integer-valued numbers. Callers add values with
 * addTrueValue and then call paint. Paint builds a Measurements object from the current values if
 * none exists, sizes it to the panel bounds, and draws the axes followed by the bars. Adding
 * values or calling reset discards the Measurements object, so the range and peak count are
 * recomputed on the next paint. Once any value has a label, the x axis shows rotated labels
 * instead of numbers.
 */
package org.mitre.e549.digests;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

public class NumberBarChart extends JPanel
{
  /**
   * Left margin in pixels; yMargin is kept both above and below the plot.
   */
  private int xMargin = 40;
  private int yMargin = 100;

  private final Color bgColor = new Color(150, 180, 255);
  private boolean customLabel = false;

  /**
   * The x range and peak count come from the constructor, and the pixel sizes from setBounds,
   * which must run before any drawing.
   */
  private class Measurements
  {
    private Number minValue = null;
    private Number maxValue = null;
    private Long maxFreq;
    // all these fields depend on the bounding rect, and
    // should be set using setBounds
    private double paneWidth;
    private double paneHeight;
    private double valueWidth;
    private double freqHeight;
    private int gap;
    
    private Measurements()
    {
      for(Number value : trueValues.keySet())
      {
        if(minValue==null || value.doubleValue()<minValue.doubleValue())
        {
          minValue = value;
        }
        if(maxValue==null || value.doubleValue()>maxValue.doubleValue())
        {
          maxValue = value;
        }
      }

      maxFreq = null;
      for(Long freq : trueValues.values())
      {
        if(maxFreq==null || freq>maxFreq)
        {
          maxFreq = freq;
        }
      }
    }

    private void setBounds(Rectangle bounds)
    {
      paneWidth = bounds.getWidth()-2;
      paneHeight = bounds.getHeight()-2;
      // The range is padded by 1.5 units so that bars fit beyond both ends; for an 802-pixel-wide
      // panel with values 1 to 10, each unit gets (800-40)/10.5, about 72.4 pixels.
      valueWidth = (paneWidth-xMargin)/(maxValue.doubleValue()-minValue.doubleValue()+1.5);
      // For a 502-pixel-high panel, 300 pixels remain between the margins, so a peak count of 30
      // gives 10 pixels per count.
      freqHeight = (1.0*(paneHeight-yMargin-yMargin))/ maxFreq;
      // Each side of a bar is trimmed by 2 pixels when a unit is wider than 8 pixels, by 1 when it
      // is wider than 4, and otherwise not at all.
      gap = ms.valueWidth>8? 2 : (ms.valueWidth>4? 1 : 0);
    }

    int getMinXCoord() {
      return xMargin;
    }

    int getMaxXCoord() {
      return (int)paneWidth;
    }

    /**
     * AWT y values grow downward, so the baseline sits near the bottom and the top of the plot has
     * the smaller y.
     */
    int getMinYCoord() {
      return ((int)paneHeight)-yMargin;
    }

    int getMaxYCoord() {
      return yMargin;
    }
  }

  private Map<Number, Long> trueValues = new HashMap<Number, Long>();
  private Map<Number, String> customLabels = new HashMap<Number, String>();

  private Measurements ms;

  public void addTrueValue(Number value, long freq)
  {
    trueValues.put(value, freq);
    ms = null;
  }

  public void addTrueValue(Number value, long freq, String label)
  {
    trueValues.put(value, freq);
    ms = null;
    customLabels.put(value, label);
   customLabel = true;
  }

  private String debugdump(Map<Number, Long> foo)
  {
    StringBuffer b = new StringBuffer("{");
    Iterator i = foo.keySet().iterator();
    while(i.hasNext())
    {
      Number n = (Number)(i.next());
      b.append(n+"("+n.getClass().getName()+")"+"="+foo.get(n)+" ");
    }
    b.append("}");

    return b.toString();
  }

  public void reset()
  {
    trueValues.clear();
    ms = null;
  }

  // important, this needs to be called before "drawing"
  public void paint(Graphics2D g)
  {
    super.paint(g);

    if(ms==null)
    {
      ms = new Measurements();
    }

    // Bounds are applied on every paint, so a resized panel rescales without rebuilding the value
    // range.
    ms.setBounds(getBounds());

    drawAxis(g);

    drawTrueValues(g);
  }

  private void drawRotatedLabel(Graphics2D g, String label, int xPoint, int yPoint, Rectangle2D rect, int deg) {
      // Moves the origin below the tick and rotates about it. After drawing, it undoes the
      // rotation and then the translation, in reverse order, so later drawing uses the original
      // transform.
      g.translate((int) (xPoint - rect.getWidth() / 2), (int) (yPoint + 7 + rect.getHeight()) );
      g.rotate(deg * (Math.PI / 180));
      g.drawString(label, 0, -10);
      g.rotate(-(deg * (Math.PI / 180)));
      g.translate((int) -(xPoint - rect.getWidth() / 2), (int) -(yPoint + 7 + rect.getHeight()) );
  }

  private void drawAxis(Graphics2D g)
  {
    g.drawLine(ms.getMinXCoord(), ms.getMinYCoord(), ms.getMaxXCoord(), ms.getMinYCoord());
    // Ticks run from one below the minimum to the maximum; with a minimum of 1, the extra tick 0
    // lands on the axis start at x=40.
    for(int i=ms.minValue.intValue()-1; i<=ms.maxValue.intValue(); i++)
    {
      int xPoint = ms.getMinXCoord()+((int)(ms.valueWidth*(i-ms.minValue.doubleValue()+1.0)));
      int yPoint = ms.getMinYCoord();
      g.drawLine(xPoint, yPoint, xPoint, yPoint+5);
      String bcLabel = null;
      if (customLabel) {
        Rectangle2D rect = null;
        Double d = new Double(new Integer(i).doubleValue());
        if (customLabels.containsKey(d)) {
          bcLabel = customLabels.get(d);
          rect = g.getFontMetrics().getStringBounds(bcLabel, g);
          drawRotatedLabel(g, bcLabel, xPoint, yPoint, rect, 45);
        }
      } else {
        bcLabel = Integer.toString(i);
        Rectangle2D rect = g.getFontMetrics().getStringBounds(bcLabel, g);
        g.drawString(bcLabel, (int)(xPoint-rect.getWidth()/2.0), (int)(yPoint+7+rect.getHeight()));
      }

    }

    int yLabelFreq = 0;

    // display max number of labels on the y axis
    int maxY = 10;

    // A peak count of 35 gives a step of 3, which labels 0, 3, 6 … 33; a peak below 10 makes the
    // step the peak itself, so only 0 and the peak are labelled.
    if (ms.maxFreq >= maxY)
    {
      // label only every tenth of the frequency range
      yLabelFreq = (int)(ms.maxFreq - 0) / maxY;
    }
    else
    {
      // axis has less than 10 labels
      yLabelFreq = (int)(ms.maxFreq - 0);
    }

    g.drawLine(ms.getMinXCoord(), ms.getMinYCoord(), ms.getMinXCoord(), ms.getMaxYCoord());
    for(int i=0; i<=ms.maxFreq; i++)
    {
      int xPoint = ms.getMinXCoord();
      int yPoint = ms.getMinYCoord()-((int)(ms.freqHeight*i));
      if (i % yLabelFreq == 0) {
        g.drawLine(xPoint, yPoint, xPoint-5, yPoint);
        String label = Integer.toString(i);

        Rectangle2D rect = g.getFontMetrics().getStringBounds(label, g);
        g.drawString(label, (int)(xPoint-7-rect.getWidth()), (int)(yPoint+rect.getHeight()/2.0)-2);
      }
    }
  }

  private void drawTrueValues(Graphics g)
  {
    for(int i=ms.minValue.intValue(); i<=ms.maxValue.intValue(); i++)
    {
      long freq = 0;
      try
      {
    	System.out.println("**FREQ="+freq+" trueValues="+debugdump(trueValues)+" i="+i);
        Double bd = new Double(new Integer(i).doubleValue());
        // Lookup uses a Double key, so only values stored as Doubles match. A missing value leaves
        // f null and longValue throws; the catch then sets freq to 0, so no bar is drawn.
        Long f = trueValues.get(bd);
        System.out.println("f="+f);
        freq = f.longValue();
      }
      catch(Exception e)
      {
    	e.printStackTrace();
        freq = 0;
      }

      if(freq>0)
      {
        int xPoint = ms.getMinXCoord()+((int)(ms.valueWidth*(i-ms.minValue.doubleValue()+1.0)));
        int yPoint = ms.getMinYCoord();

        g.setColor(bgColor);
        // The bar is centred on its tick, narrowed by gap on each side, and rises freq*freqHeight
        // pixels from the baseline; it is filled, then outlined in black.
        g.fillRect(xPoint-(int)(ms.valueWidth/2.0)+ms.gap, yPoint-(int)(freq*ms.freqHeight), (int)(ms.valueWidth-ms.gap*2), (int)(freq*ms.freqHeight));
        g.setColor(Color.black);
        g.drawRect(xPoint-(int)(ms.valueWidth/2.0)+ms.gap, yPoint-(int)(freq*ms.freqHeight), (int)(ms.valueWidth-ms.gap*2), (int)(freq*ms.freqHeight));
      }
    }
  }
}
