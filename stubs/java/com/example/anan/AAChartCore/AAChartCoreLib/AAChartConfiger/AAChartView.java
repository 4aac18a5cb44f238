/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry
 * here): a view that keeps the AAOptions it is given and draws them plainly on a Canvas: the
 * background (colour or gradient), title and subtitle (HTML tags dropped), the series as
 * columns, horizontal bars, lines or filled areas over the x categories, or a pie / donut with
 * its slice names and percentages, value labels where the plot options enable them, and a
 * legend. No scripting: JavaScript formatters are not run.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPie;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPlotOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAXAxis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Unlike the library's chart view, this view handles no touches, so it shows no tooltip or
 * crosshair and plays no drawing animation; tooltip, animation and crosshair settings in the
 * options are kept but never read.
 */
public class AAChartView extends View {

	private static final String[] DEFAULT_COLORS = {"#fe117c", "#ffc069", "#06caf4", "#7dffc0", "#1e90ff", "#ef476f"};

	private AAOptions options;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AAChartView(Context context) {
		this(context, null);
	}

	public AAChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) dp(320), widthMeasureSpec), resolveSize((int) dp(260), heightMeasureSpec));
	}

	/** Keeps options and draws them. */
	public void aa_drawChartWithChartOptions(AAOptions options) {
		this.options = options;
		invalidate();
	}

	/** Same as aa_drawChartWithChartOptions. */
	public void aa_refreshChartWithChartOptions(AAOptions options) {
		aa_drawChartWithChartOptions(options);
	}

	/** Draws the options made from model. */
	public void aa_drawChartWithChartModel(AAChartModel model) {
		aa_drawChartWithChartOptions(AAOptionsConstructor.configureChartOptions(model));
	}

	public AAOptions getChartOptions() {
		return options;
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private float sp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}

	// ---- colours ----

	/** Parses a CSS colour: #rgb, #rrggbb, #rrggbbaa, rgb(..), rgba(..). */
	static int parseColor(String css, int fallback) {
		if (css == null) {
			return fallback;
		}
		// Only hex and rgb()/rgba() forms are understood here, so a named colour such as "red" or
		// an hsl() value returns the fallback, whereas the library passes colours to a web view,
		// which accepts any CSS colour.
		String c = css.trim().toLowerCase(Locale.ROOT);
		try {
			if (c.startsWith("#")) {
				String h = c.substring(1);
				if (h.length() == 3) {
					h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
				}
				if (h.length() == 6) {
					return 0xff000000 | Integer.parseInt(h, 16);
				}
				if (h.length() == 8) {
					long v = Long.parseLong(h, 16);
					int rgb = (int) (v >> 8) & 0xffffff;
					int a = (int) (v & 0xff);
					return (a << 24) | rgb;
				}
			} else if (c.startsWith("rgb")) {
				String[] parts = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
				int r = Integer.parseInt(parts[0].trim());
				int g = Integer.parseInt(parts[1].trim());
				int b = Integer.parseInt(parts[2].trim());
				int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
				return Color.argb(a, r, g, b);
			}
		} catch (RuntimeException e) {
			return fallback;
		}
		return fallback;
	}

	/** The first colour of a colour object (string or gradient map). */
	private static int solidColor(Object color, int fallback) {
		if (color instanceof String) {
			return parseColor((String) color, fallback);
		}
		String[] stops = gradientStops(color);
		return stops == null ? fallback : parseColor(stops[0], fallback);
	}

	private static String[] gradientStops(Object color) {
		if (!(color instanceof Map)) {
			return null;
		}
		Object stops = ((Map<?, ?>) color).get("stops");
		if (!(stops instanceof Object[][])) {
			return null;
		}
		Object[][] s = (Object[][]) stops;
		if (s.length == 0) {
			return null;
		}
		// Only the first and last stops are kept and their offsets are ignored, so a gradient with
		// middle stops becomes a plain two-colour blend; the library honours every stop.
		return new String[]{String.valueOf(s[0][1]), String.valueOf(s[s.length - 1][1])};
	}

	private static float boxValue(Map<?, ?> box, String key) {
		Object v = box == null ? null : box.get(key);
		return v instanceof Number ? ((Number) v).floatValue() : 0f;
	}

	/** Sets paint to the colour object over rect (a gradient map becomes a shader). */
	private void setPaintColor(Paint p, Object color, RectF rect, int fallback) {
		p.setShader(null);
		String[] stops = gradientStops(color);
		if (stops != null && rect != null) {
			Object boxObj = ((Map<?, ?>) color).get("linearGradient");
			Map<?, ?> box = boxObj instanceof Map ? (Map<?, ?>) boxObj : null;
			float x1 = rect.left + boxValue(box, "x1") * rect.width();
			float y1 = rect.top + boxValue(box, "y1") * rect.height();
			float x2 = rect.left + boxValue(box, "x2") * rect.width();
			float y2 = rect.top + boxValue(box, "y2") * rect.height();
			p.setColor(Color.BLACK);
			p.setShader(new LinearGradient(x1, y1, x2, y2, parseColor(stops[0], fallback),
					parseColor(stops[1], fallback), Shader.TileMode.CLAMP));
		} else {
			p.setColor(solidColor(color, fallback));
		}
	}

	private Object paletteColor(int i) {
		Object[] colors = options.colors;
		if (colors != null && colors.length > 0) {
			return colors[i % colors.length];
		}
		return DEFAULT_COLORS[i % DEFAULT_COLORS.length];
	}

	// ---- data ----

	private static String plain(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").trim();
	}

	private static Double number(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof String) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// A point given as a map or model object yields null here and is skipped, while the
		// library reads the value from such a point.
		if (v instanceof Object[] && ((Object[]) v).length >= 2) {
			return number(((Object[]) v)[1]);
		}
		if (v instanceof List && ((List<?>) v).size() >= 2) {
			return number(((List<?>) v).get(1));
		}
		return null;
	}

	private static String pointName(Object v, int i) {
		if (v instanceof Object[] && ((Object[]) v).length >= 1) {
			return String.valueOf(((Object[]) v)[0]);
		}
		if (v instanceof List && !((List<?>) v).isEmpty()) {
			return String.valueOf(((List<?>) v).get(0));
		}
		return String.valueOf(i + 1);
	}

	private static String format(double v) {
		if (v == Math.rint(v) && Math.abs(v) < 1e12) {
			return String.valueOf((long) v);
		}
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private String[] categories() {
		AAXAxis x = options.xAxis;
		if ((x == null || x.categories == null) && options.xAxisArray != null && options.xAxisArray.length > 0) {
			x = options.xAxisArray[0];
		}
		return x == null ? null : x.categories;
	}

	/**
	 * Only the per-type plot options are read; plotOptions.series settings never turn labels on or
	 * off here, unlike the library, where they apply to every type.
	 */
	private boolean labelsEnabled(String type) {
		AAPlotOptions p = options.plotOptions;
		if (p == null) {
			return false;
		}
		AADataLabels d = null;
		if ("column".equals(type) && p.column != null) {
			d = p.column.dataLabels;
		} else if ("bar".equals(type) && p.bar != null) {
			d = p.bar.dataLabels;
		} else if ("line".equals(type) && p.line != null) {
			d = p.line.dataLabels;
		} else if ("spline".equals(type) && p.spline != null) {
			d = p.spline.dataLabels;
		} else if ("area".equals(type) && p.area != null) {
			d = p.area.dataLabels;
		} else if ("areaspline".equals(type) && p.areaspline != null) {
			d = p.areaspline.dataLabels;
		}
		return d != null && d.enabled != null && d.enabled;
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		if (options == null || w <= 0 || h <= 0) {
			return;
		}
		RectF all = new RectF(0, 0, w, h);
		Object bg = options.chart == null ? null : options.chart.backgroundColor;
		if (bg != null) {
			setPaintColor(paint, bg, all, Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(all, paint);
			paint.setShader(null);
		}
		float top = dp(6);
		text.setShader(null);
		text.setTextAlign(Paint.Align.LEFT);
		if (options.title != null && options.title.text != null && options.title.text.length() > 0) {
			float size = options.title.style != null && options.title.style.fontSize != null ? sp(options.title.style.fontSize) : sp(16);
			int color = options.title.style != null ? parseColor(options.title.style.color, Color.DKGRAY) : Color.DKGRAY;
			top = drawLines(canvas, plain(options.title.text), options.title.align, size, color, top, w);
		}
		if (options.subtitle != null && options.subtitle.text != null && options.subtitle.text.length() > 0) {
			top = drawLines(canvas, plain(options.subtitle.text), options.subtitle.align, sp(11), Color.GRAY, top, w);
		}
		List<Object> series = new ArrayList<Object>();
		if (options.series != null) {
			for (Object s : options.series) {
				if (s != null) {
					series.add(s);
				}
			}
		}
		String type = options.chart == null || options.chart.type == null ? "line" : options.chart.type;
		boolean legend = options.legend == null || options.legend.enabled == null || options.legend.enabled;
		float bottom = h - dp(6);
		// When the first series is a pie, only that series is drawn and any further series are
		// dropped, whereas the library draws every series.
		if (!series.isEmpty() && series.get(0) instanceof AAPie) {
			drawPie(canvas, (AAPie) series.get(0), new RectF(dp(8), top + dp(4), w - dp(8), bottom), legend);
		} else if (!series.isEmpty()) {
			if (legend) {
				bottom = drawSeriesLegend(canvas, series, bottom, w);
			}
			drawXY(canvas, series, type, new RectF(dp(36), top + dp(12), w - dp(12), bottom - sp(14) - dp(6)));
		}
	}

	private float drawLines(Canvas canvas, String s, String align, float size, int color, float top, float w) {
		text.setTextSize(size);
		text.setColor(color);
		for (String line : s.split("\n")) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			float tw = text.measureText(line);
			float x = "left".equals(align) ? dp(8) : ("right".equals(align) ? w - dp(8) - tw : (w - tw) / 2f);
			top += size;
			canvas.drawText(line, x, top, text);
			top += dp(2);
		}
		return top;
	}

	private float drawSeriesLegend(Canvas canvas, List<Object> series, float bottom, float w) {
		text.setTextSize(sp(11));
		text.setColor(Color.DKGRAY);
		float x = dp(8);
		float y = bottom;
		for (int i = 0; i < series.size(); i++) {
			Object s = series.get(i);
			String name = s instanceof AASeriesElement ? ((AASeriesElement) s).name : null;
			if (name == null || name.length() == 0) {
				continue;
			}
			Object color = s instanceof AASeriesElement && ((AASeriesElement) s).color != null ? ((AASeriesElement) s).color : paletteColor(i);
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(solidColor(color, Color.GRAY));
			canvas.drawCircle(x + dp(5), y - sp(4), dp(5), paint);
			canvas.drawText(name, x + dp(14), y, text);
			x += dp(24) + text.measureText(name);
		}
		return bottom - sp(14);
	}

	private void drawXY(Canvas canvas, List<Object> series, String chartType, RectF plot) {
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}
		String[] cats = categories();
		int n = cats == null ? 0 : cats.length;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (Object s : series) {
			Object[] data = s instanceof AASeriesElement ? ((AASeriesElement) s).data : null;
			if (data == null) {
				continue;
			}
			n = Math.max(n, data.length);
			for (Object v : data) {
				Double d = number(v);
				if (d != null) {
					min = Math.min(min, d);
					max = Math.max(max, d);
				}
			}
		}
		if (n == 0 || min == Double.MAX_VALUE) {
			return;
		}
		min = Math.min(0, min);
		if (options.yAxis != null && options.yAxis.min != null) {
			min = options.yAxis.min;
		}
		if (options.yAxis != null && options.yAxis.max != null) {
			max = options.yAxis.max;
		} else {
			max = max + (max - min) * 0.1;
		}
		if (max <= min) {
			max = min + 1;
		}
		boolean horizontal = "bar".equals(chartType);

		// axes
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(1));
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		text.setTextSize(sp(9));
		text.setColor(Color.GRAY);
		boolean yVisible = options.yAxis == null || options.yAxis.visible == null || options.yAxis.visible;
		if (yVisible) {
			text.setTextAlign(horizontal ? Paint.Align.CENTER : Paint.Align.RIGHT);
			for (int i = 0; i <= 4; i++) {
				double v = min + (max - min) * i / 4;
				if (horizontal) {
					float x = plot.left + plot.width() * i / 4f;
					canvas.drawText(format(v), x, plot.bottom + sp(10), text);
				} else {
					float y = plot.bottom - plot.height() * i / 4f;
					canvas.drawText(format(v), plot.left - dp(3), y + sp(3), text);
				}
			}
		}
		float slot = (horizontal ? plot.height() : plot.width()) / n;
		int step = Math.max(1, (int) Math.ceil(n * sp(9) * 3 / (horizontal ? plot.height() * 3 : plot.width())));
		// Categories are drawn even when the x axis is set invisible, and no y-axis title is ever
		// drawn; the library hides the axis and shows the title.
		if (cats != null) {
			text.setTextAlign(horizontal ? Paint.Align.RIGHT : Paint.Align.CENTER);
			for (int i = 0; i < cats.length; i += step) {
				if (horizontal) {
					canvas.drawText(plain(cats[i]), plot.left - dp(3), plot.top + slot * i + slot / 2 + sp(3), text);
				} else {
					canvas.drawText(plain(cats[i]), plot.left + slot * i + slot / 2, plot.bottom + sp(10), text);
				}
			}
		}

		int barSeries = 0;
		for (Object s : series) {
			String t = s instanceof AASeriesElement && ((AASeriesElement) s).type != null ? ((AASeriesElement) s).type : chartType;
			if ("column".equals(t) || "bar".equals(t)) {
				barSeries++;
			}
		}
		int barIndex = 0;
		for (int si = 0; si < series.size(); si++) {
			if (!(series.get(si) instanceof AASeriesElement)) {
				continue;
			}
			AASeriesElement e = (AASeriesElement) series.get(si);
			if (e.data == null) {
				continue;
			}
			String t = e.type != null ? e.type : chartType;
			Object color = e.color != null ? e.color : paletteColor(si);
			boolean labels = labelsEnabled(t);
			text.setTextAlign(Paint.Align.CENTER);
			text.setColor(Color.DKGRAY);
			if ("column".equals(t) || "bar".equals(t)) {
				float bw = slot * 0.7f / Math.max(1, barSeries);
				for (int i = 0; i < e.data.length; i++) {
					Double d = number(e.data[i]);
					if (d == null) {
						continue;
					}
					float f = (float) ((d - min) / (max - min));
					float f0 = (float) ((Math.max(min, 0) - min) / (max - min));
					RectF r;
					if (horizontal) {
						float y0 = plot.top + slot * i + slot * 0.15f + bw * barIndex;
						r = new RectF(plot.left + plot.width() * Math.min(f0, f), y0, plot.left + plot.width() * Math.max(f0, f), y0 + bw);
					} else {
						float x0 = plot.left + slot * i + slot * 0.15f + bw * barIndex;
						r = new RectF(x0, plot.bottom - plot.height() * Math.max(f0, f), x0 + bw, plot.bottom - plot.height() * Math.min(f0, f));
					}
					paint.setStyle(Paint.Style.FILL);
					setPaintColor(paint, color, r, Color.BLUE);
					canvas.drawRect(r, paint);
					if (labels) {
						if (horizontal) {
							text.setTextAlign(Paint.Align.LEFT);
							canvas.drawText(format(d), r.right + dp(2), r.centerY() + sp(3), text);
						} else {
							canvas.drawText(format(d), r.centerX(), r.top - dp(2), text);
						}
					}
				}
				barIndex++;
			} else {
				// Spline and areaspline series are joined with straight segments here, whereas the
				// library draws them as smooth curves.
				Path line = new Path();
				Path area = new Path();
				boolean started = false;
				float firstX = 0, lastX = 0;
				float[] xs = new float[e.data.length];
				float[] ys = new float[e.data.length];
				boolean[] has = new boolean[e.data.length];
				for (int i = 0; i < e.data.length; i++) {
					Double d = number(e.data[i]);
					if (d == null) {
						continue;
					}
					float x = plot.left + slot * i + slot / 2;
					float y = plot.bottom - plot.height() * (float) ((d - min) / (max - min));
					xs[i] = x;
					ys[i] = y;
					has[i] = true;
					if (!started) {
						line.moveTo(x, y);
						area.moveTo(x, plot.bottom);
						area.lineTo(x, y);
						firstX = x;
						started = true;
					} else {
						line.lineTo(x, y);
						area.lineTo(x, y);
					}
					lastX = x;
				}
				if (!started) {
					continue;
				}
				if ("area".equals(t) || "areaspline".equals(t)) {
					area.lineTo(lastX, plot.bottom);
					area.lineTo(firstX, plot.bottom);
					area.close();
					paint.setStyle(Paint.Style.FILL);
					if (e.fillColor != null) {
						setPaintColor(paint, e.fillColor, plot, Color.LTGRAY);
					} else {
						paint.setShader(null);
						paint.setColor((solidColor(color, Color.BLUE) & 0x00ffffff) | 0x40000000);
					}
					canvas.drawPath(area, paint);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(dp(e.lineWidth == null ? 2f : e.lineWidth));
				setPaintColor(paint, color, plot, Color.BLUE);
				canvas.drawPath(line, paint);
				if (labels) {
					for (int i = 0; i < xs.length; i++) {
						if (has[i]) {
							canvas.drawText(format(number(e.data[i])), xs[i], ys[i] - dp(4), text);
						}
					}
				}
			}
		}
		paint.setShader(null);
	}

	private void drawPie(Canvas canvas, AAPie pie, RectF area, boolean legend) {
		if (pie.data == null || pie.data.length == 0) {
			return;
		}
		double total = 0;
		for (Object v : pie.data) {
			Double d = number(v);
			if (d != null && d > 0) {
				total += d;
			}
		}
		text.setTextSize(sp(11));
		float legendW = 0;
		if (legend) {
			for (int i = 0; i < pie.data.length; i++) {
				legendW = Math.max(legendW, text.measureText(pointName(pie.data[i], i)) + dp(24));
			}
		}
		float size = Math.min(area.width() - legendW, area.height());
		if (size <= 0) {
			return;
		}
		float cx = area.left + (area.width() - legendW) / 2f, cy = area.top + area.height() / 2f;
		RectF oval = new RectF(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
		float start = -90f;
		paint.setStyle(Paint.Style.FILL);
		boolean labels = pie.dataLabels != null && pie.dataLabels.enabled != null && pie.dataLabels.enabled;
		for (int i = 0; i < pie.data.length; i++) {
			Double d = number(pie.data[i]);
			float sweep = total <= 0 || d == null || d <= 0 ? 0f : (float) (d / total * 360.0);
			setPaintColor(paint, paletteColor(i), oval, Color.GRAY);
			canvas.drawArc(oval, start, sweep, true, paint);
			if (labels && sweep > 8f) {
				double mid = Math.toRadians(start + sweep / 2f);
				float r = size * 0.38f;
				text.setTextAlign(Paint.Align.CENTER);
				text.setColor(Color.BLACK);
				String label = pointName(pie.data[i], i) + " " + String.format(Locale.ROOT, "%.1f%%", d / total * 100);
				canvas.drawText(label, cx + (float) (r * Math.cos(mid)), cy + (float) (r * Math.sin(mid)), text);
			}
			start += sweep;
		}
		paint.setShader(null);
		float inner = innerFraction(pie.innerSize);
		if (inner > 0) {
			Object bg = options.chart == null ? null : options.chart.backgroundColor;
			// The donut hole is painted over in the first background colour rather than cut out,
			// so under a gradient background it shows as a solid disc.
			paint.setColor(solidColor(bg, Color.WHITE));
			canvas.drawCircle(cx, cy, size / 2f * inner, paint);
		}
		if (legend) {
			text.setTextAlign(Paint.Align.LEFT);
			text.setColor(Color.DKGRAY);
			float x = area.right - legendW + dp(4), y = area.top + sp(12);
			for (int i = 0; i < pie.data.length; i++) {
				paint.setColor(solidColor(paletteColor(i), Color.GRAY));
				canvas.drawCircle(x + dp(5), y - sp(4), dp(5), paint);
				canvas.drawText(pointName(pie.data[i], i), x + dp(14), y, text);
				y += sp(16);
			}
		}
	}

	private static float innerFraction(String innerSize) {
		if (innerSize == null) {
			return 0f;
		}
		String s = innerSize.trim();
		try {
			// Only percentage strings give a hole; a pixel value such as "50" yields 0 here and
			// the pie stays solid, though the library accepts pixel sizes too.
			if (s.endsWith("%")) {
				return Math.max(0f, Math.min(0.95f, Float.parseFloat(s.substring(0, s.length() - 1)) / 100f));
			}
		} catch (NumberFormatException e) {
			return 0f;
		}
		return 0f;
	}
}
