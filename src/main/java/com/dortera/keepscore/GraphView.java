/*
 * Stores a series of integer scores and draws them as bars above and below a horizontal zero line.
 * Callers fill it with ClearData, AddDataPt and AddBreak, then call DrawData, which scans the
 * values for a vertical range and calls invalidate. onDraw then reads the shared lists and range
 * fields to lay out the bars. ToggleInfoDisplay and the setters change what is shown and redraw
 * through DrawData; when info is on, a border, the team names and a labelled grid are added.
 */
package com.dortera.keepscore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class GraphView extends View {
	/**
	 * This one paint draws the zero line, border, grid and bars, so each section sets its own
	 * color and stroke width before drawing.
	 */
	Paint paint = new Paint();
	Paint paint_div = new Paint();
	Paint paint_text = new Paint();
	Paint paint_text_big = new Paint();

	private static final boolean draw_bkgrnd = false;
	private static final boolean draw_border = true;

	private static final boolean log_data = false;
	private static final boolean show_y_lbls = true;

	/**
	 * Bars are placed by list index, not by these values; only the list's size matters, as
	 * DrawData's x_max.
	 */
	private ArrayList<Long>	 px = new ArrayList<Long>();      // x values
	private ArrayList<Float> py = new ArrayList<Float>();     // y values
	/**
	 * Holds point indices; onDraw draws a full-height divider at the left edge of the bar at each
	 * listed index.
	 */
	private ArrayList<Integer> breaks = new ArrayList<Integer>(); // indices where a divider line is drawn
	private String	teamA_name = "";
	private String	teamB_name = "";
	/**
	 * Set by DrawData, which starts both at 0 before scanning, so the range always contains zero.
	 */
	private float	y_min = 0;
	private float	y_max = 0;
	private long	x_min = 0;
	private long	x_max = 0;
	private boolean	show_info = false;

	/**
	 * The margin is used on every side: the plot area is the view size minus 2*DX in each
	 * direction.
	 */
	private static final int DX = 30;      // edge pixel border.

	private int bk_color = 0xffcccccc;
	private int border_color = 0xff666666;
	private int div_color = 0xff666666;
	private int grid_color = 0xff666666;
	private int text1_color = 0xffffffff;
	private int text2_color = 0x66ffffff;
	private int line_color1 = 0xffff6600;
	private int line_color2 = 0xff00aaff;
	private int axis_color = 0xffcccccc;

    public GraphView(Context context) {
        super(context);
        this.setClickable(true);
        init();
    }
    
    public GraphView(Context context,  AttributeSet attrs) {
        super(context,attrs);
        this.setClickable(true);
        init();
    }
    
    public void SetTeamNames(String name1, String name2)
    {
    	teamA_name = name1;
    	teamB_name = name2;
    	DrawData();
    }
    
    public void SetColors(int color1, int color2)
    {
    	// Each channel below 0x66 is raised by 0x55 and any other is lowered by 0x55, so it stays
    	// within 0..0xff; for example 0xff becomes 0xaa and 0x20 becomes 0x75.
    	int a_component = (color1>>24) & 0x00FF;
    	int r_component = (color1>>16) & 0x00FF;
    	int g_component = (color1>>8) & 0x00FF;
    	int b_component = (color1) & 0x00FF;
    	
    	// force line_color2 lighter/darker with fixed values.
        if (r_component < 0x66) r_component += 0x55; else r_component -= 0x55;
        if (g_component < 0x66) g_component += 0x55; else g_component -= 0x55;
        if (b_component < 0x66) b_component += 0x55; else b_component -= 0x55;
        
    	line_color1 = color1;
    	// Alpha is kept, while the adjusted blue goes to the red byte, red to green and green to
    	// blue.
    	line_color2 = (a_component<<24) | (b_component<<16) | (r_component<<8) | g_component;
    	axis_color = color2;
    	text1_color = axis_color;
    	// Subtracts 0x99 from the alpha byte, so 0xffcccccc becomes 0x66cccccc, a see-through
    	// shade for the large team names.
    	text2_color = axis_color - 0x99000000;
    	DrawData();
    }
    
    /**
     * Nothing is redrawn here; DrawData must follow for the view to change.
     */
    public void ClearData()
    {
    	px.clear();
    	py.clear();
    	breaks.clear();
    	teamA_name = "";
    	teamB_name = "";
    	x_min = 0;
    	x_max = 0;
    	y_min = 0;
    	y_max = 0;
    }
    /**
     * No redraw happens per point, so several points can be added before one DrawData call.
     */
    public void AddDataPt(int new_x, int new_y)
    {
    	px.add(new Long(new_x));
    	py.add(new Float(new_y));
    }
    public void AddBreak(int new_x)
    {
    	breaks.add(new Integer(new_x));
    }
    
    public void ToggleInfoDisplay() 
    {
    	show_info = !show_info;
    	DrawData();
    }
    
    public boolean DrawData()
    {
    	int	n = py.size();
    	
        // With no points there is no range to compute; the view is still invalidated so an emptied
        // graph repaints, and false tells the caller nothing was plotted.
        if (n == 0)
        {
        	invalidate();
        	return false;
        }
        
        x_min = 0;
        x_max = px.size();

    	y_min = 00;
    	y_max = 00;
        for (int i=0; i<n; i++) {
        	if (py.get(i) > y_max) y_max = py.get(i);
        	if (py.get(i) < y_min) y_min = py.get(i);
        }
        // When all values are on one side of zero, half that span is added on the other side:
        // y_max 10 gives y_min -5, and the int cast truncates, so y_max 7 gives -3.
        if(y_min == 0 && y_max > 0) y_min = (int)(-y_max / 2.f);
        if(y_max == 0 && y_min < 0) y_max = (int)(-y_min / 2.f);
        invalidate(); 
        return true;
    }

    private void init() {
        ClearData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int		i;
        int		n;
    	float	x1, x2, y, y2;
    	float	y_scale;
    	float	max_y;
    	float	min_y;
        
    	n = px.size();
    	int width = canvas.getWidth();
    	int height = canvas.getHeight();
    	width = getWidth();
    	height = getHeight();
    	int graph_w = width - (DX * 2);
    	int graph_h = height - (DX * 2);
    	
        // set up paint objects
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(5.f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint_div.setColor(div_color);
        paint_div.setStrokeWidth(1.f);
        paint_div.setStrokeCap(Paint.Cap.ROUND);
        paint_text.setColor(text1_color);
        paint_text.setTextSize(12);
        paint_text_big.setColor(text2_color);
        paint_text_big.setTextSize(30);
        paint.setAntiAlias(true);
        paint_text.setAntiAlias(true);
        paint_text_big.setAntiAlias(true);

        // vertical range and scale
        min_y = y_min;			
    	max_y = y_max;
        // No data, or only zeros, leaves no range: one unit either side keeps the zero line midway.
        if (max_y == min_y) { max_y = 1; min_y = -1; }
        // Pixels per score unit: with graph_h 300 and a range of -5..10, each unit is 20 pixels.
        y_scale = graph_h / Math.abs(max_y - min_y);

        // Grid lines fall every yTicks units, about five across the range: a range of 15 gives a
        // line every 3 units.
        int yTicks = (int)(Math.abs(max_y - min_y) / 5f);
        if (yTicks < 1) yTicks = 1;

        // draw zero line
        y = DX + (max_y * y_scale);
        
        paint.setColor(axis_color);
        paint.setStrokeWidth(5);
        if (!show_info) paint.setStrokeWidth(3);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(DX, y, width - DX, y, paint);
        
        if (show_info)
        {
        	canvas.drawText(teamA_name, DX+5, DX+35, paint_text_big);
        	canvas.drawText(teamB_name, DX+5, height - (DX+5), paint_text_big);
        }

        // draw rectangle
        if(show_info)
        {
	        paint.setColor(border_color);
	        paint.setStrokeWidth(1);
	        paint.setStrokeCap(Paint.Cap.ROUND);
	        // draw upper line
	        canvas.drawLine(DX, DX, width - DX, DX, paint);
	        // draw right line
	        canvas.drawLine(width - DX, DX, width - DX, height - DX, paint);
	        // draw bottom line
	        canvas.drawLine(width - DX, height - DX, DX, height - DX, paint);
	        // draw left line            
	        canvas.drawLine(DX, height - DX, DX, DX, paint);
        }
        
        if(n>0)
        {
        	int ii;
            // Dividing by at least 10 keeps a few points from making wide bars: with graph_w 600,
            // 4 points get 60 pixels each and 20 points get 30.
            float dx = (float) graph_w / Math.max(px.size(), 10) ;

            paint.setStrokeWidth(3);
            paint_text.setColor(0xFF000000);
            paint_text.setTextSize(12);
            if (show_info)
            {
            	paint.setColor(grid_color);
            	paint.setStrokeWidth(1);
            	paint.setStrokeCap(Paint.Cap.ROUND);
            	// grid lines above the zero line
	            ii = 0;
	            // Walks up from the zero line one unit per step until it passes the top margin; ii
	            // counts the units, so it doubles as the label.
	            y2 = y;
	            while (true) {
	            	y2 -= y_scale;
	            	ii++;
	            	if (y2 < DX)
	            		break;
	            	if (ii % yTicks == 0) {
	            		canvas.drawLine(DX, y2, width - DX, y2, paint);
	            		canvas.drawText(String.valueOf(ii), 5, y2+6, paint);
	            	}
	            }
	            // grid lines below the zero line
	            ii = 0;
	            y2 = y;
	            while (true) {
	            	y2 += y_scale;
	            	// ii runs negative here, and Java's % keeps the sign, so -6 % 3 is 0 and the
	            	// same multiples of yTicks get lines.
	            	ii--;
	            	if (y2 > height - DX)
	            		break;
	            	if (ii % yTicks == 0) {
	            		canvas.drawLine(DX, y2, width - DX, y2, paint);
	            		if(show_y_lbls)
	            			canvas.drawText(String.valueOf(ii), 5, y2+6, paint);
	            	}
	            }
            }
	        
	        for (i=0; i<n; i++) { 
	        	x1 = DX + (i*dx);
	            x2 = x1 + dx;
	            // Uses the same formula as the zero line, shifted by the value, so larger values
	            // give smaller screen y.
	            float y1 = DX + (max_y * y_scale) - (py.get(i)* y_scale);
	            if (breaks.contains(i))
	            	canvas.drawLine(x1, DX, x1, height - DX, paint_div);
            	// y1 above the zero line means a positive value, drawn in line_color1; zero and
            	// negative values use line_color2.
            	paint.setColor(y1 < y ? line_color1 : line_color2);
	            if(show_info)
	            	canvas.drawRect(x1, Math.min(y, y1), x2, Math.max(y, y1), paint);
	            else
	            	canvas.drawRect(x1, Math.min(y, y1),x2, Math.max(y, y1), paint);
	        }
        }
    }
}
