/*
 * Shows one day's weather as a page: condition icon, temperature range, wind, date, clothing
 * advice, and an outfit picture that opens the outfit detail when tapped. setParams supplies the
 * day's data and the firstPage flag. bindLayout, initView and doBusiness all read that flag, so it
 * must be set before the layout is chosen. Only the first page also fills an hourly chart, sizes
 * its content to 95% of the scroller's height once layout is known, and fades the scroller in. If
 * no detail was set, doBusiness returns early and the views keep their layout defaults.
 */
package com.yn.oblerex.activity.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.HourWeather;
import com.yn.oblerex.data.bean.WeatherDetail;
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.view.LznChartView;

import java.util.List;

@SuppressWarnings("deprecation")
public class WeatherPageFragment extends OldBaseFragment {
    private ImageView ivCondition;
    private ImageView ivSurface;
    private TextView tvCondition;
    private TextView tvTemperature;
    private TextView tvWind;
    private TextView tvDay;
    private TextView tvAdvise;
    /**
     * Selects the richer first-page layout and enables the chart, sizing and fade-in steps; set
     * only through setParams.
     */
    private boolean firstPage;
    private LznChartView cvToday;
    private NestedScrollView scroller;
    private ConstraintLayout clWeatherPage;
    /**
     * Source of every value shown on the page; a null value makes doBusiness skip all filling.
     */
    private WeatherDetail weatherDetail;

    public WeatherPageFragment() {
    }

    @Override
    public void initParams(Bundle bundle) {

    }

    @Override
    public int bindLayout() {
        // The layout is picked from firstPage, so setParams has to run before this is called or
        // the plain layout is used.
        return firstPage ? R.layout.fragment_weather_page : R.layout.layout_weather_page;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public String bindTitle() {
        return null;
    }

    @Override
    public void initView() {
        ivCondition = (ImageView) mContextView.findViewById(R.id.iv_code);
        ivSurface = (ImageView) mContextView.findViewById(R.id.iv_surface);
        tvCondition = (TextView) mContextView.findViewById(R.id.tv_condition);
        tvTemperature = (TextView) mContextView.findViewById(R.id.tv_temperature);
        tvWind = (TextView) mContextView.findViewById(R.id.tv_wind);
        tvDay = (TextView) mContextView.findViewById(R.id.tv_day);
        tvAdvise = (TextView) mContextView.findViewById(R.id.tv_advise);
        // Only the first-page layout is looked up for the chart, page container and scroller, so
        // these three fields stay null on other pages and are used only under the same flag.
        if (firstPage) {
            cvToday = (LznChartView) mContextView.findViewById(R.id.cv_today);
            clWeatherPage = (ConstraintLayout) mContextView.findViewById(R.id.layout_weather_page);
            scroller = (NestedScrollView) mContextView.findViewById(R.id.scroller);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        if (weatherDetail == null) {
            return;
        }
        // Resolves the icon by name from the weather code, e.g. code 4 looks up mipmap
        // "md_weather_4"; getIdentifier returns 0 when no such resource exists, and then the icon
        // is left unchanged.
        int idCondition = getResources().getIdentifier("md_weather_" + weatherDetail.getCode(), "mipmap", mContext.getPackageName());
        if (idCondition != 0) {
            ivCondition.setImageResource(idCondition);
        }
        tvCondition.setText(weatherDetail.getText());
        // Shown as low and high joined by a tilde, e.g. low 3 and high 12 give "3~12".
        tvTemperature.setText(weatherDetail.getLow() + "~" + weatherDetail.getHigh());
        tvWind.setText(StringUtils.normalizeWindDirection(weatherDetail.getWindDirection()) + " " + StringUtils.firstToken(weatherDetail.getWindSpeed()));
        tvAdvise.setText(weatherDetail.getClothes());
        tvDay.setText(StringUtils.toChineseDate(weatherDetail.getDate()));
        String surfacePic = weatherDetail.getCollocation().collocationSurface;
        // Relative picture paths are prefixed with the image host, which host replaces with the
        // oblerex.backend system property when that is set; values already starting with "http"
        // are used as given.
        if (!surfacePic.startsWith("http")) {
            surfacePic = AppConfig.host("https://img2.weardaily.example/") + surfacePic;
        }
        // The placeholder shows until the bitmap arrives, and the click listener is attached only
        // after a successful load, so a picture that never loads cannot be tapped.
        Glide.with(getContext()).load(surfacePic).asBitmap().placeholder(R.mipmap.md_placeholder_1to1).listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target,
                                       boolean isFirstResource) {
                // Returning false leaves failure handling to Glide.
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                // MATRIX scale type is required for setImageMatrix to have any effect on how the
                // bitmap is drawn.
                ivSurface.setScaleType(ImageView.ScaleType.MATRIX);
                setSurfaceMatrix(resource);
                ivSurface.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loaded bitmap and the picture view are passed on so the detail
                        // screen can show the same image and run a shared-element transition;
                        // request code 0 starts it for a result.
                        AppUtils.startCollocationDetail(getContext(), weatherDetail.getCollocation().collocationId, weatherDetail.getCollocation().collocationType, ivSurface, resource, 0);
                        MobclickAgent.onEvent(getContext(), "WeatherPage_ClickCollo");

                    }
                });
                // Returning false lets Glide still place the bitmap into ivSurface after the
                // matrix has been set.
                return false;
            }
        }).into(ivSurface);

        if (firstPage) {
            ViewTreeObserver observer = clWeatherPage.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes where the scroller has no height yet are ignored and the
                    // listener stays registered; the first pass with a real height sets the page
                    // to 95% of it, e.g. 1000 px gives 950 px, then removes the listener so it
                    // runs only once.
                    if (scroller.getHeight() > 0) {
                        ViewGroup.LayoutParams layoutParams = clWeatherPage.getLayoutParams();
                        layoutParams.height = (int) (scroller.getHeight() * 0.95f);
                        clWeatherPage.setLayoutParams(layoutParams);
                        clWeatherPage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            initTodayChartView();
            // Starts fully transparent and fades to opaque over 400 ms.
            scroller.setAlpha(0f);
            scroller.animate().alpha(1f).setDuration(400).start();
        }
    }

    private void initTodayChartView() {
        List<HourWeather> hourWeatherList = weatherDetail.getHourList();
        if (hourWeatherList != null) {
            // The first entry is labelled with a fixed word instead of a clock time; every later
            // entry shows its hour, e.g. "14" becomes "14:00". A null hour list leaves the chart
            // empty.
            for (int i = 0; i < hourWeatherList.size(); i++) {
                HourWeather hourWeather = hourWeatherList.get(i);
                LznChartView.ChartEntry entry = new LznChartView.ChartEntry(hourWeather.getWeatherCode(),
                        hourWeather.getTemperature(), StringUtils.normalizeWindDirection(hourWeather.getWindDirection()),
                        StringUtils.firstToken(hourWeather.getWindPower()), i == 0 ? "现在" : getShowHour(hourWeather.getHour()));
                cvToday.addEntry(entry);
            }
        }
    }

    private String getShowHour(String hour) {
        return hour + ":00";
    }

    private void setSurfaceMatrix(final Bitmap bitmap) {
        Matrix matrix = ivSurface.getImageMatrix();
        // Scales the bitmap to exactly fill the view's height and centres it horizontally, e.g. a
        // 600x400 view and a 300x600 bitmap give scale 400/600 ≈ 0.667, a scaled width of 200, and
        // an x offset of (600 - 200) / 2 = 200; a wider bitmap gets a negative offset and is
        // cropped equally on both sides.
        float scaleFactor = ((float) ivSurface.getHeight() / bitmap.getHeight());
        matrix.setScale(scaleFactor, scaleFactor);
        matrix.postTranslate((ivSurface.getWidth() - scaleFactor * bitmap.getWidth()) / 2, 0);
        ivSurface.setImageMatrix(matrix);
    }

    /**
     * Call this before the fragment is shown. Without it doBusiness leaves the page unfilled.
     */
    public void setParams(WeatherDetail weatherDetail, boolean firstPage) {
        this.weatherDetail = weatherDetail;
        this.firstPage = firstPage;
    }

}
