/*
 * Draws a horizontal temperature chart with one fixed-width column per added entry. Each column
 * shows a dot on a smoothed curve, with a gradient fill below the curve, the temperature text and
 * weather icon above the dot, and wind and extra text rows at fixed heights below. addEntry is the
 * only way data comes in: it appends the entry, updates the running min and max, caches the icon
 * for its weather code and recomputes the axis range that drawChart maps temperatures against.
 * onMeasure widens the view as entries grow; addEntry itself calls neither invalidate nor
 * requestLayout.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.yn.oblerex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LznChartView extends View {
    /**
     * Decoded icons keyed by weather code, so entries sharing a code decode once; codes with no
     * resource are never stored and are looked up again on each addEntry.
     */
    private HashMap<String, Bitmap> iconCache;
    private List<ChartEntry> entries;
    /**
     * Running extremes of all added temperatures, read by updateAxisRange.
     */
    private int maxValue;
    private int minValue;
    /**
     * Temperature window the plot maps to; axisMax lands on the second dashed guide and axisMin +
     * 1 on the fourth.
     */
    private int axisMax;
    private int axisMin;

    /**
     * Rounds to the nearest pixel, e.g. 0.5dp at density 3 is 1.5 plus 0.5, giving 2.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;

        return (int) (dp * density + 0.5f);
    }

    private int spToPx(float sp) {
        // scaledDensity includes the user's font scale, so text sizes follow that setting.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        return (int) (sp * scaledDensity + 0.5f);
    }

    private int weatherIconId(String code) {
        // getIdentifier returns 0 when no mipmap of that name exists, which addEntry treats as no
        // icon.
        return getResources().getIdentifier("md_weather_" + code, "mipmap", getContext().getPackageName());
    }

    /**
     * Returns a point's outgoing handle offset; drawChart subtracts the same offset for the
     * incoming handle. A peak, a valley or a point level with a neighbour gets a flat 24dp handle,
     * giving a horizontal tangent there. Otherwise the handle follows the line between the
     * neighbours, scaled to fixedXLength: neighbours 96 apart in x and 72 in y give a length of
     * 120, so a 66px handle becomes (52.8, 39.6). In that branch the neighbours' y values always
     * differ, so allLength is never 0.
     */
    private PointF computeControlPoint(PointF leftPoint, PointF rightPoint, PointF curPoint, float fixedXLength) {
        PointF p = new PointF();

        if ((leftPoint.y - curPoint.y) * (rightPoint.y - curPoint.y) >= 0) {
            p.x = dpToPx(24);
            p.y = 0;
        } else {
            float xDiff = rightPoint.x - leftPoint.x;
            float yDiff = rightPoint.y - leftPoint.y;

            float allLength = (float) Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2));

            p.x = xDiff * fixedXLength / allLength;
            p.y = yDiff * fixedXLength / allLength;
        }

        return p;
    }

    public String formatTemperature(int temp) {
        return temp + "℃";
    }

    public void addEntry(ChartEntry entry) {
        entries.add(entry);

        if (entry.getTemperature() > maxValue) {
            maxValue = entry.getTemperature();
        }

        if (entry.getTemperature() < minValue) {
            minValue = entry.getTemperature();
        }

        // A failed lookup or decode leaves the code uncached, and that entry is drawn without an
        // icon.
        if (iconCache.containsKey(entry.getWeatherCode()) == false) {
            int weatherIconResId = weatherIconId(entry.getWeatherCode());
            if (weatherIconResId != 0) {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.outWidth = dpToPx(28);
                ops.outWidth = dpToPx(28);

                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), weatherIconResId, ops);
                if (iconBitmap != null) {
                    iconCache.put(entry.getWeatherCode(), iconBitmap);
                }
            }
        }

        updateAxisRange();
    }

    private void updateAxisRange() {
        // A spread of 10 or more is rounded outward to multiples of 5: max 23 and min 8 give 25
        // and 5, and max 25 gives 30 because a positive max always steps up. Integer division
        // truncates toward zero, so signs are handled apart: min -3 gives -5 and max -3 gives 0.
        if (maxValue - minValue >= 10) {
            if (maxValue > 0) {
                axisMax = (maxValue / 5 + 1) * 5;
            } else {
                axisMax = (maxValue / 5) * 5;
            }

            if (minValue > 0) {
                axisMin = (minValue / 5) * 5;
            } else {
                axisMin = (minValue / 5 - 1) * 5;
            }
        } else {
            // A narrow spread gets a 12-degree window around the midpoint, e.g. 18 and 22 give 14
            // to 26.
            int med = (minValue + maxValue) / 2;

            axisMax = med + 6;
            axisMin = med - 6;
        }
    }

    private void drawChart(Canvas canvas) {
        float graphTopPadding = dpToPx(20);
        float graphVLineLen = dpToPx(30);
        float graphHLineLen = dpToPx(48);

        // Paints the whole canvas white first, covering any background the view itself set.
        canvas.drawColor(getResources().getColor(android.R.color.white));

        {
            // draw horizontal lines

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.mdThinGrey));
            paint.setStrokeWidth(dpToPx(0.5f));
            paint.setShader(null);

            DashPathEffect effect = new DashPathEffect(new float[]{dpToPx(5), dpToPx(3)}, 0);
            paint.setPathEffect(effect);

            // Four dashed guides at the top padding plus 0 to 3 row spacings, each as long as the
            // columns in use; with no entries their length is 0.
            float maxDrawX = graphHLineLen * entries.size();
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(0, graphTopPadding + i * graphVLineLen, maxDrawX, graphTopPadding + i * graphVLineLen, paint);
            }
        }

        if (entries.size() > 0) {
            float unitYLen;

            if (axisMax - axisMin - 1 > 0) {
                // Pixels per degree, e.g. axis 14 to 26 gives 2 × 30dp / 11, about 5.45dp.
                unitYLen = graphVLineLen * 2 / (axisMax - axisMin - 1);
            } else {
                unitYLen = 1;
            }

            Paint tempPaint = new Paint();
            tempPaint.reset();
            tempPaint.setColor(getResources().getColor(R.color.mdBlueBrighter));
            tempPaint.setAntiAlias(true);

            List<PointF> graphPoints = new ArrayList<>();

            for (int i = 0; i < entries.size(); ++i) {
                ChartEntry entry = entries.get(i);
                PointF p = new PointF();
                // Each point sits at its column centre, and warmer values give a smaller y, so
                // they appear higher.
                p.set(graphHLineLen / 2 + i * graphHLineLen,
                        (float) (axisMax - entry.getTemperature()) * unitYLen + (graphTopPadding + graphVLineLen));

                graphPoints.add(p);

                RectF pointOval = new RectF();
                pointOval.top = p.y - dpToPx(3.5f);
                pointOval.bottom = p.y + dpToPx(3.5f);
                pointOval.left = p.x - dpToPx(3.5f);
                pointOval.right = p.x + dpToPx(3.5f);

                canvas.drawOval(pointOval, tempPaint);
            }

            // Tracks the curve's smallest y so the fill gradient starts at its top.
            float lineTopY = 0;
            Path linePath = new Path();

            {
                // draw the lines
                Paint linePaint = new Paint();
                linePaint.reset();
                linePaint.setColor(getResources().getColor(R.color.mdBlueBrighter));
                linePaint.setStrokeWidth(dpToPx(1));
                linePaint.setAntiAlias(true);
                linePaint.setStyle(Paint.Style.STROKE);

                PointF startPoint = new PointF();
                PointF endPoint = new PointF();

                // Anchors at x 0 and at the last column's right edge, level with the first and
                // last temperatures, stretch the curve across the whole chart; they shift
                // graphPoints by one, hence the i + 1 indexing for the labels.
                startPoint.x = 0;
                startPoint.y = graphPoints.get(0).y;
                lineTopY = startPoint.y;

                endPoint.x = graphPoints.get(graphPoints.size() - 1).x + graphHLineLen / 2;
                endPoint.y = graphPoints.get(graphPoints.size() - 1).y;

                graphPoints.add(0, startPoint);
                graphPoints.add(graphPoints.size(), endPoint);

                List<PointF> controlPoints = new ArrayList<>();

                for (int i = 0; i < graphPoints.size(); i++) {
                    lineTopY = Math.min(lineTopY, graphPoints.get(i).y);

                    PointF controlPoint;
                    if (i == 0 || i == graphPoints.size() - 1) {
                        // the two edge points use a fixed horizontal control point
                        controlPoint = new PointF();
                        controlPoint.x = dpToPx(24);
                        controlPoint.y = 0;
                    } else {
                        // Passing 24dp gives interior handles the same length as the flat edge
                        // handles.
                        controlPoint = computeControlPoint(graphPoints.get(i - 1), graphPoints.get(i + 1), graphPoints.get(i), dpToPx(24));
                    }

                    controlPoints.add(controlPoint);
                }

                PointF p;

                {
                    p = graphPoints.get(0);

                    linePath.moveTo(p.x, p.y);

                    for (int i = 1; i < graphPoints.size(); i++) {
                        PointF lastPoint = graphPoints.get(i - 1);
                        PointF curPoint = graphPoints.get(i);

                        PointF lastControlPoint = controlPoints.get(i - 1);
                        PointF curControlPoint = controlPoints.get(i);

                        // Each segment leaves the previous point along its handle and reaches the
                        // current point against its own, so adjacent segments share a tangent.
                        linePath.cubicTo(lastPoint.x + lastControlPoint.x, lastPoint.y + lastControlPoint.y,
                                curPoint.x - curControlPoint.x, curPoint.y - curControlPoint.y,
                                curPoint.x, curPoint.y);
                    }

                    canvas.drawPath(linePath, linePaint);
                }
            }

            {
                // fill the area below the line
                Paint areaPaint = new Paint();

                areaPaint.reset();
                areaPaint.setStyle(Paint.Style.FILL);
                // The gradient runs from the curve's top down to the bottom guide; CLAMP holds the
                // end colours beyond it.
                areaPaint.setShader(new LinearGradient(0, lineTopY, 0, graphTopPadding + 3 * graphVLineLen,
                        getResources().getColor(R.color.chartGradientStart),
                        getResources().getColor(R.color.chartGradientEnd),
                        Shader.TileMode.CLAMP));

                // The stroke is already drawn, so extending the same path now only shapes the fill
                // down to the bottom guide and back to x 0.
                linePath.lineTo(graphPoints.get(graphPoints.size() - 1).x, graphVLineLen * 3 + graphTopPadding);
                linePath.lineTo(0, graphVLineLen * 3 + graphTopPadding);
                linePath.close();

                canvas.drawPath(linePath, areaPaint);
            }

            {
                Paint textPaint = new Paint();

                textPaint.reset();
                textPaint.setTextSize(spToPx(13));
                textPaint.setAntiAlias(true);
                textPaint.setColor(getResources().getColor(R.color.mdBlack));
                textPaint.setTextAlign(Paint.Align.CENTER);

                Rect mTempBitmapSrcRect = new Rect();
                RectF mTempBitmapDestRect = new RectF();

                for (int i = 0; i < entries.size(); i++) {
                    PointF point = graphPoints.get(i + 1);
                    ChartEntry entry = entries.get(i);

                    String tempStr = formatTemperature(entry.getTemperature());
                    // The text baseline sits 7.5dp above the dot and the icon's bottom 23.5dp
                    // above it, leaving room for the text in between.
                    canvas.drawText(tempStr, point.x, point.y - dpToPx(7.5f), textPaint);

                    Bitmap iconBitmap = iconCache.get(entry.getWeatherCode());
                    if (iconBitmap != null) {
                        // Whatever size the icon decoded at, it is stretched into a 28dp square
                        // centred on the column.
                        float iconSize = dpToPx(28);

                        mTempBitmapSrcRect.left = 0;
                        mTempBitmapSrcRect.top = 0;
                        mTempBitmapSrcRect.right = iconBitmap.getWidth();
                        mTempBitmapSrcRect.bottom = iconBitmap.getHeight();

                        mTempBitmapDestRect.left = point.x - iconSize / 2;
                        mTempBitmapDestRect.top = point.y - dpToPx(23.5f) - iconSize;
                        mTempBitmapDestRect.right = mTempBitmapDestRect.left + iconSize;
                        mTempBitmapDestRect.bottom = mTempBitmapDestRect.top + iconSize;

                        canvas.drawBitmap(iconBitmap, mTempBitmapSrcRect, mTempBitmapDestRect, textPaint);
                    }
                }

                textPaint.reset();
                textPaint.setTextSize(spToPx(11));
                textPaint.setAntiAlias(true);
                textPaint.setColor(getResources().getColor(R.color.mdGrey));
                textPaint.setTextAlign(Paint.Align.CENTER);

                for (int i = 0; i < entries.size(); i++) {
                    PointF point = graphPoints.get(i + 1);
                    ChartEntry entry = entries.get(i);

                    PointF p = new PointF();
                    p.x = point.x;
                    // Wind and extra rows use fixed baselines at 129, 145 and 164dp, inside the
                    // 180dp minimum height set in onMeasure.
                    p.y = dpToPx(129);

                    canvas.drawText(entry.getWindDirection(), p.x, p.y, textPaint);

                    p = new PointF();
                    p.x = point.x;
                    p.y = dpToPx(145);

                    canvas.drawText(entry.getWindLevel(), p.x, p.y, textPaint);
                }

                // No reset here, so anti-aliasing and centre alignment carry over from above.
                textPaint.setTextSize(spToPx(13));
                textPaint.setColor(getResources().getColor(R.color.mdBlack));

                for (int i = 0; i < entries.size(); i++) {
                    PointF point = graphPoints.get(i + 1);
                    ChartEntry entry = entries.get(i);

                    PointF p = new PointF();
                    p.x = point.x;
                    p.y = dpToPx(164);

                    canvas.drawText(entry.getExtraInfo(), p.x, p.y, textPaint);
                }
            }
        }
    }

    private void initViews(AttributeSet attrs, int defStyle) {
        iconCache = new HashMap<>();
        entries = new ArrayList<>();

        // The extremes start at opposite integer limits, so the first addEntry overwrites both.
        maxValue = Integer.MIN_VALUE;
        minValue = Integer.MAX_VALUE;
    }

    public LznChartView(Context context) {
        super(context);
        initViews(null, 0);
    }

    public LznChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    public LznChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored: width is at least 48dp per entry and height at least 180dp, so
        // ten entries at density 2 need 960px even if the parent offers less.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        float hSpace = dpToPx(48);
        int desiredHeightNoPadding = dpToPx(180);

        desiredWidth = Math.max(desiredWidth, (int) (hSpace * entries.size()));
        desiredHeight = Math.max(desiredHeight, desiredHeightNoPadding);

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Value holder for one column with no setters; drawChart draws its strings as they are, and
     * weatherCode also picks the cached icon.
     */
    public static class ChartEntry {
        private String weatherCode;
        private int temperature;
        private String windDirection;
        private String windLevel;
        private String extraInfo;

        public ChartEntry(String weatherCode, int temperature, String windDirection, String windLevel, String extraInfo) {
            this.weatherCode = weatherCode;
            this.temperature = temperature;
            this.windDirection = windDirection;
            this.windLevel = windLevel;
            this.extraInfo = extraInfo;
        }

        public String getWeatherCode() {
            return weatherCode;
        }

        public int getTemperature() {
            return temperature;
        }

        public String getWindDirection() {
            return windDirection;
        }

        public String getWindLevel() {
            return windLevel;
        }

        public String getExtraInfo() {
            return extraInfo;
        }
    }
}
